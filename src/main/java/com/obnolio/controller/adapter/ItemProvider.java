package com.obnolio.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 
 * 该接口用来管理item数量及View的加载
 */
public interface ItemProvider {

    public int getItemCount();

    /**
     * Builds the view for one position, with at most getItemCount() positions.
     */
    public View getItemView(View convertView, LayoutInflater inflater, int position, Object object);

}
