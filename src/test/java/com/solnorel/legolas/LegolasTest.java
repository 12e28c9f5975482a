/*
 * Runs the Legolas HTTP client end to end against a local com.sun HttpServer, under Robolectric so
 * callbacks can be checked to run on the main looper. setUp starts the server on a free port,
 * builds a Legolas instance tied to a new bind key, and gets a TestApi proxy from it. handle
 * records each exchange and chooses a status or body from the path. Each test calls proxy methods,
 * pumps the main looper with idleUntil until a Recorder has two events, then compares recorded
 * exchanges and results with the expected URL, body, entity or error class.
 */
package com.solnorel.legolas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solnorel.legolas.annotation.Api;
import com.solnorel.legolas.annotation.Description;
import com.solnorel.legolas.annotation.FormUrlEncoded;
import com.solnorel.legolas.annotation.GET;
import com.solnorel.legolas.annotation.Interceptors;
import com.solnorel.legolas.annotation.Multipart;
import com.solnorel.legolas.annotation.POST;
import com.solnorel.legolas.annotation.Part;
import com.solnorel.legolas.annotation.Path;
import com.solnorel.legolas.annotation.Query;
import com.solnorel.legolas.annotation.Querys;
import com.solnorel.legolas.converter.GsonConverter;
import com.solnorel.legolas.exception.ConversionException;
import com.solnorel.legolas.exception.HttpException;
import com.solnorel.legolas.exception.NetworkException;
import com.solnorel.legolas.exception.ServiceException;
import com.solnorel.legolas.httpsender.MockHttpSender;
import com.solnorel.legolas.internal.platform.AndroidPlatform;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LegolasTest {

	/**
	 * Gson target whose package-private fields are matched by name to code and msg in the JSON.
	 */
	public static class Entity {
		int code;
		String msg;
	}

	/**
	 * The echo listener is typed Wrapper<List<Entity>>, so get(0).msg only yields "a" if that full
	 * generic type is carried through to conversion.
	 */
	public static class Wrapper<T> {
		T result;
	}

	/**
	 * The static shared and the still-null size never appear in a query, while the private page
	 * does, ahead of the subclass's fields.
	 */
	public static class BaseForm {
		static int shared = 9;
		private int page = 1;
		Integer size;
	}

	/**
	 * nested's value is written with its toString, N, so non-primitive fields are expanded through
	 * toString.
	 */
	public static class ChildForm extends BaseForm {
		private String key = "k";
		Object nested = new Object() {
			@Override
			public String toString() {
				return "N";
			}
		};
	}

	/**
	 * Adds oauth_token=T1 after the method's own query parameters; when the method already passed
	 * an oauth_token, both values appear.
	 */
	public static class TokenInterceptor implements RequestInterceptor {
		@Override
		public void interceptor(RequestInterceptorFace face) {
			face.addQueryParam("oauth_token", "T1");
		}
	}

	/**
	 * Adds a string, a double and a boolean; the string is expected percent-encoded as UTF-8 and
	 * the others as plain text.
	 */
	public static class CityInterceptor implements RequestInterceptor {
		@Override
		public void interceptor(RequestInterceptorFace face) {
			face.addQueryParam("city", "杭州");
			face.addQueryParam("lat", 30.5);
			face.addQueryParam("userset", false);
		}
	}

	/**
	 * Throws during interception; the test expects this to reach onError as a plain
	 * LegolasException instead of escaping the call.
	 */
	public static class FailingInterceptor implements RequestInterceptor {
		@Override
		public void interceptor(RequestInterceptorFace face) {
			throw new NullPointerException("no location");
		}
	}

	/**
	 * The type-level path /v1 is joined after the endpoint's /api, and TokenInterceptor applies to
	 * every method of this interface.
	 */
	@Api("/v1")
	@Interceptors(TokenInterceptor.class)
	public interface TestApi {
		/**
		 * The path has no leading slash, yet the request still goes to /api/v1/echo/.
		 */
		@GET("echo/{id}")
		Request echo(@Path("id") String id, @Description("d") @Query("name") String name, @Query("n") int n,
				@Query("empty") String empty, @Query("none") String none, @Query("oauth_token") String token,
				OnRequestListener rq, OnResponseListener<Wrapper<List<Entity>>> rs, OnErrorListener er);

		@GET("/status/{code}")
		Request status(@Path("code") int code, OnRequestListener rq, OnResponseListener<Entity> rs, OnErrorListener er);

		/**
		 * Same path as status but returns the entity directly: the call blocks and throws
		 * LegolasException on failure instead of using listeners.
		 */
		@GET("/status/{code}")
		Entity statusSync(@Path("code") int code);

		@GET("/{name}")
		Request named(@Path("name") String name, OnRequestListener rq, OnResponseListener<Entity> rs, OnErrorListener er);

		@GET("/form")
		Request form(@Querys ChildForm form, OnRequestListener rq, OnResponseListener<Entity> rs, OnErrorListener er);

		@GET("/map")
		Entity map(@Querys Map<String, Object> params);

		/**
		 * CityInterceptor is listed before TokenInterceptor, yet the expected URL has the
		 * type-level token first and only once.
		 */
		@Interceptors({CityInterceptor.class, TokenInterceptor.class})
		@GET("/intercepted")
		Request intercepted(@Query("a") String a, OnRequestListener rq, OnResponseListener<Entity> rs, OnErrorListener er);

		@Interceptors(FailingInterceptor.class)
		@GET("/failing")
		Request failing(OnRequestListener rq, OnResponseListener<Entity> rs, OnErrorListener er);

		@FormUrlEncoded
		@POST("/report")
		Request report(@Querys ChildForm form, OnRequestListener rq, OnResponseListener<Entity> rs, OnErrorListener er);
	}

	@Api
	public interface UploadApi {
		@Multipart
		@POST("/{bucket}")
		Request upload(@Path("bucket") String bucket, @Part("policy") Object policy, @Part("file") File file,
				OnRequestListener rq, OnResponseListener<Entity> rs, OnErrorListener er);
	}

	/**
	 * Serves as all three listeners; each callback asserts it runs on the main looper thread and
	 * appends its name to events in call order.
	 */
	static class Recorder<T> implements OnRequestListener, OnResponseListener<T>, OnErrorListener {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		T result;
		LegolasException error;

		@Override
		public void onRequest(Request request) {
			assertTrue(Looper.getMainLooper().isCurrentThread());
			events.add("request");
		}

		@Override
		public void onResponse(T response) {
			assertTrue(Looper.getMainLooper().isCurrentThread());
			result = response;
			events.add("response");
		}

		@Override
		public void onError(LegolasException e) {
			assertTrue(Looper.getMainLooper().isCurrentThread());
			error = e;
			events.add("error");
		}

		/**
		 * Two events means onRequest followed by either onResponse or onError; a call that gets
		 * neither never becomes done.
		 */
		boolean done() {
			return events.size() >= 2;
		}
	}

	static class Exchange {
		String method;
		String uri;
		String userAgent;
		String contentType;
		String body;
	}

	/**
	 * Default reply, shaped like Wrapper<List<Entity>> with one entry; it also parses as a bare
	 * Entity with code 200 and msg ok.
	 */
	private static final String OK_BODY = "{\"code\":200,\"msg\":\"ok\",\"result\":[{\"code\":1,\"msg\":\"a\"}]}";

	private HttpServer server;
	private final ConcurrentLinkedQueue<Exchange> exchanges = new ConcurrentLinkedQueue<>();
	/**
	 * Holds /slow requests in the server until released; tearDown counts it down so a blocked
	 * handler thread can finish.
	 */
	private final CountDownLatch slow = new CountDownLatch(1);
	/**
	 * Counts /slow requests that have reached the server, so a test knows one is in flight before
	 * acting.
	 */
	private final java.util.concurrent.atomic.AtomicInteger slowArrived = new java.util.concurrent.atomic.AtomicInteger();
	private String root;
	private Object bind;
	private Legolas legolas;
	private TestApi api;

	@Before
	public void setUp() throws Exception {
		// Port 0 asks for a free port, and root is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		// A cached pool lets other requests be handled while a /slow handler is blocked.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		root = "http://127.0.0.1:" + server.getAddress().getPort();

		// The platform is set up before create builds Legolas.
		Platform.initPlatform(new AndroidPlatform(RuntimeEnvironment.getApplication()));
		legolas = create(new MockHttpSender());
		api = legolas.getInstanceByBindOrNew(bind, TestApi.class);
	}

	/**
	 * Each call makes a new bind key, so proxies got through bind belong to the new instance. The
	 * User-Agent header value is an object, and the tests expect its toString text on the wire.
	 */
	private Legolas create(MockHttpSender sender) {
		bind = new Object();
		Map<String, Object> headers = new HashMap<>();
		headers.put("User-Agent", new Object() {
			@Override
			public String toString() {
				return "Legolas_test(App x)";
			}
		});
		new Legolas.Build().setBind(bind).setHttpSender(sender)
				.setDefaultEndpoint(Endpoints.newFixedEndpoint(root + "/api", "default"))
				.setDefaultHeaders(headers).setDefaultConverter(new GsonConverter("UTF-8", false)).create();
		// The built instance is looked up again through its bind key and returned.
		return Legolas.getBindLegolas(bind);
	}

	@After
	public void tearDown() {
		// Releasing the latch before stopping lets any handler still blocked on /slow return.
		slow.countDown();
		server.stop(0);
	}

	/**
	 * Runs on server threads. /status/N replies with status N, /bad with non-JSON, /empty with no
	 * body, and /slow waits on the latch. The exchange is queued only after the reply is written,
	 * so the size and order of exchanges follow completed replies.
	 */
	private void handle(HttpExchange ex) throws java.io.IOException {
		Exchange e = new Exchange();
		e.method = ex.getRequestMethod();
		e.uri = ex.getRequestURI().toString();
		e.userAgent = ex.getRequestHeaders().getFirst("User-Agent");
		e.contentType = ex.getRequestHeaders().getFirst("Content-Type");
		e.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String body = OK_BODY;
		if (path.startsWith("/api/v1/status/")) {
			status = Integer.parseInt(path.substring("/api/v1/status/".length()));
		} else if (path.equals("/api/v1/bad")) {
			body = "not json {";
		} else if (path.equals("/api/v1/empty")) {
			body = "";
		} else if (path.equals("/api/v1/slow")) {
			slowArrived.incrementAndGet();
			try {
				slow.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException ignored) {
				Thread.currentThread().interrupt();
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		// For an empty body, -1 tells HttpServer there is no response body, which the /empty case
		// relies on.
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
		exchanges.add(e);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Replies come from background threads, so this alternates running posted main-looper tasks
	 * and 10 ms sleeps until the condition holds, failing after 10 seconds.
	 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	/**
	 * The queue keeps insertion order, so this gives the most recently completed exchange, or null
	 * if none has completed.
	 */
	private Exchange last() {
		Exchange e = null;
		for (Exchange x : exchanges) {
			e = x;
		}
		return e;
	}

	@Test
	public void buildsUrlQueryAndHeadersAndDeliversTheConvertedEntity() throws Exception {
		Recorder<Wrapper<List<Entity>>> r = new Recorder<>();
		// Space becomes %20 and slash %2F in the path, and the query is encoded as UTF-8; the
		// empty string stays as empty=, while the null none is dropped.
		Request request = api.echo("a b/中", "夜 嗨", 7, "", null, "tok", r, r, r);

		String pathAndQuery = "/api/v1/echo/a%20b%2F%E4%B8%AD?name=%E5%A4%9C%20%E5%97%A8&n=7&empty="
				+ "&oauth_token=tok&oauth_token=T1";
		assertEquals(root + pathAndQuery, request.getUrl());
		// onRequest has already run before the call returned, while the response still waits for
		// the looper.
		assertEquals(Collections.singletonList("request"), r.events);

		idleUntil(r::done);
		assertEquals(java.util.Arrays.asList("request", "response"), r.events);
		assertEquals("a", r.result.result.get(0).msg);
		Exchange e = last();
		assertEquals("GET", e.method);
		assertEquals(pathAndQuery, e.uri);
		assertEquals("Legolas_test(App x)", e.userAgent);
	}

	@Test
	public void querysExpandsFormFieldsSuperclassFirstAndMapEntries() throws Exception {
		ChildForm form = new ChildForm();
		Recorder<Entity> r = new Recorder<>();
		Request request = api.form(form, r, r, r);
		// size is set only after the call and the URL still lacks it, so the query is fixed when
		// the call is made.
		form.size = 50;
		assertEquals(root + "/api/v1/form?page=1&key=k&nested=N&oauth_token=T1", request.getUrl());
		idleUntil(r::done);
		assertEquals("/api/v1/form?page=1&key=k&nested=N&oauth_token=T1", last().uri);

		Map<String, Object> map = new LinkedHashMap<>();
		map.put("a", 1);
		// A Date is written as its milliseconds (5), the null entry is dropped, and the map's
		// order is kept.
		map.put("time", new Date(5));
		map.put("none", null);
		// A call without listeners blocks and returns the converted entity.
		Entity entity = api.map(map);
		assertEquals(200, entity.code);
		assertEquals("/api/v1/map?a=1&time=5&oauth_token=T1", last().uri);
	}

	@Test
	public void interceptorsRunTypeLevelThenMethodLevelOnceEachAndFailuresGoToOnError() throws Exception {
		Recorder<Entity> r = new Recorder<>();
		Request request = api.intercepted("x", r, r, r);
		// Expected order: the method's a, then the type-level oauth_token, then CityInterceptor's
		// parameters; listing TokenInterceptor again at method level adds no second token.
		assertEquals(root + "/api/v1/intercepted?a=x&oauth_token=T1&city=%E6%9D%AD%E5%B7%9E&lat=30.5&userset=false",
				request.getUrl());
		idleUntil(r::done);

		Recorder<Entity> failing = new Recorder<>();
		assertNotNull(api.failing(failing, failing, failing));
		idleUntil(failing::done);
		assertEquals(java.util.Arrays.asList("request", "error"), failing.events);
		// The class must be exactly LegolasException, not a subclass.
		assertEquals(LegolasException.class, failing.error.getClass());
	}

	@Test
	public void errorsMapToExactClasses() throws Exception {
		Recorder<Entity> notFound = new Recorder<>();
		api.status(404, notFound, notFound, notFound);
		idleUntil(notFound::done);
		assertEquals(HttpException.class, notFound.error.getClass());
		// HttpException carries the response, so its status can be read.
		assertEquals(404, notFound.error.getResponse().getStatus());

		Recorder<Entity> bad = new Recorder<>();
		api.named("bad", bad, bad, bad);
		Recorder<Entity> empty = new Recorder<>();
		api.named("empty", empty, empty, empty);
		idleUntil(() -> bad.done() && empty.done());
		// An unparseable body gives ConversionException, while an empty body gives
		// ServiceException.
		assertEquals(ConversionException.class, bad.error.getClass());
		assertEquals(ServiceException.class, empty.error.getClass());

		int closedPort;
		// Binds and then closes a socket to get a port number that is no longer listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// Changing the endpoint on the instance redirects the existing api proxy without creating
		// it again.
		legolas.setEndpoint(TestApi.class, Endpoints.newFixedEndpoint("http://127.0.0.1:" + closedPort, "down"));
		Recorder<Entity> down = new Recorder<>();
		api.status(200, down, down, down);
		idleUntil(down::done);
		assertEquals(NetworkException.class, down.error.getClass());
		// When the connection fails there is no response to carry.
		assertNull(down.error.getResponse());
		// Restores the endpoint so the synchronous call below reaches the test server.
		legolas.setEndpoint(TestApi.class, Endpoints.newFixedEndpoint(root + "/api", "default"));

		try {
			api.statusSync(500);
			fail();
		} catch (LegolasException e) {
			assertEquals(HttpException.class, e.getClass());
		}
	}

	@Test
	public void cancelledRequestCallsBackNoMore() throws Exception {
		Recorder<Entity> cancelled = new Recorder<>();
		Request request = api.named("slow", cancelled, cancelled, cancelled);
		Recorder<Entity> kept = new Recorder<>();
		api.named("slow", kept, kept, kept);
		// Waits until the first /slow request is held in the server; the count is still 1, so the
		// second has not arrived.
		idleUntil(() -> slowArrived.get() == 1);
		request.cancel();
		// Cancelling a second time must not throw.
		request.cancel();
		slow.countDown();

		// Two recorded exchanges means both replies were written, including the one for the
		// cancelled request.
		idleUntil(() -> kept.done() && exchanges.size() == 2);
		// the cancelled answer has been read by now; give its delivery time to be posted
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// Only onRequest ran for the cancelled call; neither a response nor an error followed.
		assertEquals(Collections.singletonList("request"), cancelled.events);
	}

	@Test
	public void requestsRunOneAfterAnotherInTheOrderSentEvenFromOnRequest() throws Exception {
		Recorder<Entity> reload = new Recorder<>();
		// The reload is sent from inside the slow call's onRequest; the slow call itself has no
		// response or error listener.
		api.named("slow", request -> api.named("reload", reload, reload, reload), null, null);
		idleUntil(() -> slowArrived.get() == 1);
		Thread.sleep(200);
		// Exchanges are recorded only after replying, so an empty queue shows the reload has not
		// been answered while the slow one is held.
		assertTrue("the reload waits for the change", exchanges.isEmpty());
		slow.countDown();
		idleUntil(reload::done);
		// The last exchange is the reload, so it completed after the slow request.
		assertTrue(last().uri, last().uri.startsWith("/api/v1/reload?"));
	}

	@Test
	public void mockAnswersItsKeyAndEverythingElseGoesToTheNetwork() throws Exception {
		MockHttpSender sender = new MockHttpSender() {
			@Override
			protected String makeKey(String method, String url) {
				// The key drops the query, leaving the method plus the URL path; the form call has
				// a different key and goes to the server.
				return method + "_" + url.substring(0, url.indexOf('?') < 0 ? url.length() : url.indexOf('?'));
			}
		};
		sender.putMockResponse("GET", root + "/api/v1/status/500", "{\"code\":7,\"msg\":\"mock\"}");
		TestApi mocked = create(sender).getInstanceByBindOrNew(bind, TestApi.class);

		Recorder<Entity> hit = new Recorder<>();
		mocked.status(500, hit, hit, hit);
		Recorder<Entity> miss = new Recorder<>();
		mocked.form(new ChildForm(), miss, miss, miss);
		idleUntil(() -> hit.done() && miss.done());
		assertEquals("mock", hit.result.msg);
		assertEquals(200, miss.result.code);
		// Only the form request reached the server; the status 500 call was answered by the mock
		// body.
		assertEquals(1, exchanges.size());
		assertEquals("/api/v1/form?page=1&key=k&nested=N&oauth_token=T1", last().uri);
	}

	@Test
	public void multipartAndFormUrlEncodedBodies() throws Exception {
		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
		// The endpoint is set for UploadApi before its proxy is created.
		legolas.setEndpoint(UploadApi.class, Endpoints.newFixedEndpoint(root + "/upyun", "upyun"));
		UploadApi upload = legolas.getInstanceByBindOrNew(bind, UploadApi.class);
		Recorder<Entity> r = new Recorder<>();
		upload.upload("bucket", "P1", file, r, r, r);
		idleUntil(r::done);
		Exchange e = last();
		assertEquals("POST", e.method);
		assertEquals("/upyun/bucket", e.uri);
		assertTrue(e.contentType.startsWith("multipart/form-data; boundary="));
		// Parts use CRLF framing; the File part carries its file name and an image/jpeg type for
		// the .jpg file.
		assertTrue(e.body, e.body.contains("Content-Disposition: form-data; name=\"policy\"\r\n\r\nP1\r\n"));
		assertTrue(e.body, e.body.contains("name=\"file\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: image/jpeg\r\n\r\nJPEGDATA\r\n"));
		assertEquals("Legolas_test(App x)", e.userAgent);

		Recorder<Entity> report = new Recorder<>();
		Request request = api.report(new ChildForm(), report, report, report);
		// A form POST keeps the fields out of the URL and sends them in the body.
		assertEquals(root + "/api/v1/report", request.getUrl());
		idleUntil(report::done);
		e = last();
		assertEquals("POST", e.method);
		assertEquals("/api/v1/report", e.uri);
		assertTrue(e.contentType.startsWith("application/x-www-form-urlencoded"));
		// The interceptor's token is added to the form body as well.
		assertEquals("page=1&key=k&nested=N&oauth_token=T1", e.body);
	}
}
