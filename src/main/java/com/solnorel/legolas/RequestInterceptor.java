package com.solnorel.legolas;

/**
 * Adds parameters to every request of the API interfaces or methods that name it in @Interceptors.
 * Instantiated by the library through its public no-argument constructor.
 */
public interface RequestInterceptor {

	public void interceptor(RequestInterceptorFace face);
}
