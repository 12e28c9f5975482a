/*
 * Legolas.call makes one builder per call, runs setArguments, lets interceptors add query pairs
 * through the RequestInterceptorFace method, and then calls build. Query pairs are kept as raw
 * text, in order, and encoded only in build, where they end up in the URL or, for @FormUrlEncoded,
 * in the body. @Multipart methods collect their @Part values in a multipart body. Every value goes
 * through the converter's toParam with its direction first.
 */
package com.solnorel.legolas.internal;

import com.solnorel.legolas.Converter;
import com.solnorel.legolas.ParamDirection;
import com.solnorel.legolas.RequestInterceptorFace;
import com.solnorel.legolas.mime.ByteArrayRequestBody;
import com.solnorel.legolas.mime.MultipartRequestBody;
import com.solnorel.legolas.mime.RequestBody;
import com.solnorel.legolas.request.Request;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Builds the Request of one call: endpoint URL + @Api prefix + method path, then the query from the
 * method's parameters followed by the interceptors' ones. All values are read while building, so
 * forms changed after the call do not change the request.
 */
public final class RequestBuilder implements RequestInterceptorFace {
	/**
	 * Used for percent-encoding and for the form body bytes, and named in the form Content-Type.
	 */
	private static final String CHARSET = "UTF-8";

	private final RestMethodInfo info;
	private final Converter converter;
	private final Map<String, String> headers = new LinkedHashMap<>();
	/**
	 * Name/value pairs in insertion order; duplicates are kept, so a name can appear several
	 * times.
	 */
	private final List<String[]> queryParams = new ArrayList<>();
	private final MultipartRequestBody multipartBody;
	private String path;
	private final String baseUrl;

	public RequestBuilder(RestMethodInfo info, String endpointUrl, Converter converter, Map<String, Object> defaultHeaders) {
		this.info = info;
		this.converter = converter;
		// Endpoint URL joined with the @Api prefix; the method path is joined to it in build.
		this.baseUrl = join(endpointUrl, info.apiPath);
		this.path = info.relativePath;
		this.multipartBody = info.multipart ? new MultipartRequestBody() : null;
		if (defaultHeaders != null) {
			for (Map.Entry<String, Object> header : defaultHeaders.entrySet()) {
				headers.put(header.getKey(), String.valueOf(header.getValue()));
			}
		}
	}

	public void setArguments(Object[] args) {
		// Walks info.kinds rather than args; listener parameters fall to the default branch and
		// add nothing.
		for (int i = 0; i < info.kinds.length; i++) {
			Object value = args[i];
			switch (info.kinds[i]) {
				case RestMethodInfo.QUERY:
					addQueryParam(info.names[i], value);
					break;
				case RestMethodInfo.QUERYS:
					addQueryParams(value);
					break;
				case RestMethodInfo.PATH:
					// Replaces every occurrence of the placeholder. The value is encoded, so a '/'
					// or a space in it cannot change the shape of the path: {id} with "a/b"
					// becomes a%2Fb. The converted value must be non-null.
					path = path.replace("{" + info.names[i] + "}",
							encode(converter.toParam(value, ParamDirection.PATH)));
					break;
				case RestMethodInfo.PART:
					addPart(info.names[i], value);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void addQueryParam(String name, Object value) {
		String param = converter.toParam(value, ParamDirection.QUERY);
		if (param != null) {
			queryParams.add(new String[]{name, param});
		}
	}

	private void addQueryParams(Object form) {
		if (form == null) {
			return;
		}
		// Entries come in the map's own iteration order, and keys go through String.valueOf; null
		// values are dropped by addQueryParam.
		if (form instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) form).entrySet()) {
				addQueryParam(String.valueOf(entry.getKey()), entry.getValue());
			}
			return;
		}
		// Each class is pushed to the front, so for C extends B extends A the order is A, B, C;
		// within one class, fields come in the order getDeclaredFields returns them.
		LinkedList<Class<?>> hierarchy = new LinkedList<>();
		for (Class<?> c = form.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			hierarchy.addFirst(c);
		}
		for (Class<?> c : hierarchy) {
			for (Field field : c.getDeclaredFields()) {
				// Skips static fields and compiler-made ones, such as an inner class's reference
				// to its outer instance.
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				field.setAccessible(true);
				try {
					addQueryParam(field.getName(), field.get(form));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	private void addPart(String name, Object value) {
		if (value == null) {
			return;
		}
		if (value instanceof File) {
			multipartBody.addPart(name, (File) value);
		} else {
			multipartBody.addPart(name, converter.toParam(value, ParamDirection.PART));
		}
	}

	/**
	 * The request with everything added so far; usable also after a failed setArguments or
	 * interceptor, to report the failure against it.
	 */
	public Request build() {
		String url = join(baseUrl, path);
		RequestBody body = null;
		String query = encodeQuery();
		// Multipart takes precedence and leaves the query pairs in the URL, while a form-encoded
		// method moves them into the body, so its URL gets no query.
		if (info.multipart) {
			body = multipartBody;
		} else if (info.formUrlEncoded) {
			body = new ByteArrayRequestBody("application/x-www-form-urlencoded; charset=" + CHARSET, bytes(query));
			query = "";
		}
		if (query.length() > 0) {
			// Appends with '&' when the path already has a query: list?type=a plus page=2 gives
			// list?type=a&page=2.
			url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		return new Request(info.httpMethod, url, headers, body);
	}

	private String encodeQuery() {
		StringBuilder builder = new StringBuilder();
		for (String[] param : queryParams) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(encode(param[0])).append('=').append(encode(param[1]));
		}
		return builder.toString();
	}

	/**
	 * Joins two URL pieces with exactly one '/' between them.
	 */
	static String join(String left, String right) {
		// E.g. host/api/ and /users give host/api/users; an empty or null right piece returns left
		// unchanged, trailing slashes included.
		if (right == null || right.length() == 0) {
			return left;
		}
		int end = left.length();
		while (end > 0 && left.charAt(end - 1) == '/') {
			end--;
		}
		int start = 0;
		while (start < right.length() && right.charAt(start) == '/') {
			start++;
		}
		return left.substring(0, end) + "/" + right.substring(start);
	}

	private static String encode(String value) {
		try {
			// URLEncoder form-encodes a space as '+'; switching to %20 makes the result valid in
			// paths too, and a literal '+' is already %2B, so nothing else changes.
			return URLEncoder.encode(value, CHARSET).replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] bytes(String value) {
		try {
			return value.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
