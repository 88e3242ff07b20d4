/*
 * Unchecked exception with no detail, thrown for errno TOKEN_NOT_EXIST.
 */
package com.obnolio.controller.apinew.exception;

public class TokenNotExistException extends RuntimeException{
    public TokenNotExistException() {

    }
}
