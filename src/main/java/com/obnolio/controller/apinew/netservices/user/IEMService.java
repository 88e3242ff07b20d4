/*
 * Two POST requests to caller-chosen namespace and method paths, returned as Retrofit Call objects
 * that the caller must execute or enqueue.
 */
package com.obnolio.controller.apinew.netservices.user;

import com.obnolio.controller.apinew.httpresult.user.RelationResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * The Cache-Control header is added to the outgoing request of downloadTabImg only.
 */
public interface IEMService {


    /**
     * 下载标签图片，响应缓存一小时
     *
     * @param namespace
     * @param method
     * @param commonParams
     * @return
     */
    @Headers("Cache-Control: public, max-age=3600")
    @POST("/{namespace}/{method}")
    Call<String> downloadTabImg(@Path("namespace") String namespace,
                                       @Path("method") String method,
                                       @QueryMap Map<String, String> commonParams);

    /**
     * Unlike downloadTabImg, this also appends a specific query map and converts the reply to
     * RelationResult.
     */
    @POST("/{namespace}/{method}")
    Call<RelationResult> getRelationByStatus(
            @Path("namespace") String namespace,
            @Path("method") String method,
            @QueryMap Map<String, String> commonParams,
            @QueryMap Map<String, String> params);

}
