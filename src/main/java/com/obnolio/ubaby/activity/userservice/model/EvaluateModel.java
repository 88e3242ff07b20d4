/*
 * Review row model read by EvaluateDelegate, which claims items through their state type of 13.
 */
package com.obnolio.ubaby.activity.userservice.model;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;

public class EvaluateModel implements ViewStateProvider {
    public String avatarUrl;
    public String nickname;
    public String content;
    public String time;
    /**
     * A value of -1 makes EvaluateDelegate show the no-review placeholder.
     */
    public float rating;

    public int stateType = 13;
    public ArrayList<PictureItem> pictures ;

    public EvaluateModel() {
        // Starts empty so the delegate's size check works on a new model.
        this.pictures = new ArrayList<>();
    }

    @Override
    public int getStateType() {
        return this.stateType;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return null;
    }

}
