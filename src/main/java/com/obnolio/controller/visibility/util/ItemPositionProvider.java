/*
 * Gives access to a list's child views and to its visible position range.
 */
package com.obnolio.controller.visibility.util;

import android.view.View;

/**
 * 列表的子view与位置
 */
public interface ItemPositionProvider {
    View getChildAt(int position);

    int indexOfChild(View view);

    int getChildCount();

    int getLastVisiblePosition();

    int getFirstVisiblePosition();
}
