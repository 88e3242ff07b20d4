package com.obnolio.dayima.v2.provider;

/**
 * @desc 点击事件
 */
public interface IClickCallBack <T>{
	/**
	 * @desc 智能排序
	 */
	void onIntelligentOorderClick(String categoryName, String categoryId, String query);
	/**
	 * @desc 全部排序
	 */
	void onAllTypeClick(String categoryName, String categoryId, String query);
	/**
	 * @desc 查看全部话题
	 */
	void onSeeAllGroupClick(String q);
	
}
