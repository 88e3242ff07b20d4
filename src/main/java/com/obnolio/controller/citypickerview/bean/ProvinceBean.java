/*
 * Holds a province node: its id, its name and its CityBean children. toString returns the name for
 * display in lists and tabs.
 */
package com.obnolio.controller.citypickerview.bean;

import java.util.ArrayList;

/**
 * 省：编号、名称和它的市
 */
public class ProvinceBean {
    private String id;
    private String name;
    /**
     * Starts empty so the parser can append cities directly.
     */
    private ArrayList<CityBean> cityList = new ArrayList<CityBean>();

    public ProvinceBean() {
    }

    public ProvinceBean(String id, String name) {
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

    public ArrayList<CityBean> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<CityBean> cityList) {
        this.cityList = cityList;
    }

    @Override
    public String toString() {
        return name;
    }
}
