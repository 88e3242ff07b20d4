/*
 * Posts a reply to a product comment as multipart: the pid goes in a named form part, one file
 * part follows, and both maps become URL query parameters.
 */
package com.obnolio.controller.apinew.netservices.forum;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Retrofit skips a null file part, sending only pid.
 */
public interface IProductService {

    /**
     * 产品话题回复.
     * @param commonParams
     * @param params
     * @param pid
     * @param partList
     */
    @Multipart
    @POST("/productComment/reply")
    Observable<String> replyProductService(@QueryMap Map<String, String> commonParams, @QueryMap Map<String, String> params,
                                          @Part("pid") RequestBody pid, @Part MultipartBody.Part partList);
}
