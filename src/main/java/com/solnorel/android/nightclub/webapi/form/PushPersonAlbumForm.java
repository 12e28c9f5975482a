/*
 * Serializable holder for one upload URL, stored and returned unchanged by its setter and getter.
 */
package com.solnorel.android.nightclub.webapi.form;

import java.io.Serializable;

public class PushPersonAlbumForm implements Serializable {
	private static final long serialVersionUID = 7407783583553259035L;

	private String uploadUrl;

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

}
