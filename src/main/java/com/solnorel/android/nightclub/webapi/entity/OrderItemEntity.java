/*
 * Models one order as Gson reads it, with the buyer and the publisher nested as their own profile
 * types. No field carries @SerializedName, so each JSON key must equal the Java field name
 * exactly, and renaming a field means it is no longer filled. Most fields have both a setter and a
 * getter; online and taTel have only getters and get values only through deserialization. The
 * whole graph implements Serializable so an order can go through Java serialization together with
 * its nested profiles.
 */
package com.solnorel.android.nightclub.webapi.entity;

import java.io.Serializable;
import java.util.List;

public class OrderItemEntity implements Serializable {

	private static final long serialVersionUID = -8415377135354739445L;

	private int id;
	private int serviceId;
	private int userId;
	private int buyUserId;
	private String serviceTime;
	private int serviceNum;
	private String msgToUser;
	private String contactMode;
	private int state;
	/**
	 * Filled from the JSON key "rTime", matching the field name's case, while the accessors spell
	 * it RTime.
	 */
	private long rTime;
	private String orderNum;
	/**
	 * Kept as the text the server sent, as is price; parse it before doing arithmetic.
	 */
	private String money;
	private String name;
	private String address;
	private BuyUserInformationEntity buyUserInformation;
	/**
	 * Declared as Object, so Gson fills it with its generic form: a map for a JSON object, a list
	 * for an array, a Double for any number, or a String or Boolean. Check the runtime type before
	 * casting.
	 */
	private Object userAndInformation;
    private ReleasedByPeopleEntity releasedByPeople;
	private String title;
    private String price;
	/**
	 * Null when the key is absent; an empty JSON array gives an empty list.
	 */
	private List<String> imgurl;
	private String online;
	private String taTel;

	public void setId(int id) {
		this.id = id;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setBuyUserId(int buyUserId) {
		this.buyUserId = buyUserId;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public void setServiceNum(int serviceNum) {
		this.serviceNum = serviceNum;
	}

	public void setMsgToUser(String msgToUser) {
		this.msgToUser = msgToUser;
	}

	public void setContactMode(String contactMode) {
		this.contactMode = contactMode;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setRTime(long rTime) {
		this.rTime = rTime;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOnline() {
		return online;
	}

	public void setBuyUserInformation(
			BuyUserInformationEntity buyUserInformation) {
		this.buyUserInformation = buyUserInformation;
	}

	public void setUserAndInformation(Object userAndInformation) {
		this.userAndInformation = userAndInformation;
	}

	public void setReleasedByPeople(
			ReleasedByPeopleEntity releasedByPeople) {
		this.releasedByPeople = releasedByPeople;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setImgurl(List<String> imgurl) {
		this.imgurl = imgurl;
	}

	public int getId() {
		return id;
	}

	public int getServiceId() {
		return serviceId;
	}

	public int getUserId() {
		return userId;
	}

	public int getBuyUserId() {
		return buyUserId;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public int getServiceNum() {
		return serviceNum;
	}

	public String getMsgToUser() {
		return msgToUser;
	}

	public String getContactMode() {
		return contactMode;
	}

	public int getState() {
		return state;
	}

	public long getRTime() {
		return rTime;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getMoney() {
		return money;
	}

	/**
	 * Returns the String name typed as Object, so callers need a cast or toString to use it as
	 * text.
	 */
	public Object getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public BuyUserInformationEntity getBuyUserInformation() {
		return buyUserInformation;
	}

	public Object getUserAndInformation() {
		return userAndInformation;
	}

	public ReleasedByPeopleEntity getReleasedByPeople() {
		return releasedByPeople;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public List<String> getImgurl() {
		return imgurl;
	}

	public String getTaTel() {
		return taTel;
	}

	/**
	 * Holds the publisher's profile nested in the order. It has the same shape as
	 * BuyUserInformationEntity but is a separate type, so a change to one does not carry over to
	 * the other. It must stay Serializable because the order holds it in an instance field, and
	 * Java serialization of the order would otherwise fail with NotSerializableException.
	 */
	public static class ReleasedByPeopleEntity implements Serializable {
		private int userId;
		private String nickname;
		private int sex;
		private String desc;
		private String photourl;
		private String constellation;
		private int age;
		private int lv;
		/**
		 * Like userAndInformation, an Object field that Gson fills with a map, list, Double,
		 * String or Boolean depending on the JSON value.
		 */
		private Object thisPop;
		private Object lastPop;
		private int vip;
		private String emUserName;

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public void setPhotourl(String photourl) {
			this.photourl = photourl;
		}

		public void setConstellation(String constellation) {
			this.constellation = constellation;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public void setLv(int lv) {
			this.lv = lv;
		}

		public void setThisPop(Object thisPop) {
			this.thisPop = thisPop;
		}

		public void setLastPop(Object lastPop) {
			this.lastPop = lastPop;
		}

		public void setVip(int vip) {
			this.vip = vip;
		}

		public int getUserId() {
			return userId;
		}

		public String getNickname() {
			return nickname;
		}

		public int getSex() {
			return sex;
		}

		public String getDesc() {
			return desc;
		}

		public String getPhotourl() {
			return photourl;
		}

		public String getConstellation() {
			return constellation;
		}

		public int getAge() {
			return age;
		}

		public int getLv() {
			return lv;
		}

		public Object getThisPop() {
			return thisPop;
		}

		public Object getLastPop() {
			return lastPop;
		}

		public int getVip() {
			return vip;
		}

		/**
		 * emUserName has no setter, so it is set only when Gson reads an "emUserName" key.
		 */
		public String getEmUserName() {
			return emUserName;
		}
	}

	/**
	 * Holds the buyer's profile nested in the order, read from the same field names as the
	 * publisher's profile, and Serializable for the same reason.
	 */
	public static class BuyUserInformationEntity implements Serializable {
		private int userId;
		private String nickname;
		private int sex;
		private String desc;
		private String photourl;
		private String constellation;
		private int age;
		private int lv;
		private Object thisPop;
		private Object lastPop;
		private int vip;
		private String emUserName;

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public void setPhotourl(String photourl) {
			this.photourl = photourl;
		}

		public void setConstellation(String constellation) {
			this.constellation = constellation;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public void setLv(int lv) {
			this.lv = lv;
		}

		public void setThisPop(Object thisPop) {
			this.thisPop = thisPop;
		}

		public void setLastPop(Object lastPop) {
			this.lastPop = lastPop;
		}

		public void setVip(int vip) {
			this.vip = vip;
		}

		public int getUserId() {
			return userId;
		}

		public String getNickname() {
			return nickname;
		}

		public int getSex() {
			return sex;
		}

		public String getDesc() {
			return desc;
		}

		public String getPhotourl() {
			return photourl;
		}

		public String getConstellation() {
			return constellation;
		}

		public int getAge() {
			return age;
		}

		public int getLv() {
			return lv;
		}

		public Object getThisPop() {
			return thisPop;
		}

		public Object getLastPop() {
			return lastPop;
		}

		public int getVip() {
			return vip;
		}

		/**
		 * As with the publisher, only deserialization fills this value.
		 */
		public String getEmUserName() {
			return emUserName;
		}
	}
}
