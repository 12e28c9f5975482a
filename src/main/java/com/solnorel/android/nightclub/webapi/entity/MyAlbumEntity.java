package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The user's photos, in a reply that carries its own code and msg.
 */
public class MyAlbumEntity implements Serializable {

	private static final long serialVersionUID = -2172272721219593114L;

	@SerializedName("code")
	private int code;

	@SerializedName("msg")
	private String msg;

	@SerializedName("result")
	private List<String> result;

	public List<String> getResult() {
		return result;
	}
}
