/*
 * One advertisement entry read by Gson: a page name, an image URL, a target URL, and a flag that
 * marks whether the target needs a signed-in user. All four fields have getters and setters, and
 * the flag is false when its key is absent.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HiSpaceAdItemEntity implements Serializable {

	private static final long serialVersionUID = -8415377135354739445L;

	@SerializedName("hpagename")
	private String name;

	@SerializedName("imgurl")
	private String image;

	@SerializedName("urlstr")
	private String adUrl;

	@SerializedName("needLogined")
	private boolean needLogined;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public boolean isNeedLogined() {
		return needLogined;
	}

	public void setNeedLogined(boolean needLogined) {
		this.needLogined = needLogined;
	}
}
