/*
 * Holds a goods category tree node: an id, name and images, plus a child list of the same type for
 * the second level. The public flags hold list and selection state next to the parsed data.
 */
package com.obnolio.ubaby.model.shoppingguide;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品分类 (一级分类带二级分类 list), 也用作试用报告的品牌/类型筛选条件.
 */
public class ShopCatagoryBean implements Serializable {
	/** 一级分类的标题行 */
	public boolean isTitle;
	/**
	 * Plain public state, not set by any accessor here.
	 */
	public boolean isSelected;
	/** 筛选条件的种类: 0 品牌, 1 类型 */
	public int status;
	private String id;
	private String name;
	private String conditionType;
	/**
	 * image_path and imagePath are separate fields with their own accessors; setting one leaves
	 * the other untouched.
	 */
	private String image_path;
	private String imagePath;
	/**
	 * Children of the same type, so nesting can go deeper than two levels; stays null until set.
	 */
	private ArrayList<ShopCatagoryBean> list;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConditionType() {
		return conditionType;
	}

	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	/** 品牌条件 JSON 里的图片 */
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public ArrayList<ShopCatagoryBean> getList() {
		return list;
	}

	public void setList(ArrayList<ShopCatagoryBean> list) {
		this.list = list;
	}
}
