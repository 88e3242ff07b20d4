/*
 * Pairs a list position with that item's view as a MetaData value; both are set once in the
 * constructor and toString prints them.
 */
package com.obnolio.controller.medialib.bean;

import android.view.View;

/**
 * 当前激活的列表项：位置和它的view
 */
public class CurrentItemMetaData implements MetaData {

    public final int positionOfCurrentItem;
    public final View currentItemView;

    public CurrentItemMetaData(int positionOfCurrentItem, View currentItemView) {
        this.positionOfCurrentItem = positionOfCurrentItem;
        this.currentItemView = currentItemView;
    }

    @Override
    public String toString() {
        return "CurrentItemMetaData{position=" + positionOfCurrentItem + ", view=" + currentItemView + "}";
    }
}
