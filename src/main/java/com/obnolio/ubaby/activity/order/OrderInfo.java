/*
 * Plain holder for one piece of order output: a numeric type plus title, subtitle, date and remark
 * strings. Every field is public, so the setters and getters are optional, and subtitle and type
 * have no getter.
 */
package com.obnolio.ubaby.activity.order;

/**
 * 输出信息
 */
public class OrderInfo {

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 输出类型
	 */
	public int type;

	/**
	 * 标题
	 */
	public String title;
	/**
	 * 子标题
	 */
	public String subtitle;

	/**
	 * 时间
	 */
	public String date;

	/**
	 * 简介
	 */
	public String remark;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
