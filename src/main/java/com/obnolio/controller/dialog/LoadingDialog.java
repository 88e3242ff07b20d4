package com.obnolio.controller.dialog;

import android.content.Context;

/**
 * The loading dialog of com.obnolio.controller.loading, under the dialog package.
 */
public class LoadingDialog extends com.obnolio.controller.loading.LoadingDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
