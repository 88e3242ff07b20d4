/*
 * Declares Retrofit Calls on a namespace/method path, one parsed into RelationResult and one
 * returned as text with a caching request header.
 */
package com.obnolio.controller.apinew.endpoints.user;

import com.obnolio.controller.apinew.httpresult.user.RelationResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface RelationApi {
    @POST("/{namespace}/{method}")
    Call<RelationResult> postNamespacedRelation(@Path("namespace") String namespace,
                                         @Path("method") String method,
                                         @QueryMap Map<String, String> dynamicParams,
                                         @QueryMap Map<String, String> signParams);

    /**
     * The header accepts cached responses up to an hour old (3600 seconds), and this call sends
     * just one query map.
     */
    @Headers("Cache-Control: public, max-age=3600")
    @POST("/{namespace}/{method}")
    public Call<String> postCachedNamespaced(@Path("namespace") String namespace,
                                       @Path("method") String method,
                                       @QueryMap Map<String, String> queryMap);
}
