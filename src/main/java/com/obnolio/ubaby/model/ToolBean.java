/*
 * Holds one tool or benefit entry, with plain accessors for its group, title, icon and link
 * fields; the public id and isChecked are also read and written directly. Lists of these can be
 * sorted by sorder through compareTo.
 */
package com.obnolio.ubaby.model;

import java.io.Serializable;

/**
 * 工具或权益项: 分组名(tname), 标题, 排序, 图标(本地 imgId 或图片地址 icon/选中 hcode), 跳转地址.
 */
public class ToolBean implements Serializable, Comparable<ToolBean> {
	public int id;
	/**
	 * Public and outside compareTo, so toggling it never changes where an item sorts.
	 */
	public boolean isChecked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	private String tname;
	private String title;
	/**
	 * Sole sort key, so two tools with the same sorder compare as equal whatever their titles.
	 */
	private int sorder;
	private int imgId;
	private String url;
	private int isNew;
	private String icon;
	private String hcode;
	private int tag;

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSorder() {
		return sorder;
	}

	public void setSorder(int sorder) {
		this.sorder = sorder;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getHcode() {
		return hcode;
	}

	public void setHcode(String hcode) {
		this.hcode = hcode;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	/** Ascending sorder. */
	@Override
	public int compareTo(ToolBean other) {
		// Uses < and == instead of subtracting, which cannot overflow for far-apart values; sorder
		// 3 against 7 gives -1, 7 against 7 gives 0, 7 against 3 gives 1, and a null other throws
		// NullPointerException.
		return sorder < other.sorder ? -1 : (sorder == other.sorder ? 0 : 1);
	}
}
