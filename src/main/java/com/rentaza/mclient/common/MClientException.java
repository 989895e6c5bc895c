/*
 * Unchecked exception that carries a message, a cause, or both; callers need not declare or catch
 * it.
 */
package com.rentaza.mclient.common;

public class MClientException extends RuntimeException{

	private static final long serialVersionUID = 1663813741619636442L;

	public MClientException(String msg) {
		super(msg);
	}

	public MClientException(String msg, Throwable e) {
		super(msg, e);
	}

	public MClientException(Throwable e) {
		super(e);
	}
}
