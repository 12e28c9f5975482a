/*
 * Groups the data for one page: three counters and three ranking lists of UserRankItemEntity, each
 * mapped from its JSON key by Gson. A missing key leaves its counter at 0 and its list at null, so
 * callers must null-check a list before iterating over it. Setters allow replacing any part after
 * parsing.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FindPageEntity implements Serializable {

	private static final long serialVersionUID = -6918607524871083810L;

	@SerializedName("visitMeNum")
	private int visitMeNum;

	@SerializedName("todayGoldNum")
	private int todayGoldNum;

	@SerializedName("weiScopePeople")
	private int weiScopePeople;

	/**
	 * The three ranking lists share one item type and differ only in the JSON key they are read
	 * from.
	 */
	@SerializedName("popRank")
	private List<UserRankItemEntity> popRank;

	@SerializedName("consumeRank")
	private List<UserRankItemEntity> consumeRank;

	@SerializedName("richRank")
	private List<UserRankItemEntity> richRank;

	public int getWeiScopePeople() {
		return weiScopePeople;
	}

	public void setWeiScopePeople(int weiScopePeople) {
		this.weiScopePeople = weiScopePeople;
	}

	public int getVisitMeNum() {
		return visitMeNum;
	}

	public void setVisitMeNum(int visitMeNum) {
		this.visitMeNum = visitMeNum;
	}

	public int getTodayGoldNum() {
		return todayGoldNum;
	}

	public void setTodayGoldNum(int todayGoldNum) {
		this.todayGoldNum = todayGoldNum;
	}

	public List<UserRankItemEntity> getPopRank() {
		return popRank;
	}

	public void setPopRank(List<UserRankItemEntity> popRank) {
		this.popRank = popRank;
	}

	public List<UserRankItemEntity> getConsumeRank() {
		return consumeRank;
	}

	public void setConsumeRank(List<UserRankItemEntity> consumeRank) {
		this.consumeRank = consumeRank;
	}

	public List<UserRankItemEntity> getRichRank() {
		return richRank;
	}

	public void setRichRank(List<UserRankItemEntity> richRank) {
		this.richRank = richRank;
	}
}
