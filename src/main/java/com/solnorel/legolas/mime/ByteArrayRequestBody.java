/*
 * Body over a byte array held as given: the length is the array's length, and writeTo sends the
 * whole array in one write.
 */
package com.solnorel.legolas.mime;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayRequestBody implements RequestBody {
	private final String mimeType;
	private final byte[] bytes;

	public ByteArrayRequestBody(String mimeType, byte[] bytes) {
		this.mimeType = mimeType;
		this.bytes = bytes;
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	@Override
	public long getLength() {
		return bytes.length;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(bytes);
	}
}
