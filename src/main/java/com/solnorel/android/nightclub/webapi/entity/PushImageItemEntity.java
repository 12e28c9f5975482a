/*
 * Carries two ints from a Gson-parsed reply, "addScore" and "tocid"; each reads 0 when its key is
 * absent, and the getters put a lowercase name after "get".
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushImageItemEntity implements Serializable {

	private static final long serialVersionUID = 7594599609474914192L;
	
	@SerializedName("addScore")
	private int addScore;
	@SerializedName("tocid")
	private int tocid;



	public int getaddScore() {
		return addScore;
	}
	public int gettocid() {
		return tocid;
	}

}
