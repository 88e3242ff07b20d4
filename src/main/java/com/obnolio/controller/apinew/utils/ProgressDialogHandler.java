/*
 * Shows and dismisses one loading dialog in response to handler messages, so callers post
 * SHOW_PROGRESS_DIALOG or DISMISS_PROGRESS_DIALOG and the dialog work runs on the handler's looper
 * thread. A show request builds a dialog only when none is held. A dismiss drops the reference so
 * that the next show builds a fresh dialog. When cancelable, backing out of the dialog is reported
 * to the given ProgressCancelListener.
 */
package com.obnolio.controller.apinew.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.obnolio.controller.apinew.callback.ProgressCancelListener;
import com.obnolio.controller.progressdialog.LoadingDialog;

public class ProgressDialogHandler extends Handler {

    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    private LoadingDialog pd;

    private Context mContext;

    private boolean cancelable;
    private ProgressCancelListener mProgressCancelListener;

    public ProgressDialogHandler(Context context, ProgressCancelListener mProgressCancelListener, boolean cancelable) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so this
        // handler must be created on a thread that has one.
        super();
        this.mContext = context;
        this.mProgressCancelListener = mProgressCancelListener;
        this.cancelable = cancelable;
    }

    private void initProgressDialog(){
        if (null != mContext) {
            try {
                // A second show request while a dialog is still held does nothing.
                if (pd == null) {
                    pd = new LoadingDialog(mContext);
                    pd.setCancelable(cancelable);
                    pd.setText("正在加载中");
                    if (cancelable) {
                        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                mProgressCancelListener.onCancelProgress();
                            }
                        });
                    }

                    if (!pd.isShowing()) {
                        pd.show();
                    }
                }
            } catch (WindowManager.BadTokenException e) {
                // The window token is no longer valid; clearing the field lets a later show
                // request try again.
                pd = null;
            }
        }
    }

    private void dismissProgressDialog(){
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                initProgressDialog();
                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgressDialog();
                break;
            default:
                break;
        }
    }
}
