package com.solnorel.android.nightclub.webapi.form;

import java.io.Serializable;

/**
 * Home page query; the city and the token come from the interceptors, so it carries no field.
 */
public class IndexPageForm implements Serializable {
	private static final long serialVersionUID = -5226301604393850371L;
}
