/*
 * Extends ListAdapter for a grid split into categories, where each category gives its own header
 * view and item count.
 */
package com.obnolio.controller.photochoser.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface TrustyGridBaseAdapter extends ListAdapter {
    View getHeaderView(int category, View convertView, ViewGroup parent);
    int getNumHeaders();
    int getCountForHeader(int category);
}
