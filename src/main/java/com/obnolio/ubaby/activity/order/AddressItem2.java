package com.obnolio.ubaby.activity.order;

/**
 * 收货地址实体
 */
public class AddressItem2 {
	/**
	 * 预约人名称
	 */
	public String name;
	
	/**
	 * 手机号
	 */
	public String phone;
	/**
	 * id
	 */
	public int id;
	
	/**
	 * 是否选中，默认地址开始时选中
	 */
	public boolean selected;
	
}
