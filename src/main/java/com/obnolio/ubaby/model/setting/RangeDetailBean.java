/*
 * Holds one row of the points detail table: a type from the three constants and up to five text
 * cells, with plain accessors.
 */
package com.obnolio.ubaby.model.setting;

/**
 * 积分明细的一行: 标题, 表头(TOPIC) 或普通行, 最多五列文字
 */
public class RangeDetailBean {
	public static final int TITLE = 0;
	public static final int TOPIC = 1;
	public static final int NORMAL = 2;

	/**
	 * Defaults to 0, which is TITLE, when never set; no check limits it to the three constants.
	 */
	private int type;
	/**
	 * Cells that a row does not use stay null.
	 */
	private String txt1;
	private String txt2;
	private String txt3;
	private String txt4;
	private String txt5;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTxt1() {
		return txt1;
	}

	public void setTxt1(String txt1) {
		this.txt1 = txt1;
	}

	public String getTxt2() {
		return txt2;
	}

	public void setTxt2(String txt2) {
		this.txt2 = txt2;
	}

	public String getTxt3() {
		return txt3;
	}

	public void setTxt3(String txt3) {
		this.txt3 = txt3;
	}

	public String getTxt4() {
		return txt4;
	}

	public void setTxt4(String txt4) {
		this.txt4 = txt4;
	}

	public String getTxt5() {
		return txt5;
	}

	public void setTxt5(String txt5) {
		this.txt5 = txt5;
	}
}
