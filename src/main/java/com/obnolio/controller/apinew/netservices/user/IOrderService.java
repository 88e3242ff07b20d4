package com.obnolio.controller.apinew.netservices.user;

import java.util.Map;

import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Every method here is a POST whose data travels only in the URL query. Retrofit sends an empty
 * body, so address fields and order fields appear in the query string. A null key or value in
 * either map makes the request throw before it is sent. getChinaArea takes only the common params.
 * Each call returns the raw response text, and callers parse it themselves. The Observable starts
 * a new request on each subscription, so subscribing twice posts twice. For createUserOrder or
 * getAppPayParam, that means a second request to the server.
 */
public interface IOrderService {

    /**
     * 新增用户收货地址.
     * @param commonParams
     * @param params
     */
    @POST("/userAddressInfo/addAddressInfo")
    Observable<String> addUserAddress(@QueryMap Map<String, String> commonParams, @QueryMap Map<String, String> params);

    /**
     * 修改用户收货地址.
     * @param commonParams
     * @param params
     */
    @POST("/userAddressInfo/updateAddressInfo")
    Observable<String> updateUserAddress(@QueryMap Map<String, String> commonParams, @QueryMap Map<String, String> params);


    /**
     * 删除用户收货地址.
     * @param commonParams
     * @param params
     */
    @POST("/userAddressInfo/deleteAddressInfoById")
    Observable<String> deleteUserAddress(@QueryMap Map<String, String> commonParams, @QueryMap Map<String, String> params);


    /**
     * 获取优生学堂地址分级.
     * @param commonParams
     */
    @POST("/userAddressInfo/getChinaArea")
    Observable<String> getChinaArea(@QueryMap Map<String, String> commonParams);



    /**
     * 获取用户收货地址列表.
     * @param commonParams
     * @param params
     */
    @POST("/userAddressInfo/getAddressInfoAllByUId")
    Observable<String> getUserAddressList(@QueryMap Map<String, String> commonParams, @QueryMap Map<String, String> params);

    /**
     * 获取用户默认收货地址.
     * @param commonParams
     * @param params
     */
    @POST("/userAddressInfo/getAddressInfoAllByUId")
    Observable<String> getDefaultAddress(@QueryMap Map<String, String> commonParams, @QueryMap Map<String, String> params);


    /**
     * 设置默认地址.
     * @param commonParams
     * @param params
     */
    @POST("/userAddressInfo/updateIsDefault")
    Observable<String> setDefaultAddress(@QueryMap Map<String, String> commonParams, @QueryMap Map<String, String> params);

    
    /**
     *创建订单
     * @param commonParams
     * @param params
     * @return
     */
    @POST("/order/create")
    Observable<String> createUserOrder(@QueryMap Map<String, String> commonParams,
                                       @QueryMap Map<String, String> params);

    /**
     * 获取支付参数
     * @param commonParams
     * @param params
     * @return
     */
    @POST("/pay/getAppPayParam")
    Observable<String> getAppPayParam(@QueryMap Map<String, String> commonParams,
                                      @QueryMap Map<String, String> params);

    /**
     * 获取用户订单列表.
     * @param commonParams
     * @param params
     */
    @POST("/order/list")
    Observable<String> getUserOrderList(@QueryMap Map<String, String> commonParams, @QueryMap Map<String, String> params);

    /**
     * 获取订单详情.
     * @param commonParams
     * @param params
     */
    @POST("/order/detail")
    Observable<String> getUserOrderDetail(@QueryMap Map<String, String> commonParams, @QueryMap Map<String, String> params);

}
