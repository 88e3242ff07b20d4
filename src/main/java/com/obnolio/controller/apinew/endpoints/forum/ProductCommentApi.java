/*
 * Declares one multipart POST that replies to a product comment, sending the pid as a text part
 * alongside a single file part.
 */
package com.obnolio.controller.apinew.endpoints.forum;

import rx.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

public interface ProductCommentApi {
    /**
     * A null filePart is skipped by Retrofit, which leaves only the pid part.
     */
    @POST("/productComment/reply")
    @Multipart
    Observable<String> replyProductComment(@QueryMap Map<String, String> dynamicParams,
                                            @QueryMap Map<String, String> signParams,
                                            @Part("pid") RequestBody pidBody,
                                            @Part MultipartBody.Part filePart);
}
