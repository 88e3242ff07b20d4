/*
 * Error number and description, passed to JsonCallBack.onError alongside the response JSON.
 */
package com.obnolio.libcore.api;

public class ApiModel {


    public int errno;

    public String errdesc;
}
