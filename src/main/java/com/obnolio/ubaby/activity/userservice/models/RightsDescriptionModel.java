/*
 * Supplies a model whose view is inflated from a fixed rights-description layout; bind leaves the
 * view as inflated, and the FragmentManager passed in is only stored.
 */
package com.obnolio.ubaby.activity.userservice.models;

import android.support.v4.app.FragmentManager;

import com.obnolio.controller.pulltorecycer.lokubuka.EpoxyModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.models.widgets.RightDescriptionWidget;

public class RightsDescriptionModel extends EpoxyModel<RightDescriptionWidget> {
    FragmentManager fragmentManager;

    public RightsDescriptionModel(FragmentManager fragmentManager){
        this.fragmentManager = fragmentManager;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.usermember_model_rightdescription_layout;
    }

    @Override
    public void bind(RightDescriptionWidget view) {
    }

}
