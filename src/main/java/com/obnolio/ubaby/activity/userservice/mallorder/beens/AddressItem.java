/*
 * Holds one shipping address as public fields that callers fill and read directly, with nothing
 * computed or checked here.
 */
package com.obnolio.ubaby.activity.userservice.mallorder.beens;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

/**
 * 商城收货地址，state type 90；province、city、area 为地区 id
 */
public class AddressItem implements ViewStateProvider {

    public String id;
    public String userName;
    public String phone;
    public String province;
    public String city;
    public String area;
    public String provinceName;
    public String cityName;
    public String countryName;
    public String detailAddress;
    /**
     * 1 为默认地址
     */
    public int isDefault;

    @Override
    public int getStateType() {
        // Constant, so every address, default or not, gets the same view type.
        return 90;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return null;
    }
}
