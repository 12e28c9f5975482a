/*
 * Declares a runtime-retained annotation with one required text value, allowed on types, methods
 * and parameters.
 */
package com.solnorel.legolas.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Human-readable note; not read by the library.
 */
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Description {
	String value();
}
