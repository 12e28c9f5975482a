/*
 * Holds one topic with its comments and likers, as Gson fills it from JSON, and exposes it through
 * getters. Nested TocReportItem and TocFollowItem entries arrive in the report and follow lists.
 * Two getters compute a value instead of returning a field: getTime turns the stored timestamp
 * into relative text, and isIskike merges two like flags. Several JSON keys are renamed, so
 * tocuserCode fills userId and fansNum fills likeNum.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.helper.AndroidHelper;
import com.solnorel.android.nightclub.helper.DateHelper;

import java.io.Serializable;
import java.util.List;

/**
 * A topic with its comments and likers; image holds the thumbnails, original the full pictures.
 */
public class TocDetailItemEntity implements Serializable {

	private static final long serialVersionUID = -1260490656167727573L;

	@SerializedName("id")
	private int id;

	@SerializedName("tocuserCode")
	private int userId;

	@SerializedName("name")
	private String userName;

	@SerializedName("photourl")
	private String userPhotoUrl;

	@SerializedName("sex")
	private int userSex;

	@SerializedName("discussNum")
	private int discussNum;

	@SerializedName("fansNum")
	private int likeNum;

	@SerializedName("time")
	private long time;

	@SerializedName("text")
	private String content;

	/**
	 * The lists carry no link to each other, so a caller pairing a thumbnail with its full picture
	 * can only do so by index.
	 */
	@SerializedName("image")
	private List<String> images;

	@SerializedName("original")
	private List<String> original;

	@SerializedName("report")
	private List<TocReportItem> report;

	@SerializedName("follow")
	private List<TocFollowItem> follow;

	/**
	 * A missing key leaves its flag false, so a reply that sends only one of the two keys still
	 * gives the right answer through isIskike.
	 */
	@SerializedName("islike")
	private boolean islike;

	@SerializedName("iskike")
	private boolean iskike;

	/**
	 * A comment on a topic.
	 */
	public static class TocReportItem implements Serializable {

		private static final long serialVersionUID = -979908695560427241L;

		@SerializedName("reportId")
		private int reportId;

		@SerializedName("userId")
		private int userId;

		@SerializedName("nickName")
		private String nickName;

		@SerializedName("photoUrl")
		private String photoUrl;

		@SerializedName("sex")
		private int sex;

		@SerializedName("reportContent")
		private String reportContent;

		/**
		 * Kept as the server's text, unlike the topic's own time, which is a long that getTime
		 * turns into relative text.
		 */
		@SerializedName("reportTime")
		private String reportTime;

		@SerializedName("addScore")
		private int addScore;

		public AppUser.Sex getSex() {
			// 1 gives BOY, 2 gives GRIL, and any other code gives UNKONW, including 0 from a
			// missing key. The topic's own getUserSex returns the raw int instead.
			return sex == 1 ? AppUser.Sex.BOY : (sex == 2 ? AppUser.Sex.GRIL : AppUser.Sex.UNKONW);
		}

		public int getReportId() {
			return reportId;
		}

		public int getUserId() {
			return userId;
		}

		public String getNickName() {
			return nickName;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public String getReportContent() {
			return reportContent;
		}

		public String getReportTime() {
			return reportTime;
		}

		public int getAddScore() {
			return addScore;
		}
	}

	/**
	 * A user who liked a topic.
	 */
	public static class TocFollowItem implements Serializable {

		private static final long serialVersionUID = 2457539707463811378L;

		@SerializedName("followId")
		private int followId;

		@SerializedName("followPhotoUrl")
		private String followPhotoUrl;

		public int getFollowId() {
			return followId;
		}

		public String getFollowPhotoUrl() {
			return followPhotoUrl;
		}
	}

	/**
	 * How long ago the topic was posted, against AndroidHelper.getNetworkTime().
	 */
	public String getTime() {
		// Computed on every call rather than stored, so the result follows the clock from
		// AndroidHelper.getNetworkTime and can differ between two calls.
		return DateHelper.getDiffString(time, AndroidHelper.getNetworkTime());
	}

	/**
	 * Whether the current user likes the topic, under either key.
	 */
	public boolean isIskike() {
		return islike || iskike;
	}

	public int getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPhotoUrl() {
		return userPhotoUrl;
	}

	public int getUserSex() {
		return userSex;
	}

	public int getDiscussNum() {
		return discussNum;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public String getContent() {
		return content;
	}

	public List<String> getImages() {
		return images;
	}

	public List<String> getOriginal() {
		return original;
	}

	public List<TocReportItem> getReport() {
		return report;
	}

	public List<TocFollowItem> getFollow() {
		return follow;
	}
}
