package com.solnorel.legolas.annotation;

import com.solnorel.legolas.RequestInterceptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Interceptors run on every call of the interface or method; type-level ones first.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Interceptors {
	Class<? extends RequestInterceptor>[] value();
}
