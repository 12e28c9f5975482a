/*
 * Its value names the placeholder; each occurrence is replaced by the argument, converted and then
 * percent-encoded.
 */
package com.solnorel.legolas.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replaces {name} in the method path.
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Path {
	String value();
}
