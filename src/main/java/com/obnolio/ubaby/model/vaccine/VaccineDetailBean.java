/*
 * Serializable vaccine detail holding a title and content, reporting state type 0 and returning
 * the view provider class stored in the public viewProvider field, which stays null until a caller
 * sets it.
 */
package com.obnolio.ubaby.model.vaccine;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

import java.io.Serializable;

public class VaccineDetailBean implements ViewStateProvider, Serializable {

    public Class<? extends ItemProvider> viewProvider = null;

    public String title;
    public String content;

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProvider;
    }
}
