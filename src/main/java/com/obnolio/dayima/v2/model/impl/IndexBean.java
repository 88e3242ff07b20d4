/*
 * Wraps a list of groups as one row, drawn by GroupIndexViewProvider with the constant state type
 * 0.
 */
package com.obnolio.dayima.v2.model.impl;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupIndexViewProvider;

import java.util.ArrayList;

public class IndexBean implements ViewStateProvider {

    private ArrayList<GroupBean> itemList = null;

    public IndexBean() {

    }

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return GroupIndexViewProvider.class;
    }

    public ArrayList<GroupBean> getItemList() {
        // When the list is null this returns a new empty list on each call and does not store it,
        // so items added to that list are lost; pass a built list to setItemList instead.
        return itemList == null ? new ArrayList<GroupBean>() : itemList;
    }

    public void setItemList(ArrayList<GroupBean> itemList) {
        this.itemList = itemList;
    }
}
