package com.obnolio.dayima.v2.view;

import android.support.v4.view.PagerAdapter;

/**
 * 图片浏览页的分页适配器基类
 */
public abstract class BasePagerAdapter extends PagerAdapter {
}
