/*
 * Empty hooks, one for each activity lifecycle step and for activity results, which SmartActivity
 * calls on the delegate its presenter returned; subclasses override only the steps they need.
 */
package com.obnolio.controller.smartmvp.view;

import android.content.Intent;
import android.os.Bundle;

import com.obnolio.controller.photochoser.takephoto.MContextWrap;

/**
 * Receives the lifecycle and results of the SmartActivity a presenter handed it to.
 */
public class ActivityLifeCycleDelegate {
    /**
     * The wrapped context given at construction, for subclasses to use.
     */
    protected final MContextWrap contextWrap;

    public ActivityLifeCycleDelegate(MContextWrap contextWrap) {
        this.contextWrap = contextWrap;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
