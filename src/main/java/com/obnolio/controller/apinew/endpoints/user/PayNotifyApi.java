/*
 * Declares two trade calls, a POST reporting a failed payment and a GET for an order's detail,
 * each with two query maps.
 */
package com.obnolio.controller.apinew.endpoints.user;

import rx.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface PayNotifyApi {
    @POST("/trade/api/pay/fail/notify/xhr")
    Observable<String> notifyPayFailure(@QueryMap Map<String,String> dynamicParams, @QueryMap Map<String,String> queryParams);

    @GET("/trade/api/order/detail/xhr")
    Observable<String> queryOrder(@QueryMap Map<String,String> dynamicParams, @QueryMap Map<String,String> queryParams);
}
