package com.solnorel.legolas.mime;

/**
 * The bytes of a response.
 */
public class ResponseBody {
	private final byte[] bytes;

	public ResponseBody(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
