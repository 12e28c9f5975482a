/*
 * Builds a multipart/form-data body from parallel lists: each addPart appends one encoded header
 * block and its content, which is UTF-8 bytes for text or a File opened only in writeTo. getLength
 * adds up the same pieces that writeTo emits, so the two agree while the files keep their size.
 * The random boundary is fixed per instance and exposed through getMimeType.
 */
package com.solnorel.legolas.mime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * multipart/form-data with text parts and file parts; files are streamed from disk when written.
 */
public class MultipartRequestBody implements RequestBody {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final String boundary = UUID.randomUUID().toString();
	/**
	 * Index i of heads belongs to index i of contents; each addPart adds to both lists, keeping
	 * their sizes equal.
	 */
	private final List<byte[]> heads = new ArrayList<>();
	private final List<Object> contents = new ArrayList<>();

	public void addPart(String name, String value) {
		heads.add(head("Content-Disposition: form-data; name=\"" + name + "\"\r\n"));
		contents.add(value.getBytes(UTF_8));
	}

	public void addPart(String name, File file) {
		String type = URLConnection.guessContentTypeFromName(file.getName());
		if (type == null) {
			type = "application/octet-stream";
		}
		heads.add(head("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: " + type + "\r\n"));
		contents.add(file);
	}

	private byte[] head(String lines) {
		// A part named a gives two dashes and the boundary, CRLF, the Content-Disposition line,
		// then an empty line that ends the part's headers.
		return ("--" + boundary + "\r\n" + lines + "\r\n").getBytes(UTF_8);
	}

	private byte[] tail() {
		return ("--" + boundary + "--\r\n").getBytes(UTF_8);
	}

	@Override
	public String getMimeType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public long getLength() {
		long length = tail().length;
		for (int i = 0; i < heads.size(); i++) {
			Object content = contents.get(i);
			// The 2 is the CRLF written after each content, so a text part holding "hi" adds its
			// head length plus 2 plus 2.
			length += heads.get(i).length + 2
					+ (content instanceof File ? ((File) content).length() : ((byte[]) content).length);
		}
		return length;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		for (int i = 0; i < heads.size(); i++) {
			out.write(heads.get(i));
			Object content = contents.get(i);
			if (content instanceof File) {
				InputStream in = new FileInputStream((File) content);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				out.write((byte[]) content);
			}
			out.write('\r');
			out.write('\n');
		}
		out.write(tail());
	}
}
