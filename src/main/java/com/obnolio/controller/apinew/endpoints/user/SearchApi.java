/*
 * Declares two search POSTs, one for users and one for groups, with the search terms sent as named
 * query parameters.
 */
package com.obnolio.controller.apinew.endpoints.user;

import rx.Observable;

import java.util.Map;

import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface SearchApi {
    @POST("/search/user")
    Observable<String> searchUser(@QueryMap Map<String, String> dynamicParams, @Query("content") String keyword);

    @POST("/group/group/searchall_v2")
    Observable<String> searchGroups(@QueryMap Map<String, String> dynamicParams,
                                     @Query("searchType") String scope,
                                     @Query("keyword") String keyword);
}
