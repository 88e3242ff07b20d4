package com.obnolio.dayima.v2.view.scrolltab;

import android.view.View;

/**
 * 标签页adapter
 * 
 * 
 */
public interface TabAdapter {

    /**
     * 获取标签页标签
     * 
     * @param position 标签页索引
     * @return 标签页view
     */
    public View getView(int position);
}
