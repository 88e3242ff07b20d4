/*
 * Contract for paged list providers: load data, set parameters, refresh, load more, and read the
 * current list.
 */
package com.obnolio.dayima.v2.provider;

import com.obnolio.controller.apinew.httpresult.IBaseBean;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 论坛数据的提供者
 * 
 */
public interface IDataProvider {

	/**
	 * Status codes passed as stateType to result callbacks; FriendsTopicDataProvider sends
	 * ERROR_TYPE_1 on success and ERROR_TYPE_4 on failure.
	 */
	int ERROR_TYPE_1 = 1001;
	int ERROR_TYPE_2 = 1002;
	int ERROR_TYPE_3 = 1003;
	int ERROR_TYPE_4 = 1004;

	/**
	 * 加载数据
	 */
	void loadData();

	/**
	 * 初始化参数
	 */
	void initValuePairs(List<BasicNameValuePair> currentParams);

	/**
	 * 更新参数
	 * 
	 * @param currentParams
	 */
	void updateValuePairs(List<BasicNameValuePair> currentParams);

	/**
	 * 执行刷新--- 需要清空数据，重新请求
	 */
	void onRefresh();

	/**
	 * 执行加载更多
	 */
	void onLoadMore();

	/**
	 * 获取数据列表
	 */
	List<IBaseBean> obtainDataList();

}
