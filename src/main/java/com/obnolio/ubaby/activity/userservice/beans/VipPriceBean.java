/*
 * Plain holder for a membership price option with display strings, type, id, product number and
 * extra info; it implements no interface, and isChecked starts false.
 */
package com.obnolio.ubaby.activity.userservice.beans;

public class VipPriceBean {

    public String price;
    public String priceStr;
    public String title;
    public String treatment;
    public String unit;//单位

    public int payType;//产品类型
    public boolean isChecked = false;
    public int id;
    public String productNo;
    public String extendInfo;
}
