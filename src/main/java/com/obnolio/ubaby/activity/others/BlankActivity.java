/*
 * Acts as an invisible relay between a calling screen and RecordFeedBackActivity. onCreate reads
 * the date extras and starts a background task that calls the getfeedback API through
 * requestFeedback, then blocks the main thread for about four seconds while it polls requestDone.
 * The two threads share only the requestDone and feedBackResult fields; the task's own return
 * value is ignored. With a non-empty result the activity opens RecordFeedBackActivity, returns
 * result code 120 with the dateline, and finishes; otherwise it cancels the task and finishes.
 */
package com.obnolio.ubaby.activity.others;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obnolio.async.SimpleTask;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.calendar.RecordFeedBackActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.service.lisa.UbabyLisaLocal;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BlankActivity extends Main{
	
	/**
	 * Set by the background thread only when the request threw no exception, so a thrown request
	 * always ends in the timeout branch of onCreate.
	 */
	private boolean requestDone = false;//请求是否完成
	/**
	 * Stays null when errno is non-zero or datalist is empty, which onCreate handles the same way
	 * as a timeout.
	 */
	private String feedBackResult = null;//请求返回的结果
	private long feedBackDateline;//反馈请求时间戳
	private long feedBackStartTime;
	/**
	 * Sent as the userType parameter; the value "baby" also forces module 3 in requestFeedback.
	 */
	private String userType = "user";
	private String babyId = null;
	private String reserved = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent toCalendar = getIntent();
        if(toCalendar == null){
            finish();
            return;
        }
        // A non-empty resetModel extra takes precedence: the notice dialog is shown and onCreate
        // returns without checking the network, starting the request or finishing the activity.
        if (!TextUtils.isEmpty(toCalendar.getStringExtra("resetModel"))) {
            View dialogView = MiscUtils.inflateView(R.layout.calendar_event_today_remind);
            TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
            TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
            TextView content1 = (TextView) dialogView.findViewById(R.id.content1);
            TextView content2 = (TextView) dialogView.findViewById(R.id.content2);
            // 处理为无布局效果
            title1.setVisibility(View.GONE);
            content1.setText("检测到系统数据存在异常，请重新选择模式");
            title2.setText("");
            content2.setVisibility(View.GONE);
            final HtmlDialog dialog = new HtmlDialog(getActivityContext(), dialogView,"温馨提示",
                    "确认");
            dialog.setPositiveListener(new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    dialog.dismiss();
                    UbabyLisaLocal.resetMode(BlankActivity.this);
                }

            });
            dialog.setTitleVisible(false);
            dialog.setTopLayoutVisible(true);
            dialog.show();
            return;
        }
        // Without an active network the activity finishes at once instead of waiting out the
        // timeout.
        if(!NetworkUtils.isActiveNetworkAvailable()){
            finish();
            return;
        }
        String type = toCalendar.getStringExtra("userType");
        if (!TextUtils.isEmpty(type)) {
            userType = type;
        }
        String id = toCalendar.getStringExtra("babyId");
        if (!TextUtils.isEmpty(id)) {
            babyId = id;
        }
        feedBackDateline = MiscUtils.parseLongOr(toCalendar.getStringExtra("feed_back_dateline"),0L);
        feedBackStartTime = MiscUtils.parseLongOr(toCalendar.getStringExtra("feed_back_starttime"), 0L);
        
        // onCreate waits on requestDone rather than on the task's callbacks, so the next screen is
        // chosen before onCreate returns.
        SimpleTask<Integer> feedbackTask = createFeedbackTask();
        feedbackTask.start();
        boolean timeout = false;
        int timeoutCount = 0;
        // 最多等待约4秒请求完成
        while (!requestDone) {
            // 400 passes of 10 ms give roughly 4 seconds. The counter is incremented before the
            // sleep, so an interrupted sleep still uses up a pass.
            if (timeoutCount++ < 400) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    continue;
                }
            } else {
                timeout = true;
                break;
            }
        }

        // 超时,或者没数据, 则取消请求并关闭页面.
        if (timeout || TextUtils.isEmpty(feedBackResult)) {
            feedbackTask.cancelTask(true);
            finish();
        } else {
            Intent toFeedBack = null;
            toFeedBack = new Intent(this, RecordFeedBackActivity.class);
            toFeedBack.putExtra("feed_back_dateline", String.valueOf(feedBackDateline));
            toFeedBack.putExtra("result_data", feedBackResult);
            startActivity(toFeedBack);
            Intent result = new Intent();
            result.putExtra("dateline", String.valueOf(feedBackDateline));
            setResult(120, result);
            finish();
        }
        
    }
    
    
    /**
     * The task's result of 0 and its empty callbacks carry nothing; onCreate reads the shared
     * fields instead.
     */
    private SimpleTask<Integer> createFeedbackTask(){
        return new SimpleTask<Integer>() {
            @Override
            protected Integer runInBackground() {
                return doRequest();
            }

            protected Integer doRequest() {
                requestFeedback(feedBackDateline, feedBackStartTime);
                return 0;
            }

            protected void handleResult(Integer o) {

            }

            @Override
            protected void onPostExecute(final Integer pResult) {
                handleResult(pResult);
            }

            @Override
            protected void onCancelled() {

            }
        };
    }

    /**
     * Builds the getfeedback parameters and calls the API synchronously on the calling thread.
     * module is 3 for baby users; otherwise it comes from the stored ubaby_info_mode, where empty
     * or "huaiyun" gives 2, "chanhou" gives 3, and any other value gives 1. Returns false only
     * when an exception is thrown.
     */
    private boolean requestFeedback(long dateline, long startTime) {

        boolean result = false;
        // 接口的对接
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("dateline", MiscUtils.toStringSafe(dateline)));
        if (TextUtils.equals("baby", userType)) {
            params.add(new BasicNameValuePair("module", "3"));
        } else {
            String model = PrefsHelper.getString("ubaby_info_mode");
            if (TextUtils.isEmpty(model)) {
                model = "2";
            } else {
                if ("chanhou".equals(model)) {
                    model = "3";
                } else if ("huaiyun".equals(model)) {
                    model = "2";
                } else {
                    model = "1";
                }
            }
            params.add(new BasicNameValuePair("module", model));
        }
        params.add(new BasicNameValuePair("userType", userType));
        if (!TextUtils.isEmpty(babyId)) {
            params.add(new BasicNameValuePair("babyId", babyId));
        }

        params.add(new BasicNameValuePair("days", MiscUtils.toStringSafe(CalendarLogic20.daysBetween(startTime,dateline))));
        try {
            JSONObject jsonReturn = ApiClient.getInstance().requestSync("user@entries", "getfeedback", params);
            if (jsonReturn != null && jsonReturn.getInt("errno") == 0) {
                JSONArray data = jsonReturn.getJSONArray("datalist");
                if (data != null && data.length() > 0) {
                    // 通知中心
                    TipLogic.getInstance().saveTips(data);
                    feedBackResult = data.toString();
                }
            }
        } catch (Exception ex) {
            return result;
        }
        // Also reached for a non-zero errno or an empty list, so onCreate stops waiting early and
        // then finds feedBackResult empty.
        requestDone = true;

        return true;
    }
}
