/*
 * Holds one trial product parsed from JSON, used as a list row through VideoPlaybackItem. The
 * stored stateType picks the row layout, and all other data are strings with plain accessors, so
 * numbers such as price or counts are not parsed here.
 */
package com.obnolio.ubaby.model.newshopmall;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.views.tabs.shopping.adapter.VideoPlaybackItem;

/**
 * 试用商品 (由 JSON 解析). stateType 选择列表的行: 2 免费试用, 5 试用盒子, 8 分组标题.
 */
public class ProductTryBean extends VideoPlaybackItem {
	/**
	 * An int field, so it stays 0 if the JSON or a caller never sets it, and 0 is none of the row
	 * kinds named above.
	 */
	private int stateType;
	/** Place in the list, for the click statistics. */
	public int position;
	private String title;
	private String subTitle;
	private String imagePath;
	/**
	 * Kept as text as received, so any formatting or currency sign passes through unchanged.
	 */
	private String price;
	private String expNum;
	private String expType;
	private String applyNum;
	private String beginDate;
	private String endDate;
	private String conditionStr;
	private String detailUrl;

	@Override
	public int getStateType() {
		// Returns the stored value, not a fixed one, so rows of one list can differ in kind.
		return stateType;
	}

	public void setStateType(int stateType) {
		this.stateType = stateType;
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

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getExpNum() {
		return expNum;
	}

	public void setExpNum(String expNum) {
		this.expNum = expNum;
	}

	public String getExpType() {
		return expType;
	}

	public void setExpType(String expType) {
		this.expType = expType;
	}

	public String getApplyNum() {
		return applyNum;
	}

	public void setApplyNum(String applyNum) {
		this.applyNum = applyNum;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getConditionStr() {
		return conditionStr;
	}

	public void setConditionStr(String conditionStr) {
		this.conditionStr = conditionStr;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		// Always null; callers choose the row layout from getStateType instead.
		return null;
	}
}
