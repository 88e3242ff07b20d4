/*
 * Serializable base carrying a numeric and a string error code, a description and a timestamp.
 */
package com.obnolio.controller.apinew.httpresult;

import java.io.Serializable;

public abstract class BaseResult implements Serializable {
    public int errcode;
    public String errdesc;
    public String errno;
    public String timestamp;
}
