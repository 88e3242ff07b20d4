/*
 * Holds the numeric errno values that JsonResponseBodyConverter treats as token failures.
 */
package com.obnolio.controller.apinew.exception;

public class ErrorCode {


    //失效token抛出错误
    public static final int TOKEN_NOT_EXIST = 1000;

    public static final int TOKEN_INVALID = 10012;

    public static final int TOKEN_NEED_LOGIN = 10010;

}
