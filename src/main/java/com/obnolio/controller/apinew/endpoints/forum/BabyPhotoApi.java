/*
 * Declares one multipart Retrofit upload whose request carries two query maps and a caller-built
 * list of file parts.
 */
package com.obnolio.controller.apinew.endpoints.forum;

import rx.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

public interface BabyPhotoApi {
    /**
     * An empty list leaves the multipart body with no parts, which OkHttp rejects when the request
     * is built.
     */
    @POST("/babyPhotos/uploadBabyPhotos")
    @Multipart
    Observable<String> uploadBabyPhotos(@QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> signParams,
            @Part List<MultipartBody.Part> parts);
}
