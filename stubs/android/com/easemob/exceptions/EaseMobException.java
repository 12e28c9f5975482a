// Stand-in for the Easemob chat SDK: the exception of the in-memory chat (e.g. a missing message attribute).
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
