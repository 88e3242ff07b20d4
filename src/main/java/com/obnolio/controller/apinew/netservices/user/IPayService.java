/*
 * Reports a failed payment with one POST whose common and specific maps both go into the query
 * string, returned as an Observable of the raw body.
 */
package com.obnolio.controller.apinew.netservices.user;

import java.util.Map;

import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface IPayService {

    /**
     * 上报支付失败
     * @param commonParams
     * @param params
     * @return
     */
    @POST("/trade/api/pay/fail/notify/xhr")
    Observable<String> traceFailedService(@QueryMap Map<String, String> commonParams,
                                          @QueryMap Map<String, String> params);
}
