/*
 * Wraps the single "imgArr" list of a Gson-parsed reply; getImgArr returns null if the key is
 * absent.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PhotoAdd2DeleteEntity implements Serializable {

	private static final long serialVersionUID = 7594599609474914192L;
	
	@SerializedName("imgArr")
	private List<String> imgArr;

	public List<String> getImgArr() {
		return imgArr;
	}

	
}
