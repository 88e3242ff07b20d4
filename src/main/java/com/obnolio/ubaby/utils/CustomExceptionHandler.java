/*
 * Sends uncaught exceptions into the inherited ExceptionHandler with the Base application
 * instance, then clears all MyServices notifications; sendToServerNow triggers the parent's
 * sendToServer at once and prints any encoding exception.
 */
package com.obnolio.ubaby.utils;

import com.obnolio.controller.utils.ExceptionHandler;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.logic.myservices.MyServices;

import java.io.UnsupportedEncodingException;

public class CustomExceptionHandler extends ExceptionHandler {
	public CustomExceptionHandler(String localPath, String host) {
		super(localPath, host);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		// Starts with retry count 0 and no prefix string.
		this.doException(thread, e, 0, null);
	}

	public void doException(Thread thread, Throwable e, int retryCount,
			String preStr) {
		this.doException(thread, e, retryCount, preStr, Base.getInstance());
		MyServices.getMyNotification().clearAll();
	}

	public void sendToServerNow() {
		try {
			this.sendToServer(Base.getInstance());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
