package com.obnolio.ubaby.views.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * Banner的ViewHolder，开发者需要自己定义类实现此接口
 */

public interface BannerViewHolder<T> {
	
	/**
	 * 创建View,你可以在这里inflate你的布局或者直接new一个View
	 *
	 * @param context Context
	 * @return View 返回的View
	 */
	View createView(Context context);
	
	
	/**
	 * 当数据和View bind的时候调用此方法
	 *
	 * @param context Context
	 * @param position 当前的position
	 * @param data 当前的数据
	 */
	void updateUI(Context context, int position, T data);
}
