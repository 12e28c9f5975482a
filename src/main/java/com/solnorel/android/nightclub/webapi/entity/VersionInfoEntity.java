/*
 * Holds the update check reply as Gson reads it from JSON, and hands it to the update library as a
 * Version through parseVersion.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;
import com.solnorel.android.library.autoupdate.Version;

import java.io.Serializable;

/**
 * The newest version offered by the update check.
 */
public class VersionInfoEntity implements Serializable {

	private static final long serialVersionUID = -4213785832932413968L;

	@SerializedName("version")
	private int version;

	@SerializedName("name")
	private String name;

	@SerializedName("url")
	private String url;

	@SerializedName("description")
	private String description;

	@SerializedName("time")
	private String time;

	public Version parseVersion() {
		// Arguments follow Version's order (number, name, description, time, url), which differs
		// from the field order here.
		return new Version(version, name, description, time, url);
	}
}
