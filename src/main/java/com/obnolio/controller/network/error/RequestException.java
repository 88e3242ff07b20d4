/*
 * Base checked exception for request failures; it adds no fields of its own.
 */
package com.obnolio.controller.network.error;

public class RequestException extends Exception {

    private static final long serialVersionUID = 1L;

}
