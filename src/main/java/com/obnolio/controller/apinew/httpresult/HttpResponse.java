/*
 * Generic response envelope for Gson with the payload in data; isSuccess reports true only when
 * errno is zero.
 */
package com.obnolio.controller.apinew.httpresult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HttpResponse<T> {
    public String timestamp;
    @Expose
    @SerializedName("errno")
    public int errno;
    @Expose
    public String errdesc;
    public T data;

    public boolean isSuccess() {
        return errno == 0;
    }
}
