/*
 * Empty default callbacks let subclasses override only the picker events they need.
 */
package com.obnolio.controller.citypickerview.Interface;

import com.obnolio.controller.citypickerview.bean.CityBean;
import com.obnolio.controller.citypickerview.bean.DistrictBean;
import com.obnolio.controller.citypickerview.bean.ProvinceBean;

public abstract class OnCityItemClickListener {

    /**
     * Receives the chosen province, city and district beans when the selection is confirmed.
     */
    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district){}

    /**
     * 点击确定时的坐标回调
     * @param options1 省
     * @param options2 市
     * @param options3 区
     */
    public void onSelectedPosition(int options1, int options2, int options3){}

    /**
     * 点击取消时的回调
     */
    public void onCancel(){}
}
