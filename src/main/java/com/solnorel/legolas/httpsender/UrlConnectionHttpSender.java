/*
 * Performs one blocking exchange per call: it opens a connection to the full request URL, copies
 * the method, headers and any body, then reads the whole response into memory and disconnects.
 */
package com.solnorel.legolas.httpsender;

import com.solnorel.legolas.mime.RequestBody;
import com.solnorel.legolas.mime.ResponseBody;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends over the network with HttpURLConnection, which follows the JVM's proxy settings.
 */
public class UrlConnectionHttpSender implements HttpSender {
	/**
	 * A connection taking more than 15 s, or a read stalled for more than 30 s, throws an
	 * IOException, which Legolas reports as NetworkException.
	 */
	private static final int CONNECT_TIMEOUT_MILLIS = 15 * 1000;
	private static final int READ_TIMEOUT_MILLIS = 30 * 1000;

	@Override
	public Response send(Request request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
			connection.setReadTimeout(READ_TIMEOUT_MILLIS);
			connection.setRequestMethod(request.getMethod());
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}

			RequestBody body = request.getBody();
			if (body != null) {
				connection.setDoOutput(true);
				// Set after the request headers, so it replaces any Content-Type given among the
				// default headers.
				connection.setRequestProperty("Content-Type", body.getMimeType());
				// Streams with a fixed length instead of buffering the body; getLength must equal
				// the number of bytes writeTo writes.
				connection.setFixedLengthStreamingMode(body.getLength());
				OutputStream out = connection.getOutputStream();
				try {
					body.writeTo(out);
				} finally {
					out.close();
				}
			}

			int status = connection.getResponseCode();
			// From status 400 up, the body is on the error stream, which is null when the server
			// sent none; the body is then empty. Error statuses are returned, never thrown.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] bytes = in == null ? new byte[0] : readAll(in);
			return new Response(request.getUrl(), status, connection.getResponseMessage(),
					new ResponseBody(bytes));
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
