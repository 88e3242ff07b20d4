/*
 * Declares Retrofit POSTs for baby profiles, avatars and a wiki count, plus generic calls whose
 * path comes from namespace and method. Adding a baby and updating a baby each have two forms on
 * one path. One is a plain POST with all fields in the signFields query map, and the other is a
 * multipart form that adds one image part. uploadAvatar is the only call here typed as ApiResult,
 * and the rest return the raw String body.
 */
package com.obnolio.controller.apinew.endpoints.user;

import rx.Observable;

import com.obnolio.controller.apinew.httpresult.ApiResult;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface BabyInfoApi {
    /**
     * The only generic call here without a second query map.
     */
    @POST("/{namespace}/{method}")
    Observable<String> postNamespacedSimple(
            @Path("namespace") String namespace,
            @Path("method") String method,
            @QueryMap Map<String, String> dynamicParams);

    /**
     * postNamespacedCall and postNamespacedUpdate build identical requests.
     */
    @POST("/{namespace}/{method}")
    Observable<String> postNamespacedCall(@Path("namespace") String namespace,
                            @Path("method") String method,
                            @QueryMap Map<String, String> dynamicParams,
                            @QueryMap Map<String, String> signFields);

    @POST("/babyInfo/addBabyInfo")
    Observable<String> addBabyInfo(
            @QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> signFields);

    /**
     * A null imagePart leaves the multipart body with no parts, which OkHttp rejects when the
     * request is built; addBabyInfo covers the no-image case.
     */
    @POST("/babyInfo/addBabyInfo")
    @Multipart
    Observable<String> addBabyInfoWithAvatar(@QueryMap Map<String, String> dynamicParams,
                             @QueryMap Map<String, String> signFields,
                             @Part MultipartBody.Part imagePart);

    @POST("/user/uploadavatar")
    @Multipart
    Observable<ApiResult> uploadAvatar(@QueryMap Map<String, String> dynamicParams,
                                          @Part MultipartBody.Part image);

    /**
     * user_id goes in the multipart body, not the query.
     */
    @POST("/user/wikiCountQuery")
    @Multipart
    Observable<String> queryWikiCount(@QueryMap Map<String, String> dynamicParams,
                             @Part("user_id") RequestBody userId);

    @POST("/{namespace}/{method}")
    Observable<String> postNamespacedUpdate(@Path("namespace") String namespace,
                                             @Path("method") String method,
                                             @QueryMap Map<String, String> dynamicParams,
                                             @QueryMap Map<String, String> signFields);

    @POST("/babyInfo/updateBabyInfo")
    Observable<String> updateBabyInfo(
            @QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> signFields);

    @POST("/babyInfo/updateBabyInfo")
    @Multipart
    Observable<String> updateBabyInfoWithAvatar(@QueryMap Map<String, String> dynamicParams,
                                @QueryMap Map<String, String> signFields,
                                @Part MultipartBody.Part imagePart);

    /**
     * Batch update takes no file part, and all its data rides in the two query maps.
     */
    @POST("/babyInfo/updateBatchBabyInfo")
    Observable<String> updateBatchBabyInfo(
            @QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> signFields);
}
