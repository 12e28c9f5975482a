/*
 * Holds the home page data read by Gson: short JSON keys map to lists of shops, user ranks, topics
 * and events. Each list is null when its key is missing, and setters allow replacing any list
 * after parsing.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class IndexPageEntity implements Serializable {

	private static final long serialVersionUID = -6918607524871083810L;

	@SerializedName("nslr")
	private List<ShopsItemEntity> hotShopsList;

	@SerializedName("cus")
	private List<UserRankItemEntity> popRank;

	@SerializedName("toc")
	private List<TopicItemEntity> weiSquare;

	@SerializedName("alr")
	private List<EventsItemEntity> eventsList;

	public List<ShopsItemEntity> getHotShopsList() {
		return hotShopsList;
	}

	public void setHotShopsList(List<ShopsItemEntity> hotShopsList) {
		this.hotShopsList = hotShopsList;
	}

	public List<UserRankItemEntity> getPopRank() {
		return popRank;
	}

	public void setPopRank(List<UserRankItemEntity> popRank) {
		this.popRank = popRank;
	}

	public List<TopicItemEntity> getWeiSquare() {
		return weiSquare;
	}

	public void setWeiSquare(List<TopicItemEntity> weiSquare) {
		this.weiSquare = weiSquare;
	}

	public List<EventsItemEntity> getEventsList() {
		return eventsList;
	}

	public void setEventsList(List<EventsItemEntity> eventsList) {
		this.eventsList = eventsList;
	}
}
