/*
 * Holds the same status fields as BaseResult without being Serializable.
 */
package com.obnolio.controller.apinew.httpresult;

public class GenericResult<T> {
    public int errcode;
    public String errdesc;
    public String errno;
    public String timestamp;
}
