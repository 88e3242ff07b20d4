/*
 * Plain data holder for one mall order, with every field public and no logic of its own; as a
 * view-state item it always reports state type 100 and returns null for its view provider class.
 */
package com.obnolio.ubaby.activity.userservice.mallorder.beens;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

public class MallOrderItem implements ViewStateProvider {

    public String id;
    public String orderStatus;
    public String counts;
    public String actualAmount;
    public int productPrice;
    public String saleAmount;
    public long timestamp;
    public String prodName;
    public int buyProductNum;
    public String statusName;
    public int position;

    public long expirationTime;  //订单过期的时间戳

    public String skuInfo;
    public String skuImg;

    @Override
    public int getStateType() {
        return 100;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return null;
    }
}
