/*
 * Shows a confirm dialog asking whether to resend a message, reading the message index from the
 * "position" extra (-1 when absent). Confirming returns RESULT_OK with that index and, when it is
 * not -1, also stores it in ChatActivity.selectedPosition. Cancelling or touching the activity
 * finishes it.
 */
package com.obnolio.ubaby.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

public class ChatAlertDialog extends Main {

    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showResendDialog();
    }

    @Override
    protected View createContentView(View contentView) {
        // A blank layout serves as the content, so only the dialog is visible.
        return super.createContentView(MiscUtils.inflateView(R.layout.blankactivity));
    }

    private void showResendDialog() {
        position = getIntent().getIntExtra("position", -1);
        ConfirmDialog uPostAlertDialog = new ConfirmDialog(this, "确定重新发送这条消息吗?",
                MiscUtils.getStringResource(R.string.btn_ok), MiscUtils.getStringResource(R.string.btn_cancle), "重新发送", true);

        uPostAlertDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The caller reads "position" from the returned intent.
                setResult(RESULT_OK, new Intent().putExtra("position", position));
                if (position != -1) {
                    ChatActivity.selectedPosition = position;
                }
                finish();
            }
        });

        // The cancel button just closes without a result.
        uPostAlertDialog.setNegativeListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });
        uPostAlertDialog.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes it without setting a result.
        finish();
        return true;
    }

}
