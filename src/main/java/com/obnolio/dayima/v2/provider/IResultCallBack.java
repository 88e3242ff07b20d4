package com.obnolio.dayima.v2.provider;

/**
 * @desc 加载结果回调
 */
public interface IResultCallBack<T> {
	/**
	 * @desc 每次加载完本页数据之后回调。
	 * @param rs：加载结果
	 * @param extra：附加数据
	 * @param stateType：状态类型
	 */
	void onResult(T rs,Object extra,int stateType);
}
