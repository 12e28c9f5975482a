/*
 * Holds the popularity ranking reply that Gson fills from JSON: two lists that share user fields
 * but differ in shape. Last week's entries carry only identity, avatar, sex and lastPop, while
 * this week's entries add age, constellation, level, VIP and thisPop. Sex stays a raw int in both
 * lists, and each list is returned as Gson built it, so it is null when its key is missing.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The popularity lists: last week's top users and this week's ranking.
 */
public class PopListItemEntity implements Serializable {

	private static final long serialVersionUID = -1552174680901684425L;

	@SerializedName("lastWeekList")
	private List<LastWeekListEntity> lastWeekList;

	@SerializedName("thisWeekList")
	private List<ThisWeekListEntity> thisWeekList;

	public static class LastWeekListEntity implements Serializable {

		private static final long serialVersionUID = -1540589458064794240L;

		/**
		 * Declared int here, while this week's list reads the same userId key as a long, so code
		 * comparing the two lists should widen this value.
		 */
		@SerializedName("userId")
		private int userId;

		@SerializedName("nickname")
		private String nickname;

		@SerializedName("photourl")
		private String photourl;

		@SerializedName("sex")
		private int sex;

		@SerializedName("lastPop")
		private int lastPop;

		public int getUserId() {
			return userId;
		}

		public String getNickname() {
			return nickname;
		}

		public String getPhotourl() {
			return photourl;
		}

		public int getSex() {
			return sex;
		}

		public int getLastPop() {
			return lastPop;
		}
	}

	public static class ThisWeekListEntity implements Serializable {

		private static final long serialVersionUID = 1174160471315441501L;

		@SerializedName("userId")
		private long userId;

		@SerializedName("nickname")
		private String nickname;

		@SerializedName("photourl")
		private String photourl;

		@SerializedName("sex")
		private int sex;

		@SerializedName("age")
		private int age;

		@SerializedName("constellation")
		private String constellation;

		/**
		 * lv and vip pass through as raw ints with no conversion, unlike isVip in the V1 entities,
		 * which tests vip == 1.
		 */
		@SerializedName("lv")
		private int lv;

		@SerializedName("vip")
		private int vip;

		@SerializedName("thisPop")
		private int thisPop;

		public long getUserId() {
			return userId;
		}

		public String getNickname() {
			return nickname;
		}

		public String getPhotourl() {
			return photourl;
		}

		public int getSex() {
			return sex;
		}

		public int getAge() {
			return age;
		}

		public String getConstellation() {
			return constellation;
		}

		public int getLv() {
			return lv;
		}

		public int getVip() {
			return vip;
		}

		public int getThisPop() {
			return thisPop;
		}
	}

	public List<LastWeekListEntity> getLastWeekList() {
		return lastWeekList;
	}

	public List<ThisWeekListEntity> getThisWeekList() {
		return thisWeekList;
	}
}
