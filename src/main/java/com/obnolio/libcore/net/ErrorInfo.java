/*
 * Carries the error message given to NetConfig.JsonCallback.onError together with the response.
 */
package com.obnolio.libcore.net;

public class ErrorInfo {

	public String message;

}
