package com.obnolio.controller.smartmvp.model;

import android.content.Context;

public class SmartModel {
    /**
     * create your model
     */
    protected void onCreate(Context context) {
    }

    /**
     * force destroy
     */
    protected void onDestroy(Context context) {
    }

    /**
     * obtain your model
     *
     * @param modelClass your model`s class
     * @return the newed or exited your model instance
     */
    public static final <T extends SmartModel> T obtain(Class<T> modelClass) {
        // Returns the shared instance for this class, created through ModelRegistry on first call.
        return ModelRegistry.getModel(modelClass);
    }
}
