/*
 * Plain data holder for one order entry: an int id plus four strings, readable and writable both
 * directly, since every field is public, and through matching getters and setters.
 */
package com.obnolio.ubaby.activity.order;

public class MyOrderInfo {
	public int id;
	public String thirdName;
	public String des;
	public String telephone;
	public String orderLink;
	
	public int getId() {
		return id;
	}
	/**
	 * Setters store the given value unchanged, with no null or range check.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public String getThirdName() {
		return thirdName;
	}
	public void setThirdName(String thirdName) {
		this.thirdName = thirdName;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getOrderLink() {
		return orderLink;
	}
	public void setOrderLink(String orderLink) {
		this.orderLink = orderLink;
	}
}
