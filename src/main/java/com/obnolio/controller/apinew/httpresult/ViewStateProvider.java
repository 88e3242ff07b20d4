/*
 * Lets a serializable item report a state type and the ItemProvider class to use for its view.
 */
package com.obnolio.controller.apinew.httpresult;

import com.obnolio.controller.adapter.ItemProvider;

import java.io.Serializable;

public interface ViewStateProvider extends Serializable {
    int getStateType();

    Class<? extends ItemProvider> getViewProviderClass();
}
