/*
 * Plain data holder for one selectable list item. Items are selectable, visible and single-select
 * by default, and optionsNum defaults to 100.
 */
package com.obnolio.ubaby.views.expandablelistview;

public class DataInfo {
    public String id;             //礼品id
    public String itemTitle;      //礼品名称
    public int iconId;            //礼品图标
    public boolean canSelect = true;  //是否可点击
    public int itemType; //礼品购买状态


    public boolean isMultipe = false; //是否多选

    public boolean isShow = true; //是否显示
    public boolean childItemSelect;
    public String childItemId;
    public int giftType;
    public int optionsNum = 100;
    public boolean isHave ;
}
