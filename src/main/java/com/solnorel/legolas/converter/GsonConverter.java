/*
 * Converts JSON response bodies to objects, and request objects to JSON bytes, with a single Gson
 * instance, using the configured charset in both directions.
 */
package com.solnorel.legolas.converter;

import com.google.gson.Gson;
import com.solnorel.legolas.Converter;
import com.solnorel.legolas.mime.ByteArrayRequestBody;
import com.solnorel.legolas.mime.RequestBody;
import com.solnorel.legolas.mime.ResponseBody;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON bodies through Gson in the given charset. Parameters go out as their toString(), a Date as
 * its epoch milliseconds. With debug set, every converted body is logged.
 */
public class GsonConverter implements Converter {
	private static Logger logger = LoggerFactory.getLogger(GsonConverter.class);

	private final Gson gson = new Gson();
	private final Charset charset;
	private final boolean debug;

	public GsonConverter(String charset, boolean debug) {
		// Throws at construction for an unknown or unsupported charset name, not at the first
		// request.
		this.charset = Charset.forName(charset);
		this.debug = debug;
	}

	@Override
	public String toParam(Object param, int direction) {
		if (param == null) {
			return null;
		}
		if (param instanceof Date) {
			return String.valueOf(((Date) param).getTime());
		}
		return param.toString();
	}

	@Override
	public Object fromBody(ResponseBody body, Type type) throws Exception {
		if (debug) {
			// The logged string is built whenever debug is true, even if the logger then drops
			// debug output.
			logger.debug("fromBody {}: {}", type, new String(body.getBytes(), charset));
		}
		Reader reader = new InputStreamReader(new ByteArrayInputStream(body.getBytes()), charset);
		try {
			// The Type keeps its generics, e.g. List<User>, so Gson builds the fully parameterized
			// result.
			return gson.fromJson(reader, type);
		} finally {
			reader.close();
		}
	}

	@Override
	public RequestBody toBody(Object body) {
		// The content type names the same charset the JSON bytes are encoded in, e.g.
		// application/json; charset=UTF-8.
		return new ByteArrayRequestBody("application/json; charset=" + charset.name(),
				gson.toJson(body).getBytes(charset));
	}
}
