/*
 * Declares Retrofit POSTs for the user's address book, the area list, orders and app payment
 * parameters. Each sends dynamicParams in the query, and every call except getChinaArea adds a
 * second query map, so request data travels in the URL rather than in a body.
 */
package com.obnolio.controller.apinew.endpoints.user;

import rx.Observable;

import java.util.Map;

import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface AddressOrderApi {
    @POST("/userAddressInfo/getChinaArea")
    Observable<String> getChinaArea(@QueryMap Map<String, String> dynamicParams);

    /**
     * queryAddressInfo and queryAddressInfoAll hit the same path with the same parameters, so they
     * produce identical requests.
     */
    @POST("/userAddressInfo/getAddressInfoAllByUId")
    Observable<String> queryAddressInfo(
            @QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);

    @POST("/userAddressInfo/getAddressInfoAllByUId")
    Observable<String> queryAddressInfoAll(
            @QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);

    /**
     * Retrofit rejects a null key or value in any query map with an IllegalArgumentException when
     * the request is built.
     */
    @POST("/userAddressInfo/addAddressInfo")
    Observable<String> addAddressInfo(
            @QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);

    @POST("/userAddressInfo/updateAddressInfo")
    Observable<String> updateAddressInfo(
            @QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);

    @POST("/userAddressInfo/deleteAddressInfoById")
    Observable<String> deleteAddressInfo(
            @QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);

    /**
     * If a key appears in both maps, Retrofit adds it to the query string twice rather than
     * overriding it.
     */
    @POST("/order/create")
    public Observable<String> createOrder(@QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);

    @POST("/order/list")
    public Observable<String> listOrders(@QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);

    @POST("/order/detail")
    public Observable<String> getOrderDetail(@QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);

    @POST("/pay/getAppPayParam")
    public Observable<String> getAppPayParam(@QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);
}
