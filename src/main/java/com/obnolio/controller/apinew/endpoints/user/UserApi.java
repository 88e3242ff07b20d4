/*
 * Declares three GETs: registration, parsed into UserDriveInfo, and two statistics calls that
 * return raw text.
 */
package com.obnolio.controller.apinew.endpoints.user;

import rx.Observable;

import com.obnolio.controller.apinew.httpresult.user.UserDriveInfo;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface UserApi {
	/**
	 * These paths lack a leading slash, so Retrofit resolves them under the base URL's path rather
	 * than at the host root.
	 */
	@GET("user/reg")
	Observable<UserDriveInfo> registerUser(@QueryMap Map<String,String> dynamicParams);

    @GET("userStatistics/addStatistics")
	public Observable<String> addStatistics(@QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> params);

	@GET("ubabyAD/statistc")
	public Observable<String> fetchUbabyAdStatistic(@QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> params);
}
