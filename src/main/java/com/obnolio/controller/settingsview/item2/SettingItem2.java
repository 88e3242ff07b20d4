/*
 * A serializable holder for one settings row. Most fields have a getter and setter pair; a few
 * flags and the link are public fields used directly. The three drawables are transient: they are
 * left out when the item is serialized.
 */
package com.obnolio.controller.settingsview.item2;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One row of a settings list: its id, texts and colours, icon, picture and background, and
 * whether it shows an arrow, a check or a "more" mark.
 */
public class SettingItem2 implements Serializable {
	private int id;
	private String title;
	private String subTitle;
	private int titleColor;
	private int subTitleColor;
	private int titleSize;
	private boolean checked;
	/**
	 * Set either directly or through setShowArrow and isShowArrow; both use this one field.
	 */
	public boolean isShowArrow;
	public boolean isShowMore;
	/**
	 * Starts true, unlike the other flags. isShowMore, hasBackGround and linkUrl have no
	 * accessors.
	 */
	public boolean hasBackGround = true;
	public String linkUrl;
	/**
	 * Drawable does not implement Serializable, so these three are skipped on serialization and
	 * are null in a deserialized copy until they are set again.
	 */
	private transient Drawable drawable;
	private transient Drawable info;
	private transient Drawable background;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getSubTitleColor() {
		return subTitleColor;
	}

	public void setSubTitleColor(int subTitleColor) {
		this.subTitleColor = subTitleColor;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isShowArrow() {
		return isShowArrow;
	}

	public void setShowArrow(boolean showArrow) {
		this.isShowArrow = showArrow;
	}

	/**
	 * The icon before the title.
	 */
	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	/**
	 * The picture shown at the row's end.
	 */
	public Drawable getInfo() {
		return info;
	}

	public void setInfo(Drawable info) {
		this.info = info;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}
}
