// Stand-in for the Easemob chat SDK: video body of an in-memory chat message (the app only reads it; nothing here builds one).
package com.easemob.chat;

public class VideoMessageBody extends MessageBody {

	private String localThumb;
	private String thumbnailUrl;
	private String fileName;

	public String getLocalThumb() {
		return localThumb;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getFileName() {
		return fileName;
	}
}
