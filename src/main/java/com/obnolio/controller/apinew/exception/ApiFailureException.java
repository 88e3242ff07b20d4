/*
 * Unchecked exception type with no message, code or cause of its own.
 */
package com.obnolio.controller.apinew.exception;

public class ApiFailureException extends RuntimeException
{
}
