// Stand-in for the Easemob chat SDK: image body of an in-memory chat message; the file stays on this device, so its remote url is the local file's uri.
package com.easemob.chat;

import android.net.Uri;

import java.io.File;

public class ImageMessageBody extends MessageBody {

	private final String localUrl;

	public ImageMessageBody(File imageFile) {
		this.localUrl = imageFile.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return Uri.fromFile(new File(localUrl)).toString();
	}
}
