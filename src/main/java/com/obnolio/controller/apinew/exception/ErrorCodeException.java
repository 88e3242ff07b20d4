/*
 * Unchecked exception that carries a numeric error code in a public field.
 */
package com.obnolio.controller.apinew.exception;

public class ErrorCodeException extends RuntimeException{
    public int code;
    public ErrorCodeException(int code){
        this.code = code;
    }
}
