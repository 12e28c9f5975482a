/*
 * Creates dynamic proxies for annotated API interfaces and turns each interface call into an HTTP
 * request. A call parses its method once into a cached RestMethodInfo and builds the Request with
 * RequestBuilder and the interface's endpoint. It then either sends the request on the calling
 * thread and returns the converted body, or queues it on the platform executor and reports through
 * the listener arguments. Instances are shared through a static registry keyed by bind object,
 * which create() fills and getBindLegolas waits on.
 */
package com.solnorel.legolas;

import com.solnorel.legolas.exception.ConversionException;
import com.solnorel.legolas.exception.HttpException;
import com.solnorel.legolas.exception.NetworkException;
import com.solnorel.legolas.exception.ServiceException;
import com.solnorel.legolas.httpsender.HttpSender;
import com.solnorel.legolas.httpsender.UrlConnectionHttpSender;
import com.solnorel.legolas.internal.RequestBuilder;
import com.solnorel.legolas.internal.RestMethodInfo;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;
import com.solnorel.legolas.response.Response;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns annotated API interfaces into working clients. An instance is built once with Build and
 * registered under its bind object; screens then get it back with getBindLegolas(bind).
 */
public class Legolas {
	private static Logger logger = LoggerFactory.getLogger(Legolas.class);

	/**
	 * How long getBindLegolas waits for a bind that Build.create() has not registered yet.
	 */
	private static final long BIND_WAIT_MILLIS = 5000;

	/**
	 * Guarded by its own monitor, which also serves for wait/notifyAll between create() and
	 * getBindLegolas; keys match by equals, and an entry stays until a later create() with an
	 * equal bind replaces it.
	 */
	private static final Map<Object, Legolas> binds = new HashMap<>();

	private final HttpSender httpSender;
	private final Endpoint defaultEndpoint;
	private final Map<String, Object> defaultHeaders;
	private final Converter converter;
	private final Executor executor;
	private final ResponseDelivery delivery;

	private final ConcurrentMap<Class<?>, Endpoint> endpoints = new ConcurrentHashMap<>();
	/**
	 * Bind object to interface to proxy; each bind gets its own proxies, all sharing this
	 * instance's sender, converter and caches.
	 */
	private final ConcurrentMap<Object, ConcurrentMap<Class<?>, Object>> instances = new ConcurrentHashMap<>();
	/**
	 * Parsed annotations per interface method, so the annotation reflection runs once per method
	 * rather than once per call.
	 */
	private final ConcurrentMap<Method, RestMethodInfo> methodInfos = new ConcurrentHashMap<>();
	private final ConcurrentMap<Class<?>, RequestInterceptor> interceptors = new ConcurrentHashMap<>();

	private Legolas(Build build) {
		Platform platform = Platform.get();
		httpSender = build.httpSender != null ? build.httpSender : new UrlConnectionHttpSender();
		defaultEndpoint = build.defaultEndpoint;
		// Copied, so later changes to the map given to setDefaultHeaders do not reach this
		// instance.
		defaultHeaders = new HashMap<>(build.defaultHeaders);
		converter = build.converter;
		executor = platform.defaultHttpExecutor();
		delivery = platform.defaultResponseDelivery();
	}

	/**
	 * The instance created with this bind object. If none is registered yet, waits a while for a
	 * Build.create() running on another thread; null when none appears.
	 */
	public static Legolas getBindLegolas(Object bind) {
		// The deadline is taken before locking, so time spent waiting for the monitor counts
		// against the 5 seconds.
		long deadline = System.currentTimeMillis() + BIND_WAIT_MILLIS;
		synchronized (binds) {
			Legolas legolas = binds.get(bind);
			long left;
			// Loops because notifyAll also wakes waiters for other binds: if another bind is
			// registered after 1 s, this thread wakes, the lookup is still null, and it waits the
			// remaining 4 s.
			while (legolas == null && (left = deadline - System.currentTimeMillis()) > 0) {
				try {
					binds.wait(left);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and returns at once with whatever was found,
					// usually null.
					Thread.currentThread().interrupt();
					break;
				}
				legolas = binds.get(bind);
			}
			return legolas;
		}
	}

	/**
	 * The client of the API interface for this bind object, created on first use.
	 */
	public <T> T getInstanceByBindOrNew(Object bind, Class<T> api) {
		ConcurrentMap<Class<?>, Object> apis = instances.get(bind);
		if (apis == null) {
			// putIfAbsent followed by get, so two threads racing on a new bind end up with the
			// same map.
			instances.putIfAbsent(bind, new ConcurrentHashMap<Class<?>, Object>());
			apis = instances.get(bind);
		}
		Object instance = apis.get(api);
		if (instance == null) {
			// A proxy is built before knowing whether another thread stored one first; the one
			// stored first is returned to every caller.
			apis.putIfAbsent(api, create(api));
			instance = apis.get(api);
		}
		return api.cast(instance);
	}

	/**
	 * Base URL for one API interface instead of the default endpoint; applies to later calls.
	 */
	public void setEndpoint(Class<?> api, Endpoint endpoint) {
		endpoints.put(api, endpoint);
	}

	private Object create(final Class<?> api) {
		return Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// Object methods never reach call: equality is identity and the hash is the
				// identity hash, so proxies work as map keys.
				if (method.getDeclaringClass() == Object.class) {
					if ("equals".equals(method.getName())) {
						return proxy == args[0];
					}
					if ("hashCode".equals(method.getName())) {
						return System.identityHashCode(proxy);
					}
					return api.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
				}
				// The proxy passes null for a method with no parameters; an empty array lets the
				// argument loops index it uniformly.
				return call(api, method, args == null ? new Object[0] : args);
			}
		});
	}

	private Object call(Class<?> api, Method method, Object[] args) {
		RestMethodInfo info = methodInfos.get(method);
		if (info == null) {
			info = new RestMethodInfo(api, method);
			methodInfos.put(method, info);
		}

		Endpoint endpoint = endpoints.get(api);
		if (endpoint == null) {
			endpoint = defaultEndpoint;
		}
		// Needs an endpoint set for this interface or a default one; it is looked up on every
		// call, so setEndpoint affects the next call.
		RequestBuilder builder = new RequestBuilder(info, endpoint.getUrl(), converter, defaultHeaders);
		LegolasException buildError = null;
		// Failures from the arguments or the interceptors are held rather than thrown, so an
		// asynchronous call can still return a Request and report the error through its listeners.
		try {
			builder.setArguments(args);
			for (Class<? extends RequestInterceptor> c : info.getInterceptors()) {
				getInterceptor(c).interceptor(builder);
			}
		} catch (RuntimeException e) {
			buildError = new LegolasException("Cannot build the request of " + method, e, null);
		}
		// Built even after a failure, from whatever was added so far, so the error can be reported
		// against it.
		final Request request = builder.build();
		logger.debug("{}", request);

		if (!info.isAsync()) {
			if (buildError != null) {
				throw buildError;
			}
			return execute(request, info.getResponseType());
		}

		final OnResponseListener<?> responseListener = info.getResponseListener(args);
		final OnErrorListener errorListener = info.getErrorListener(args);
		final Type type = info.getResponseType();
		// A request whose build failed is never sent: request listeners still receive it, then the
		// error listener receives the failure, both through the delivery.
		if (buildError != null) {
			for (OnRequestListener listener : info.getRequestListeners(args)) {
				delivery.submitRequest(listener, request);
			}
			if (errorListener != null) {
				delivery.postError(errorListener, request, buildError);
			}
			return request;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Checked before sending and again before each callback, so a request canceled
				// while queued or in flight reaches neither the response nor the error listener.
				if (request.isCanceled()) {
					return;
				}
				try {
					Object result = execute(request, type);
					if (responseListener != null && !request.isCanceled()) {
						delivery.postResponse(responseListener, request, result);
					}
				} catch (LegolasException e) {
					logger.warn("{} failed", request, e);
					if (errorListener != null && !request.isCanceled()) {
						delivery.postError(errorListener, request, e);
					}
				}
			}
		});
		// After the request is queued, so that a request these listeners send runs after this one: an app's requests
		// run one after another in the order they were sent (AndroidPlatform's single thread).
		for (OnRequestListener listener : info.getRequestListeners(args)) {
			delivery.submitRequest(listener, request);
		}
		return request;
	}

	private RequestInterceptor getInterceptor(Class<? extends RequestInterceptor> c) {
		// Instantiated on first use through the public no-argument constructor; if two threads do
		// this together, each uses its own new object for this call, while the first one stored
		// serves later calls.
		RequestInterceptor interceptor = interceptors.get(c);
		if (interceptor == null) {
			try {
				interceptor = c.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot instantiate " + c, e);
			}
			interceptors.putIfAbsent(c, interceptor);
		}
		return interceptor;
	}

	/**
	 * Sends the request on the current thread and converts the body.
	 */
	private Object execute(Request request, Type type) {
		// Maps each failure to an exception type: I/O to NetworkException, other send failures to
		// LegolasException, non-2xx to HttpException, converter errors to ConversionException, and
		// a null result to ServiceException.
		Response response;
		try {
			response = httpSender.send(request);
		} catch (IOException e) {
			throw new NetworkException(request.getUrl(), e);
		} catch (RuntimeException e) {
			throw new LegolasException("Cannot send " + request, e, null);
		}
		logger.debug("{} -> {}", request, response.getStatus());
		// Any status outside 200..299, for example 304 or 404, is a failure, and its body is not
		// converted.
		if (response.getStatus() < 200 || response.getStatus() >= 300) {
			throw new HttpException(response);
		}
		Object result;
		try {
			result = converter.fromBody(response.getBody(), type);
		} catch (Exception e) {
			throw new ConversionException(response, e);
		}
		// Gson returns null for an empty body, so that case ends here.
		if (result == null) {
			throw new ServiceException(response);
		}
		return result;
	}

	public static class Build {
		private Object bind;
		private HttpSender httpSender;
		private Endpoint defaultEndpoint;
		private Map<String, Object> defaultHeaders = new HashMap<>();
		private Converter converter;

		public Build setBind(Object bind) {
			this.bind = bind;
			return this;
		}

		public Build setHttpSender(HttpSender httpSender) {
			this.httpSender = httpSender;
			return this;
		}

		public Build setDefaultEndpoint(Endpoint endpoint) {
			this.defaultEndpoint = endpoint;
			return this;
		}

		/**
		 * Sent with every request; a value is sent as String.valueOf(value).
		 */
		public Build setDefaultHeaders(Map<String, Object> headers) {
			this.defaultHeaders = headers;
			return this;
		}

		public Build setDefaultConverter(Converter converter) {
			this.converter = converter;
			return this;
		}

		/**
		 * Takes the executor and delivery from the Platform and registers the new instance under
		 * the bind object.
		 */
		public Legolas create() {
			// Fails if Platform.initPlatform has not run; a later create() with an equal bind
			// replaces the registered instance and wakes any getBindLegolas that is waiting.
			Legolas legolas = new Legolas(this);
			if (bind != null) {
				synchronized (binds) {
					binds.put(bind, legolas);
					binds.notifyAll();
				}
			}
			return legolas;
		}
	}
}
