/*
 * Serializable data holder for two Ximalaya dimension strings and a list of
 * XimalayaRecomDimmenBean items, exposed through plain getters and setters.
 */
package com.obnolio.ubaby.model.ximalaya;

import java.io.Serializable;
import java.util.List;

public class XimalayaDimmenBean implements Serializable{

	/**
	 * 收听维度
	 */
	private String recommondDimensions;
	
	/**
	 * 兴趣分类维度
	 */
	private String categoryDimensions;
	
	/**
	 * Holds whatever list the setter was given; it stays null until set.
	 */
	private List<XimalayaRecomDimmenBean> recommondAlbumList;

	public String getRecommondDimensions() {
		return recommondDimensions;
	}

	public void setRecommondDimensions(String recommondDimensions) {
		this.recommondDimensions = recommondDimensions;
	}

	public String getCategoryDimensions() {
		return categoryDimensions;
	}

	public void setCategoryDimensions(String categoryDimensions) {
		this.categoryDimensions = categoryDimensions;
	}

	public List<XimalayaRecomDimmenBean> getRecommondAlbumList() {
		return recommondAlbumList;
	}

	public void setRecommondAlbumList(
			List<XimalayaRecomDimmenBean> recommondAlbumList) {
		this.recommondAlbumList = recommondAlbumList;
	}
}
