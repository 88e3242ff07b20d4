/*
 * Extends ListAdapter for a grid whose items carry header ids, with the header view looked up by
 * item position.
 */
package com.obnolio.controller.photochoser.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface TrustyGridSimpleAdapter extends ListAdapter {
    View getHeaderView(int position, View convertView, ViewGroup parent);
    long getHeaderId(int position);
}
