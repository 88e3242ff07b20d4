/*
 * User and baby-profile requests wrapped in RxJava Observables, all sending commonParams in the
 * query string. Adding and updating baby info each come as an overload pair on the same path. One
 * is a plain POST with only query maps, and the other is a multipart form whose single part
 * carries the avatar file, which Retrofit skips if null. The namespace/method methods let the
 * caller pick any endpoint at run time, and one userWrapService overload sends only the common
 * map.
 */
package com.obnolio.controller.apinew.netservices.user;

import com.obnolio.controller.apinew.httpresult.HttpResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * uploadUserIocn converts its reply to HttpResponse, and every other method yields the raw String
 * body. registerService and the four-argument userWrapService share the same path template and
 * arguments, so they build identical requests for the same input. A null key or value in any query
 * map makes Retrofit throw when the request is built.
 */
public interface IUserService {
    /**
     * 添加宝宝信息
     *
     * @param commonParams
     * @param params
     */
    @POST("/babyInfo/addBabyInfo")
    Observable<String> addBabyInfoService(@QueryMap Map<String, String> commonParams,
                                          @QueryMap Map<String, String> params);


    /**
     * 添加带头像宝宝信息
     *
     * @param commonParams
     * @param params
     * @param partList
     */
    @Multipart
    @POST("/babyInfo/addBabyInfo")
    Observable<String> addBabyInfoService(@QueryMap Map<String, String> commonParams, @QueryMap Map<String, String> params,
                                          @Part MultipartBody.Part partList);

    /**
     * 修改宝宝信息
     *
     * @param commonParams
     * @param params
     */
    @POST("/babyInfo/updateBabyInfo")
    Observable<String> updateBabyInfoService(@QueryMap Map<String, String> commonParams,
                                             @QueryMap Map<String, String> params);

    /**
     * 修改带头像的宝宝信息
     *
     * @param commonParams
     * @param params
     * @param partList
     */
    @Multipart
    @POST("/babyInfo/updateBabyInfo")
    Observable<String> updateBabyInfoService(@QueryMap Map<String, String> commonParams,
                                             @QueryMap Map<String, String> params, @Part MultipartBody.Part partList);

    /**
     * 批量更新宝宝信息
     *
     * @param commonParams
     * @param params
     */
    @POST("/babyInfo/updateBatchBabyInfo")
    Observable<String> updateBatchBabyInfoService(@QueryMap Map<String, String> commonParams,
                                                  @QueryMap Map<String, String> params);


    /**
     * 上传用户头像
     *
     * @param commonParams
     * @param partList
     */
    @Multipart
    @POST("/user/uploadavatar")
    Observable<HttpResponse> uploadUserIocn(@QueryMap Map<String, String> commonParams, @Part MultipartBody.Part partList);

    /**
     * 注册
     *
     * @param namespace
     * @param method
     * @param commonParams
     * @param params
     * @return
     */
    @POST("/{namespace}/{method}")
    Observable<String> registerService(@Path("namespace") String namespace,
                                       @Path("method") String method,
                                       @QueryMap Map<String, String> commonParams,
                                       @QueryMap Map<String, String> params);

    /**
     * 公共接口
     *
     * @param namespace
     * @param method
     * @param commonParams
     * @param params
     * @return
     */
    @POST("/{namespace}/{method}")
    Observable<String> userWrapService(@Path("namespace") String namespace,
                                       @Path("method") String method,
                                       @QueryMap Map<String, String> commonParams,
                                       @QueryMap Map<String, String> params);

    /**
     * 公共接口
     *
     * @param namespace
     * @param method
     * @param commonParams
     */
    @POST("/{namespace}/{method}")
    Observable<String> userWrapService(@Path("namespace") String namespace,
                                       @Path("method") String method,
                                       @QueryMap Map<String, String> commonParams);

    /**
     * Sends the user id as a named multipart form part rather than a query parameter, so the body
     * is multipart even with no file attached. If user_id is null the part is skipped and the form
     * goes out empty.
     */
    @Multipart
    @POST("/user/wikiCountQuery")
    Observable<String> wikiCountQuery(@QueryMap Map<String, String> commonParams,
                                      @Part("user_id") RequestBody user_id);
}
