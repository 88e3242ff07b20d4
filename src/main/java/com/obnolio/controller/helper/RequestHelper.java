package com.obnolio.controller.helper;

import android.content.Context;

/** TEMPORARY (screensA2 private test copy only). */
public class RequestHelper {
    private final Context context;

    public RequestHelper(Context context) {
        this.context = context;
    }
}
