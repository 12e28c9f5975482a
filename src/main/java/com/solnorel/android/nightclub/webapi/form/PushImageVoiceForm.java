package com.solnorel.android.nightclub.webapi.form;

import java.io.Serializable;

/**
 * A picture with a voice note: the uploaded image and voice URLs and the voice length in seconds.
 */
public class PushImageVoiceForm implements Serializable {
	private static final long serialVersionUID = 4628705136950227398L;

	private int scopeId;
	private String image;
	private String voice;
	private int voiceLength;

	public void setScopeId(int scopeId) {
		this.scopeId = scopeId;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}
}
