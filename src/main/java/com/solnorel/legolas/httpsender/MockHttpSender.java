package com.solnorel.legolas.httpsender;

import com.solnorel.legolas.mime.ResponseBody;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers a request from the mock registered under makeKey(method, url) with status 200, and sends
 * it over the network when there is none.
 */
public class MockHttpSender extends UrlConnectionHttpSender {
	private static Logger logger = LoggerFactory.getLogger(MockHttpSender.class);

	private final Map<String, String> mocks = new ConcurrentHashMap<>();

	/**
	 * The url is the full request URL, query included.
	 */
	protected String makeKey(String method, String url) {
		return String.format("%s_%s", method, url);
	}

	public void putMockResponse(String method, String url, String response) {
		mocks.put(makeKey(method, url), response);
	}

	@Override
	public Response send(Request request) throws IOException {
		String mock = mocks.get(makeKey(request.getMethod(), request.getUrl()));
		if (mock == null) {
			return super.send(request);
		}
		logger.debug("mock response for {}", request);
		return new Response(request.getUrl(), 200, "OK",
				new ResponseBody(mock.getBytes(Charset.forName("UTF-8"))));
	}
}
