/*
 * Unchecked exception for an invalid URL; each constructor passes its arguments straight to
 * RuntimeException, so callers need not declare or catch it.
 */
package com.obnolio.libcore.cache.exception;

/**
 * 描述：无效的URL地址
 * 
 * 
 */
public class InvalidURLException extends RuntimeException {

	private static final long serialVersionUID = 7099448024486060929L;

	public InvalidURLException() {
		super();
	}

	public InvalidURLException(String detailMessage) {
		super(detailMessage);

	}

	public InvalidURLException(Throwable throwable) {
		super(throwable);

	}

	public InvalidURLException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);

	}
}
