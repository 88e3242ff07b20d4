/*
 * Holds a Gson-mapped error number and description; success means an error number of zero.
 */
package com.obnolio.controller.apinew.httpresult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResult<T> {
    @Expose
    @SerializedName("errno")
    public int errno;
    @Expose
    @SerializedName("b")
    public String errdesc;

    public boolean isSuccess() {
        return this.errno == 0;
    }
}
