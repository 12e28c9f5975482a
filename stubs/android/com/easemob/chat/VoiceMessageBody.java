// Stand-in for the Easemob chat SDK: voice body (a local audio file and its length in seconds) of an in-memory chat message.
package com.easemob.chat;

import android.net.Uri;

import java.io.File;

public class VoiceMessageBody extends MessageBody {

	private final String localUrl;
	private final int length;

	public VoiceMessageBody(File voiceFile, int length) {
		this.localUrl = voiceFile.getAbsolutePath();
		this.length = length;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return Uri.fromFile(new File(localUrl)).toString();
	}

	public int getLength() {
		return length;
	}
}
