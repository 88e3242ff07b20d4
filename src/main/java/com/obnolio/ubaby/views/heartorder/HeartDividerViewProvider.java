/*
 * Supplies a static divider row, returning type 2 and inflating its layout only when there is no
 * view to reuse, since the row shows no data.
 */
package com.obnolio.ubaby.views.heartorder;

import android.view.LayoutInflater;
import android.view.View;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;

public class HeartDividerViewProvider implements ItemProvider {

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.heartdividerviewprovider, null);
        }
        return convertView;
    }
}
