/*
 * Holds a district, the lowest picker level, with no children. Its id and name are kept as
 * strings.
 */
package com.obnolio.controller.citypickerview.bean;

/**
 * 区县：编号和名称
 */
public class DistrictBean {
    private String id;
    private String name;

    public DistrictBean() {
    }

    public DistrictBean(String id, String name) {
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

    @Override
    public String toString() {
        return name;
    }
}
