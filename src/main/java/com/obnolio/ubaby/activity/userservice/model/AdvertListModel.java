/*
 * List row model holding a group of adverts plus header, position and single-advert fields,
 * reporting state type 66 unless changed.
 */
package com.obnolio.ubaby.activity.userservice.model;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.forum.Advert;

import java.util.ArrayList;
import java.util.List;

public class AdvertListModel implements ViewStateProvider{
    public String header = "";
    public int position = 0;
    public List<Advert> adverts;
    /**
     * Public and mutable, so a caller can change which row type the item reports.
     */
    public int stateType = 66;
    public int flags = 0;

    public int sortOrder;
    public String tag;
    public String description;
    public String imageUrl;
    public String linkUrl;

    public AdvertListModel() {
        // adverts starts as an empty list, so a new model can be filled without a null check.
        this.adverts = new ArrayList<>();
    }

    @Override
    public int getStateType() {
        return this.stateType;
    }

    /**
     * Returns null, so the model supplies no provider class.
     */
    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return null;
    }
}
