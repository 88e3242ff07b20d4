/*
 * Empty default callbacks for a picker that uses CustomCityData entries at all three levels.
 */
package com.obnolio.controller.citypickerview.Interface;

import com.obnolio.controller.citypickerview.bean.CustomCityData;

public abstract class OnCustomCityPickerItemClickListener {

    public void onSelected(CustomCityData province, CustomCityData city, CustomCityData district) {
    }

    /**
     * 点击取消时的回调
     */
    public void onCancel() {
    }
}
