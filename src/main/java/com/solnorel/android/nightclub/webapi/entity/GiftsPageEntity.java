/*
 * Carries the gift shop reply that Gson builds from JSON: a flat list of gifts, a list of
 * categories and one advert image with its link. The two lists are returned exactly as received,
 * and nothing here groups gifts under their categories, so that matching is left to the caller.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The gift shop: the gifts, their categories and an advert.
 */
public class GiftsPageEntity implements Serializable {

	private static final long serialVersionUID = 2572164455534597445L;

	@SerializedName("giftsList")
	private List<GiftsItemEntity> giftsList;

	@SerializedName("categoryList")
	private List<GiftsCategoryEntity> categoryList;

	@SerializedName("adImage")
	private String adImage;

	@SerializedName("adUrl")
	private String adUrl;

	/**
	 * One gift on sale, whose categoryId refers to the code of one entry in categoryList.
	 */
	public static class GiftsItemEntity implements Serializable {

		private static final long serialVersionUID = -3284779680203156649L;

		@SerializedName("id")
		private int id;

		@SerializedName("name")
		private String name;

		@SerializedName("imgUrl")
		private String imgUrl;

		@SerializedName("price")
		private int price;

		@SerializedName("categoryId")
		private int categoryId;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public int getPrice() {
			return price;
		}

		public int getCategoryId() {
			return categoryId;
		}
	}

	/**
	 * A tab of gifts; a gift belongs to the tab whose code equals its categoryId.
	 */
	public static class GiftsCategoryEntity implements Serializable {

		private static final long serialVersionUID = 3594084152692006475L;

		@SerializedName("code")
		private int code;

		@SerializedName("name")
		private String name;

		public int getCode() {
			return code;
		}

		public String getName() {
			return name;
		}
	}

	public List<GiftsItemEntity> getGiftsList() {
		return giftsList;
	}

	public List<GiftsCategoryEntity> getCategoryList() {
		return categoryList;
	}

	public String getAdImage() {
		return adImage;
	}

	public String getAdUrl() {
		return adUrl;
	}
}
