/*
 * Generic envelope with errno as text, errcode as a number, and the payload in data.
 */
package com.obnolio.controller.apinew.httpresult;

public class HttpResult<T> {
    public String timestamp;
    public String errno;
    public String errdesc;
    public int errcode;
    public T data;
}
