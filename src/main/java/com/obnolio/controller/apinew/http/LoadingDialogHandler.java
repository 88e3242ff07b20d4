/*
 * A Handler that shows or hides one loading dialog in response to messages: what 1 shows it and
 * what 2 dismisses it, and all other codes are ignored. Messages run on the looper of the thread
 * that built the handler. The dialog field is shared state: it is created when showing and cleared
 * when dismissing. If the dialog is cancelable, cancelling it runs the callback.
 */
package com.obnolio.controller.apinew.http;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.obnolio.controller.apinew.a.CompleteCallback;
import com.obnolio.controller.dialog.LoadingDialog;

/**
 *
 * 显示LoadingDialog
 */

public class LoadingDialogHandler extends Handler {
    private LoadingDialog progressDialog;
    private Context context;
    private CompleteCallback callback;
    private boolean cancelable;

    public LoadingDialogHandler(Context context, CompleteCallback callback,boolean cancelable) {
        this.context = context;
        this.callback = callback;
        this.cancelable = cancelable;
    }

    /**
     * A dialog that already exists is left as it is, so repeated show messages do not stack
     * dialogs.
     */
    private void showDialog() {
        if (context == null) return;
        try {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(context);

                progressDialog.setCancelable(cancelable);
                progressDialog.setMessage("正在加载中");

                if (cancelable) {
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.onComplete();
                        }
                    });
                }

                if(!progressDialog.isShowing()){
                    progressDialog.show();
                }
            }
        } catch (WindowManager.BadTokenException e) {
            // The window token was invalid, for example when the context's window is gone, so the
            // reference is dropped and a later show message can try again.
            progressDialog = null;
        }
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next show message build a new dialog.
            progressDialog = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 显示加载框
            case 1:
                showDialog();
                break;
            // 关闭加载框
            case 2:
                dismissDialog();
                break;
        }
    }
}
