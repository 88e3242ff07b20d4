/*
 * A pop-up menu for one chat message. It reads the message position, text, peer uid, message type
 * and report flag from the launching intent, and hides the rows that do not apply. Copy answers
 * the caller with result code 1 and delete, after confirmation, with code 2; both carry the
 * position so the caller can act on the right message. Report lets the user pick a reason on a
 * wheel, posts it to the server and closes without setting a result. A touch that reaches
 * onTouchEvent closes the screen.
 */
package com.obnolio.ubaby.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.controller.rollingwheel.text.ArrayWheelAdapter;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc 删除和复制
 */
public class ChatMsgMenuAct extends Main {

    private int position;
    private String contentMsg;
    private String toChatUid;
    /**
     * Starts as "1" and becomes "2" for type 2 messages; it is sent as the report's contentType
     * parameter.
     */
    private String contentType = "1";
    private View copyTxt;
    private View itemLine;
    private View reportTxt;
    private View itemLine2;

    /**
     * Index into the reasons array built in report. It is a field, so reopening the report dialog
     * in the same screen starts at the last choice.
     */
    private int reasonIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be looked up before the extras are handled, because the visibility
        // changes below use them.
        initViews();
        int type = getIntent().getIntExtra("type", -1);
        position = getIntent().getIntExtra("position", -1);
        contentMsg = getIntent().getStringExtra("contentMsg");
        toChatUid = getIntent().getStringExtra("toChatUid");
        String canReport = getIntent().getStringExtra("canReport");
        // Only the value "2" hides the report row and its divider; any other value, or a missing
        // extra, keeps them.
        if ("2".equals(canReport)) {
            reportTxt.setVisibility(View.GONE);
            itemLine2.setVisibility(View.GONE);
        }
        // Type 1 keeps every row, and type 2 hides the copy row. Any other value closes the screen
        // at once, including the -1 default when the extra is missing.
        switch (type) {
            case 1:
                break;
            case 2:
                contentType = "2";
                copyTxt.setVisibility(View.GONE);
                itemLine.setVisibility(View.GONE);
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected View createContentView(View view) {
        // inflated in this screen's context, where the rows' android:onClick finds copy, delete and report
        view = getLayoutInflater().inflate(R.layout.activity_context_menu_for_chat, null);
        return super.createContentView(view);
    }

    private void initViews() {
        copyTxt = this.findViewById(R.id.copyTxt);
        itemLine = findViewById(R.id.itemLine);
        reportTxt = this.findViewById(R.id.reportTxt);
        itemLine2 = findViewById(R.id.itemLine2);
    }

    /**
     * Only result code 1 and the position go back; the caller does the copying, as contentMsg is
     * not used here.
     */
    public void copy(View view) {
        setResult(1, new Intent().putExtra("position", position));
        finish();
    }

    /**
     * The result is set only from the positive button; cancelling the dialog leaves this menu
     * open.
     */
    public void delete(View view) {
        ConfirmDialog mConfirmDialog = new ConfirmDialog(this, "真的要删除这条消息吗？", MiscUtils.getStringResource(R.string.btn_ok),
                MiscUtils.getStringResource(R.string.btn_cancle), MiscUtils.getStringResource(R.string.dialog_title_27), true);

        mConfirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithDelete();
            }

        });
        mConfirmDialog.show();

    }

    public void report(View view) {

        // The wheel adapter is built from this same array, so a wheel position is also an index
        // into it when the reason is sent.
        final String[] reasons = new String[] {
            MiscUtils.getStringResource(R.string.topic_delete_reason_4),
            MiscUtils.getStringResource(R.string.topic_delete_reason_3),
            MiscUtils.getStringResource(R.string.topic_delete_reason_2),
            MiscUtils.getStringResource(R.string.topic_delete_reason_5),
            MiscUtils.getStringResource(R.string.topic_delete_reason_7)
        };
        View contentView = MiscUtils.inflateView(R.layout.chat_menu_report);
        final CustomViewDialog mConfirmDialog = new CustomViewDialog(this, contentView,
                MiscUtils.getStringResource(R.string.btn_ok), MiscUtils.getStringResource(R.string.btn_cancle),
                MiscUtils.getStringResource(R.string.dialog_title_27), true);
        final RollingWheelView mPickerView = (RollingWheelView) contentView.findViewById(R.id.rollingPicker);
        mPickerView.setOnChangingListener(new RollingWheelView.OnChangingListener() {
            @Override
            public void onChanged(RollingWheelView wheel, int oldValue, int newValue) {
                reasonIndex = newValue;
            }
        });
        mPickerView.setCyclic(false);
        mPickerView.setViewAdapter(new ArrayWheelAdapter(this, reasons));
        mPickerView.setCurrentItem(reasonIndex);
        mConfirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // sendReport is asynchronous, so the screen closes without waiting, and the
                // callbacks may run after finish.
                sendReport(reasons[reasonIndex], toChatUid, contentMsg);
                finish();
            }

        });
        mConfirmDialog.show();

    }

    /**
     * Posts the reported uid, message text, reason and contentType to the "user@im" service's
     * "report" action. A failure is only logged: the server's message if there is one, otherwise a
     * fixed fallback string. A success records a tracking event and logs a confirmation string.
     */
    private void sendReport(final String reason, String toUid, String content) {

        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

        list.add(new BasicNameValuePair("reportUid", toUid));
        list.add(new BasicNameValuePair("content", content));
        list.add(new BasicNameValuePair("reason", reason));
        list.add(new BasicNameValuePair("contentType", contentType));

        ApiClient.getInstance().requestAsync("user@im", "report", list, new NetConfig.JsonCallback() {

            @Override
            public void onError(JSONObject json, ErrorInfo error) {
                if (error != null && StringUtils.isNotEmpty(error.message)) {
                    MiscUtils.logMessage(error.message);
                } else {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.report_message_fail));
                }

            }

            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
                // The event is keyed by the context's simple class name plus the report event key.
                PageTracker.getInstance().trackEvent(new String[] {
                    ChatMsgMenuAct.this.getContext().getClass().getSimpleName() ,PageTracker.TrackEvent.Message_ConversionPage_Report.toKey() });
                MiscUtils.logMessage(MiscUtils.getStringResource(R.string.other_1035));
            }

        });
    }

    private void finishWithDelete() {
        setResult(2, new Intent().putExtra("position", position));
        finish();
    }
    /**
     * Touches not consumed by the menu rows land here. They close the screen with no result, and
     * returning true consumes them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
