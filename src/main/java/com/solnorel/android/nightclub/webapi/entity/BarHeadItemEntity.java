package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A picture at the top of a bar's page, with the page it opens.
 */
public class BarHeadItemEntity implements Serializable {

	private static final long serialVersionUID = 2412057817790768552L;

	@SerializedName("image")
	private String image;

	@SerializedName("adUrl")
	private String adUrl;

	public String getImage() {
		return image;
	}

	public String getAdUrl() {
		return adUrl;
	}
}
