/*
 * Unchecked exception that carries only a message and is built on PclException.
 */
package com.wa.sdk.wa.track.exception;

public class ParamRequiredException extends PclException {
	private static final long serialVersionUID = 1739996258771929045L;

	public ParamRequiredException(String msg) {
		super(msg);
	}
}
