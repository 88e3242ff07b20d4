package com.obnolio.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 
 * 该接口用来管理item类型及View的加载
 */
public interface ItemProvider {

    public int getViewType();

    /**
     * Builds the view for one position, of the type getViewType() names.
     */
    public View getView(View convertView, LayoutInflater inflater, int position, Object object);

}
