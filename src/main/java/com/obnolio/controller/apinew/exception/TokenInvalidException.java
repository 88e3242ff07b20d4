/*
 * Unchecked exception that carries the errno value that made the token invalid.
 */
package com.obnolio.controller.apinew.exception;

public class TokenInvalidException extends RuntimeException {
    /**
     * 错误码, 见 ErrorCode
     */
    public int errNum;
    public TokenInvalidException(int num) {
        errNum = num;
    }
}
