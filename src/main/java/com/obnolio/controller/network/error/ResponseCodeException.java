/*
 * Request failure that carries a numeric code. The code stays 0 when the no-argument constructor
 * is used.
 */
package com.obnolio.controller.network.error;

public class ResponseCodeException extends RequestException {

    private static final long serialVersionUID = 4120872838343059586L;

    private long code = 0;

    public ResponseCodeException() {
        super();
    }

    public ResponseCodeException(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }

}
