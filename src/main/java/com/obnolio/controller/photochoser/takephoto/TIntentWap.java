package com.obnolio.controller.photochoser.takephoto;

import android.content.Intent;

/**
 * An intent with the request code its result comes back under.
 */
public class TIntentWap {
    private Intent intent;
    private int requestCode;

    public TIntentWap(Intent intent, int requestCode) {
        this.intent = intent;
        this.requestCode = requestCode;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
