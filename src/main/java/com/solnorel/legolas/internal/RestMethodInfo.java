/*
 * Reads one interface method's annotations and parameter types once, at construction, into
 * package-visible fields that RequestBuilder reads and getters that Legolas reads. Each parameter
 * gets a kind code, plus a name for the annotated kinds. The listener kinds let Legolas pick the
 * listener arguments out of each call's array by position. A method returning Request is
 * asynchronous, and its body type comes from the response listener's type argument; any other
 * method converts the body to its own return type.
 */
package com.solnorel.legolas.internal;

import com.solnorel.legolas.RequestInterceptor;
import com.solnorel.legolas.annotation.Api;
import com.solnorel.legolas.annotation.FormUrlEncoded;
import com.solnorel.legolas.annotation.GET;
import com.solnorel.legolas.annotation.Interceptors;
import com.solnorel.legolas.annotation.Multipart;
import com.solnorel.legolas.annotation.POST;
import com.solnorel.legolas.annotation.Part;
import com.solnorel.legolas.annotation.Path;
import com.solnorel.legolas.annotation.Query;
import com.solnorel.legolas.annotation.Querys;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What the annotations of one API method say: HTTP method, path, the role of each parameter, the
 * interceptors and the type the body converts to.
 */
public final class RestMethodInfo {
	/**
	 * Kind codes stored in kinds, where 0 means not yet classified; RequestBuilder reads the first
	 * four, and the listener codes are used only here.
	 */
	static final int QUERY = 1;
	static final int QUERYS = 2;
	static final int PATH = 3;
	static final int PART = 4;
	private static final int REQUEST_LISTENER = 5;
	private static final int RESPONSE_LISTENER = 6;
	private static final int ERROR_LISTENER = 7;

	final String httpMethod;
	final String apiPath;
	final String relativePath;
	final boolean formUrlEncoded;
	final boolean multipart;
	final int[] kinds;
	final String[] names;

	private final boolean async;
	private final Type responseType;
	private final List<Class<? extends RequestInterceptor>> interceptors;

	public RestMethodInfo(Class<?> api, Method method) {
		GET get = method.getAnnotation(GET.class);
		POST post = method.getAnnotation(POST.class);
		// @GET is checked first, so a method carrying both annotations is a GET.
		if (get != null) {
			httpMethod = "GET";
			relativePath = get.value();
		} else if (post != null) {
			httpMethod = "POST";
			relativePath = post.value();
		} else {
			throw new IllegalArgumentException(method + " has neither @GET nor @POST");
		}
		Api apiAnnotation = api.getAnnotation(Api.class);
		// Without @Api the prefix is empty, and join then leaves the endpoint URL unchanged.
		apiPath = apiAnnotation == null ? "" : apiAnnotation.value();
		formUrlEncoded = method.isAnnotationPresent(FormUrlEncoded.class);
		multipart = method.isAnnotationPresent(Multipart.class);

		// Insertion-ordered set: type-level interceptors run first, and a class named at both
		// levels runs once, at its type-level position.
		Set<Class<? extends RequestInterceptor>> set = new LinkedHashSet<>();
		Interceptors typeLevel = api.getAnnotation(Interceptors.class);
		if (typeLevel != null) {
			set.addAll(Arrays.asList(typeLevel.value()));
		}
		Interceptors methodLevel = method.getAnnotation(Interceptors.class);
		if (methodLevel != null) {
			set.addAll(Arrays.asList(methodLevel.value()));
		}
		interceptors = Collections.unmodifiableList(new ArrayList<>(set));

		Class<?>[] types = method.getParameterTypes();
		Type[] genericTypes = method.getGenericParameterTypes();
		Annotation[][] annotations = method.getParameterAnnotations();
		kinds = new int[types.length];
		names = new String[types.length];
		Type listenerType = null;
		for (int i = 0; i < types.length; i++) {
			// If several recognized annotations sit on one parameter, the last one in the array
			// decides its kind.
			for (Annotation a : annotations[i]) {
				if (a instanceof Query) {
					kinds[i] = QUERY;
					names[i] = ((Query) a).value();
				} else if (a instanceof Querys) {
					kinds[i] = QUERYS;
				} else if (a instanceof Path) {
					kinds[i] = PATH;
					names[i] = ((Path) a).value();
				} else if (a instanceof Part) {
					kinds[i] = PART;
					names[i] = ((Part) a).value();
				}
			}
			// Annotated parameters are done. Any other parameter must be one of the three listener
			// types, matched by exact class, so a parameter declared as an implementing type is
			// rejected.
			if (kinds[i] != 0) {
				continue;
			}
			if (types[i] == OnRequestListener.class) {
				kinds[i] = REQUEST_LISTENER;
			} else if (types[i] == OnResponseListener.class) {
				kinds[i] = RESPONSE_LISTENER;
				// Keeps the generic type, e.g. OnResponseListener<List<User>>, so the body type
				// can be derived below.
				listenerType = genericTypes[i];
			} else if (types[i] == OnErrorListener.class) {
				kinds[i] = ERROR_LISTENER;
			} else {
				throw new IllegalArgumentException(method + ": parameter " + i + " has no @Query, @Querys, @Path or @Part");
			}
		}

		// Only an exact Request return type makes the method asynchronous.
		async = method.getReturnType() == Request.class;
		if (!async) {
			responseType = method.getGenericReturnType();
		} else if (listenerType instanceof ParameterizedType) {
			// E.g. a listener declared as OnResponseListener<List<User>> gives List<User>; a raw
			// listener, or no listener at all, leaves Object.class.
			responseType = ((ParameterizedType) listenerType).getActualTypeArguments()[0];
		} else {
			responseType = Object.class;
		}
	}

	/**
	 * True when the method returns a Request and reports through its listeners.
	 */
	public boolean isAsync() {
		return async;
	}

	public Type getResponseType() {
		return responseType;
	}

	public List<Class<? extends RequestInterceptor>> getInterceptors() {
		return interceptors;
	}

	/**
	 * The non-null request listeners among the arguments, in order.
	 */
	public List<OnRequestListener> getRequestListeners(Object[] args) {
		// Built fresh on every call, so callers may keep or change it.
		List<OnRequestListener> listeners = new ArrayList<>();
		for (int i = 0; i < kinds.length; i++) {
			if (kinds[i] == REQUEST_LISTENER && args[i] != null) {
				listeners.add((OnRequestListener) args[i]);
			}
		}
		return listeners;
	}

	/**
	 * Returns the first non-null argument of this kind; any later ones are ignored.
	 */
	public OnResponseListener<?> getResponseListener(Object[] args) {
		for (int i = 0; i < kinds.length; i++) {
			if (kinds[i] == RESPONSE_LISTENER && args[i] != null) {
				return (OnResponseListener<?>) args[i];
			}
		}
		return null;
	}

	public OnErrorListener getErrorListener(Object[] args) {
		for (int i = 0; i < kinds.length; i++) {
			if (kinds[i] == ERROR_LISTENER && args[i] != null) {
				return (OnErrorListener) args[i];
			}
		}
		return null;
	}
}
