package com.solnorel.android.library.autoupdate;

/**
 * A version offered by the update server: what the found-version dialog shows and where the
 * installer package is downloaded from.
 */
public class Version {
	/** Compared with the installed versionCode; only a greater code counts as newer. */
	private final int code;
	private final String name;
	/** What is new in this version (aus__feature). */
	private final String feature;
	/** Release time as the server words it (aus__time). */
	private final String time;
	/** Where the installer package is downloaded from. */
	private final String url;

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

	public String getName() {
		return name;
	}

	public String getFeature() {
		return feature;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "Version{code=" + code + ", name=" + name + ", time=" + time + ", url=" + url + "}";
	}
}
