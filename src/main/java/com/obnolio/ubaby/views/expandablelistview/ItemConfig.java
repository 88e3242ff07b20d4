/*
 * Plain holder of display settings for a list item: text fields, a length limit, state flags and
 * the item's group and child indices.
 */
package com.obnolio.ubaby.views.expandablelistview;

/**
 * 封装各项视图样式参数
 */

public class ItemConfig {
    /**
     * 标题
     */
    public String title;
    /**
     * 子标题
     */
    public String subtitle;
    /**
     * 摘要信息
     */
    public String summary;

    /**
     * 最大长度
     */
    public int maxLength;
    /**
     * 是否可见
     */
    public boolean visible;
    /**
     * 是否选中
     */
    public boolean selected;
    /**
     * 是否展开
     */
    public boolean expanded;
    /**
     * 是否启用
     */
    public boolean enabled;
    /**
     * 是否可选中
     */
    public boolean checkable;
    /**
     * 组索引
     */
    public int groupIndex;
    /**
     * 子项索引
     */
    public int childIndex;

    /**
     * Defaults: visible and enabled are true, checkable is false and maxLength is 100. The other
     * flags start false, the indices start at 0 and the strings start null.
     */
    public ItemConfig() {
        visible = true;
        checkable = false;
        maxLength = 100;
        enabled = true;
    }

}
