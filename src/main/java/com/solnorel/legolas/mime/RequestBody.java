package com.solnorel.legolas.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body written straight to the connection.
 */
public interface RequestBody {

	public String getMimeType();

	public long getLength();

	public void writeTo(OutputStream out) throws IOException;
}
