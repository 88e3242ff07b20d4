/*
 * Holds one row of the points table; type selects which group of fields the row uses, and every
 * other field is a string with plain accessors. The three constants are the allowed type values.
 */
package com.obnolio.ubaby.model.setting;

/**
 * 积分表的一行: 排名(头像行), 积分规则(普通行) 或标题行
 */
public class RangeBean {
	/**
	 * Row type values stored in type; a new bean with type never set counts as TITLE_ITEM, because
	 * an int field starts at 0.
	 */
	public static final int TITLE_ITEM = 0;
	public static final int NORMAL_ITEM = 1;
	public static final int ICON_ITEM = 2;

	/**
	 * Nothing here checks that the value is one of the three constants.
	 */
	private int type;
	/**
	 * Each of these is kept as text as given, so numbers such as experience or limit are not
	 * parsed here.
	 */
	private String range;
	private String icon;
	private String nick;
	private String level;
	private String addItem;
	private String experience;
	private String pregnant;
	private String explain;
	private String limit;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getAddItem() {
		return addItem;
	}

	public void setAddItem(String addItem) {
		this.addItem = addItem;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getPregnant() {
		return pregnant;
	}

	public void setPregnant(String pregnant) {
		this.pregnant = pregnant;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}
}
