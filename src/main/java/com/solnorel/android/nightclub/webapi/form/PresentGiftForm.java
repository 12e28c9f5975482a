/*
 * Request body for sending a gift that keeps each value under two names. The setters copy giftId
 * into id, userId into customerid and message into mess. The constructor fills token from the
 * logged-in user's OAuth token, or leaves it null when nobody is logged in.
 */
package com.solnorel.android.nightclub.webapi.form;

import com.solnorel.android.nightclub.manager.AppManager;

import java.io.Serializable;

public class PresentGiftForm implements Serializable {
	private static final long serialVersionUID = 2779707966332894926L;

	public String token;

	public PresentGiftForm() {
		if (AppManager.getInstance().hasLoginedUser()) {
			token = AppManager.getInstance().getCurrentUser().getOauthToken();
		}
	}

	public long id;

	private int giftId;

	public int getGiftId() {
		return giftId;
	}

	public void setGiftId(int giftId) {
		// The gift id is widened to long for id, and the assignment's value is cast back, so both
		// fields hold the same number.
		this.giftId = (int)(this.id=giftId);
	}

	public long customerid;

	private long userId;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = this.customerid = userId;
	}

	public String mess;

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = this.mess = message;
	}
}
