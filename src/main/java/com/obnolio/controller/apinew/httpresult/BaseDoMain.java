/*
 * Serializable abstract base that carries the common server envelope fields, with errno as text.
 */
package com.obnolio.controller.apinew.httpresult;

import java.io.Serializable;

public abstract class BaseDoMain implements Serializable {
    public String timestamp;
    public String errno;
    public String errdesc;
    public int errcode;
}
