/*
 * A plain holder for one tag's id, is_default, tag_name and colorType, read and written only
 * through getters and setters. No method checks or converts a value, so colorType keeps whatever
 * is set and starts at -1.
 */
package com.obnolio.controller.model;

/**
 * 关注引导中可选的一个兴趣标签；colorType 是选中时的背景，未选中为 -1
 */
public class AttentionGroupBean {
    private int id;
    private int is_default;
    private String tag_name;
    private int colorType = -1;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }
}
