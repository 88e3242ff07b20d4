/*
 * Holds a node of a caller-built region tree: id, name and a list of children of the same type, so
 * levels can nest to any depth.
 */
package com.obnolio.controller.citypickerview.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的一级地区数据：编号、名称和下一级
 */
public class CustomCityData {
    private String id;
    private String name;
    /**
     * Starts empty; a leaf node simply keeps the empty list.
     */
    private List<CustomCityData> list = new ArrayList<CustomCityData>();

    public CustomCityData() {
    }

    public CustomCityData(String id, String name) {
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

    public List<CustomCityData> getList() {
        return list;
    }

    public void setList(List<CustomCityData> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return name;
    }
}
