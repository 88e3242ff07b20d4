/*
 * Public fields with no logic; selected starts false and payFlag 0 until a caller sets them.
 */
package com.obnolio.ubaby.activity.userservice.model;

/**
 * 会员服务套餐（或好孕币充值档位）
 */
public class MemberBenefit {
    public long productId;
    public String name;
    public String price;
    /**
     * 标题拆成的价格与单位
     */
    public String displayPrice;
    public String priceUnit;
    public String treatment;
    public String extendInfo;
    /**
     * 1 为好孕币支付
     */
    public int payFlag;
    public boolean selected;
}
