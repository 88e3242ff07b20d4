/*
 * Package-private contract through which a grid view exposes its layout metrics, debug and
 * reordering flags, and item click dispatch.
 */
package com.obnolio.ubaby.activity.shoppingguide.asymmetricgridview;

import android.view.View;

interface AsymmetricView {

    int getColumnWidth();

    boolean isDebugging();

    int getNumColumns();

    int getRequestedHorizontalSpacing();

    boolean isAllowReordering();

    int getDividerHeight();

    void fireOnItemClick(int pWhichItemPosition, View pWhichItemView);

    boolean fireOnItemLongClick(int pWhichItemPosition, View view);

}
