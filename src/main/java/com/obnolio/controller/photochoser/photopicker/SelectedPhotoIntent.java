/*
 * Builds the launch Intent for the photo picker, storing each option as an extra under the exact
 * key that ShowSelectedImgActivity reads in onCreate. The one-argument constructor targets
 * ShowSelectedImgActivity, and the two-argument form lets the caller choose another target class.
 */
package com.obnolio.controller.photochoser.photopicker;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class SelectedPhotoIntent extends Intent {

    public SelectedPhotoIntent(Context packageContext) {
        super(packageContext, ShowSelectedImgActivity.class);
    }

    public SelectedPhotoIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }

    public void setShowCamera(boolean showCamera) {
        putExtra("show_camera", showCamera);
    }

    public void setMaxSelectCount(int maxSelectCount) {
        putExtra("max_select_count", maxSelectCount);
    }

    public void setSelectCountMode(int selectCountMode) {
        putExtra("select_count_mode",  selectCountMode);
    }

    /**
     * Read by the picker only when select_count_mode is 1, where these paths start out already
     * selected.
     */
    public void setDefaultResult(ArrayList<String> defaultResult) {
        putStringArrayListExtra("default_result", defaultResult);
    }
}
