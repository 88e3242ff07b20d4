/*
 * Holds one city node of the picker data: its id, its name and a list of DistrictBean children.
 * toString returns the name, which is the text ArrayAdapter and JDCityPicker's tabs display.
 */
package com.obnolio.controller.citypickerview.bean;

import java.util.ArrayList;

/**
 * 市：编号、名称和它的区县
 */
public class CityBean {
    private String id;
    private String name;
    /**
     * Holds DistrictBean entries and starts empty, so CityParseHelper can add to it without a null
     * check.
     */
    private ArrayList<DistrictBean> cityList = new ArrayList<DistrictBean>();

    public CityBean() {
    }

    public CityBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<DistrictBean> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<DistrictBean> cityList) {
        this.cityList = cityList;
    }

    @Override
    public String toString() {
        return name;
    }
}
