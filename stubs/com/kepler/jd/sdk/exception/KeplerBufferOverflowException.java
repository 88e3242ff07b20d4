/*
 * Stand-in for JD Kepler's KeplerBufferOverflowException (the Kepler SDK is not served by any
 * registry).
 */
package com.kepler.jd.sdk.exception;

public class KeplerBufferOverflowException extends Exception {
}
