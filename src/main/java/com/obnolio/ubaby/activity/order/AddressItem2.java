package com.obnolio.ubaby.activity.order;

/**
 * 收货地址实体
 */
public class AddressItem2 {
	/**
	 * 预约人名称
	 */
	public String userName;
	
	/**
	 * 手机号
	 */
	public String phone;
	/**
	 * id
	 */
	public int id;
	
	/**
	 * 是否是使用默认
	 */
	public boolean isDefault;
	
}
