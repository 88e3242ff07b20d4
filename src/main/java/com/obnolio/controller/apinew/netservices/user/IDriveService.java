/*
 * Tracking and user-type requests sent as GETs wrapped in RxJava Observables, with every map
 * argument placed in the query string.
 */
package com.obnolio.controller.apinew.netservices.user;

import com.obnolio.controller.apinew.httpresult.user.UserDriveInfo;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * addThirdPartStatistics requests the URL the caller passes, and an absolute URL there replaces
 * the base URL. The two statistics paths lack a leading slash, so they resolve under the base
 * URL's own path. requestUserInfo converts its reply to UserDriveInfo.
 */
public interface IDriveService {

    /**
     * 添加第三方推广数据
     * @param realActivateUrl
     * @return
     */
    @GET
    Observable<String> addThirdPartStatistics(@Url String realActivateUrl);

    /**
     * 普通广告统计
     *
     * @param commonParams
     * @param params
     * @return
     */
    @GET("ubabyAD/statistc")
    Observable<String> advertNormalStatistics(@QueryMap Map<String, String> commonParams,
                                             @QueryMap Map<String, String> params);

    /**
     * 广告统计
     *
     * @param commonParams
     * @param params
     * @return
     */
    @GET("userStatistics/addStatistics")
    Observable<String> advertStatistics(@QueryMap Map<String, String> commonParams,
                                    @QueryMap Map<String, String> params);
    /**
     * 请求业务区分
     *
     * @param commonParams
     * @return
     */
    @GET("user/reg")
    Observable<UserDriveInfo> requestUserInfo(@QueryMap Map<String, String> commonParams);
}
