package com.obnolio.controller.apinew.endpoints.user;

import reactive.Observable2;

import java.util.Map;

import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Every method here is a bodyless POST. All values travel in the query string, with dynamicParams
 * appended before the second map.
 */
public interface AddressOrderApi {
    /**
     * This takes no second map, unlike the rest of this interface.
     */
    @POST("/userAddressInfo/getChinaArea")
    Observable2<String> getChinaArea(@QueryMap Map<String, String> dynamicParams);

    @POST("/userAddressInfo/getAddressInfoAllByUId")
    Observable2<String> queryAddressInfo(
            @QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);

    /**
     * This sends exactly the same request as queryAddressInfo.
     */
    @POST("/userAddressInfo/getAddressInfoAllByUId")
    Observable2<String> queryAddressInfoAll(
            @QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);

    @POST("/userAddressInfo/addAddressInfo")
    Observable2<String> addAddressInfo(
            @QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);

    @POST("/userAddressInfo/updateAddressInfo")
    Observable2<String> updateAddressInfo(
            @QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);

    @POST("/userAddressInfo/deleteAddressInfoById")
    Observable2<String> deleteAddressInfo(
            @QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);

    /**
     * A null value in either map makes Retrofit throw instead of sending.
     */
    @POST("/order/create")
    public Observable2<String> createOrder(@QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);

    @POST("/order/list")
    public Observable2<String> listOrders(@QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);

    @POST("/order/detail")
    public Observable2<String> getOrderDetail(@QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);

    @POST("/pay/getAppPayParam")
    public Observable2<String> getAppPayParam(@QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> queryParams);
}
