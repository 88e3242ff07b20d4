/*
 * Stand-in for Sensors Analytics' InvalidDataException (the SDK is not on Maven Central at a
 * version with this API): thrown for an empty event name or login id.
 */
package com.sensorsdata.analytics.android.sdk.exceptions;

public class InvalidDataException extends Exception {

	public InvalidDataException(String message) {
		super(message);
	}
}
