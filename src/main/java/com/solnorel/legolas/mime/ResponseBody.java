package com.solnorel.legolas.mime;

/**
 * The bytes of a response with their content type (null when the server sent none).
 */
public class ResponseBody {
	private final String mimeType;
	private final byte[] bytes;

	public ResponseBody(String mimeType, byte[] bytes) {
		this.mimeType = mimeType;
		this.bytes = bytes;
	}

	public String getMimeType() {
		return mimeType;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
