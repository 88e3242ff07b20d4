/*
 * Keyword search endpoints, each returning the raw response body as an RxJava Observable.
 */
package com.obnolio.controller.apinew.netservices.user;

import java.util.Map;

import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * The two overloads differ by argument count and hit different paths. Retrofit leaves a null
 * searchType, keyword or content out of the query string instead of sending it empty.
 */
public interface ISearchService {

    /**
     * 根据用户关键字搜搜索
     * @param commonParams
     * @param searchType
     * @param keyword
     * @return
     */
    @POST("/group/group/searchall_v2")
    Observable<String> searchUserByKeyword(@QueryMap Map<String, String> commonParams,
                                           @Query("searchType") String searchType,
                                           @Query("keyword") String keyword);

    /**
     * 根据用户关键字搜搜索
     * @param commonParams
     * @param content
     * @return
     */
    @POST("/search/user")
    Observable<String> searchUserByKeyword(@QueryMap Map<String, String> commonParams,
                                           @Query("content") String content);

}
