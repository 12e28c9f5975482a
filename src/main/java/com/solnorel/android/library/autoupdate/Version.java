package com.solnorel.android.library.autoupdate;

import java.io.Serializable;

/**
 * A version offered by the update server: what the found-version dialog shows and where the
 * installer package is downloaded from.
 */
public class Version implements Serializable {
	private static final long serialVersionUID = 4123187432961458361L;

	/** Compared with the installed versionCode; only a greater code counts as newer. */
	private int code;
	private String name;
	/** What is new in this version (aus__feature). */
	private String feature;
	/** Release time as the server words it (aus__time). */
	private String time;
	/** Where the installer package is downloaded from. */
	private String url;

	public Version() {
	}

	public Version(int code, String name, String feature, String time, String url) {
		this.code = code;
		this.name = name;
		this.feature = feature;
		this.time = time;
		this.url = url;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "Version{code=" + code + ", name=" + name + ", time=" + time + ", url=" + url + "}";
	}
}
