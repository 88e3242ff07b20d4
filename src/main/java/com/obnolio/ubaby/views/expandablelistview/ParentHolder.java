package com.obnolio.ubaby.views.expandablelistview;

import android.view.View;

import java.util.List;

/**
 * Base holder for a group row: the constructor builds the view through initView and tags it with
 * this holder, and subclasses bind data in refreshView.
 */
public abstract class ParentHolder<T> {

    private View convertView;

    public ParentHolder() {
        convertView = initView();
        convertView.setTag(this);
    }

    public abstract View initView();

    public View getConvertView() {
        return convertView;
    }

    /**
     * Casts to whatever view type the caller assigns; a mismatch throws ClassCastException at the
     * assignment.
     */
    protected <T extends View> T findID(View v, int id) {
        return (T) v.findViewById(id);
    }

    public abstract void refreshView(List<T> data, final int groupPosition, boolean isExpanded);
}
