/*
 * Generic Retrofit endpoints that POST to a path built from a caller-supplied namespace and
 * method, each wrapped in an RxJava Observable. Both query maps are appended to the URL, so a key
 * present in both is sent twice. The two upload variants differ in how the body is built: one
 * sends a prebuilt MultipartBody as is, while the other lets Retrofit assemble the body from the
 * part list.
 */
package com.obnolio.controller.apinew.netservices;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * The leading slash in each path makes it absolute, so only the host of the base URL is kept and
 * any base path is dropped.
 */
public interface ApiRxHttpService {

    /**
     * 请求返回json数据
     */
    @POST("/{namespace}/{method}")
    Observable<JSONObject> apiWrapJsonService(@Path("namespace") String namespace, @Path("method") String method, @QueryMap Map<String, String> commParams, @QueryMap Map<String, String> params);

    /**
     * 请求返回String数据
     */
    @POST("/{namespace}/{method}")
    Observable<String> apiWrapStrService(@Path("namespace") String namespace, @Path("method") String method, @QueryMap Map<String, String> commParams, @QueryMap Map<String, String> params);


    /**
     * 上传文件
     */
    @POST("/{namespace}/{method}")
    Observable<String> uploadFileWithRequestBody(@Path("namespace") String namespace, @Path("method") String method, @QueryMap Map<String, String> commParams, @Body MultipartBody multipartBody);

    /**
     * 上传文件
     */
    @Multipart
    @POST("/{namespace}/{method}")
    Observable<String> uploadFilesWithParts(@Path("namespace") String namespace, @Path("method") String method, @QueryMap Map<String, String> commParams, @Part List<MultipartBody.Part> partList);

}
