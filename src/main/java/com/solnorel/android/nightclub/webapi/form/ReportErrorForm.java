package com.solnorel.android.nightclub.webapi.form;

import java.io.Serializable;

/**
 * Body of the error report POST; nothing builds one.
 */
public class ReportErrorForm implements Serializable {
	private static final long serialVersionUID = 2855417212301896651L;
}
