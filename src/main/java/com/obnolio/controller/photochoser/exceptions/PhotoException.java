/*
 * Checked exception that stores a PhotoExceptionType's string value both as the standard message
 * and as a separately readable detail.
 */
package com.obnolio.controller.photochoser.exceptions;

import com.obnolio.controller.photochoser.constant.PhotoExceptionType;

@SuppressWarnings("serial")
public class PhotoException extends Exception {

	String detailMessage;

	public PhotoException(PhotoExceptionType exceptionType) {
		super(exceptionType.getStringValue());
		detailMessage = exceptionType.getStringValue();
	}

	public String getDetailMessage() {
		return detailMessage;
	}

}
