/*
 * Pays an existing order through the Alipay SDK, then opens a result page. initViews reads the
 * order id, pay type and platform from the launching intent. requestPayParams then asks the server
 * for the pay parameters and a notify URL, and its success callback calls startPay. startPay runs
 * the blocking PayTask.pay call on a new thread and posts the result string to payHandler. On the
 * main thread, payHandler either opens PubWebActivity or fetches the order, and then finishes the
 * activity. Tapping the pay layout calls startPay again with whatever parameters are stored.
 */
package com.obnolio.ubaby.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import rx.Subscriber;

import com.alipay.sdk.app.PayTask;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.remote.KnowledgeService;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类介绍 : 支付界面
 */
public class OrderPayActivity extends Main implements View.OnClickListener {
    /**
     * 请求参数
     */
    private List<BasicNameValuePair> requestParams;
    private WebView webView;
    /**
     * Set only by the getAppPayParam success callback and null until then; startPay hands PayTask
     * whatever value it holds at that moment.
     */
    private String payParams;
    private String notifyUrl;
    private String payPlatform;
    /**
     * Order id from the "traceid" extra, with 0L passed as the fallback to parseLongOr; it is sent
     * as order_id and appended to notifyUrl.
     */
    private Long traceId;
    private String payType;
    private RelativeLayout payLayout;
    private ImageView aliPayImage;
    private ImageView weChatImage;

    /**
     * Status codes compared with PayResult.getResultStatus(); the handler tests only
     * resultCancelled.
     */
    public final String resultSuccess = "9000";
    public final String resultFailure = "4000";
    public final String resultCancelled = "6001";

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs on the
     * main looper even though payThread sends the message.
     */
    Handler payHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj carries the raw string from PayTask.pay; PayResult pulls resultStatus out of
            // it.
            PayResult payResult = new PayResult(String.valueOf(msg.obj));
            String resultStatus = payResult.getResultStatus();
            // With a platform given, a cancel (6001) skips the result page and queries the order
            // by traceId instead, and any other status, 4000 included, opens the page. Without a
            // platform, every status opens it.
            if (!TextUtils.isEmpty(payPlatform)) {
                // 只有用户取消(6001)时不跳转到结果页
                if (!TextUtils.equals(resultStatus, resultCancelled)) {
                    // Result code 83 is set for the launching activity before the result page,
                    // which is notifyUrl with order_id already appended, is started.
                    setResult(83);
                    Intent intent = new Intent(getContext(), PubWebActivity.class);
                    intent.putExtra("tag_url", notifyUrl);
                    startActivity(intent);
                } else {
                    MiscUtils.logMessage("支付失败");
                    // fetchOrder is asynchronous and finish runs right after, so this callback can
                    // arrive after the screen is gone; its errors are ignored.
                    KnowledgeService.getInstance().fetchOrder(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Object o) {
                            JSONObject jsonObject = (JSONObject) o;
                            handleResult(jsonObject);
                        }

                        public void handleResult(JSONObject result) {
                        }
                    }, String.valueOf(traceId));
                }
            } else {
                setResult(83);
                Intent intent = new Intent(getContext(), PubWebActivity.class);
                intent.putExtra("tag_url", notifyUrl);
                startActivity(intent);
            }
            // Reached on every branch, so the screen closes once any payment result comes back.
            finish();
            return false;
        }
    });

    public final int addressRequestCode = 17;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderpayactivity);
        initViews();
    }

    public void initViews() {
        Intent intent = getIntent();
        // resumeTimers acts on WebView timers across the whole process, not just this instance;
        // the view is not added to any layout here.
        webView = new WebView(this);
        webView.resumeTimers();
        if (null != intent) {
            traceId = MiscUtils.parseLongOr(intent.getStringExtra("traceid"), 0L);
            payType = intent.getStringExtra("payType");
            payPlatform = intent.getStringExtra("payPlatform");
            intent.getStringExtra("");
        }
        // Must come after the extras are read, because it sends payPlatform, traceId and payType.
        requestPayParams();
        aliPayImage = (ImageView) findViewById(R.id.zhifubao);
        weChatImage = (ImageView) findViewById(R.id.weixin);
        payLayout = (RelativeLayout) findViewById(R.id.relative_pay);
        aliPayImage.setOnClickListener(this);
        weChatImage.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        // WeChat starts selected, and the click cases below keep exactly one of the two images
        // selected.
        weChatImage.setSelected(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.weixin:
                if (aliPayImage.isSelected()) {
                    weChatImage.setSelected(true);
                    aliPayImage.setSelected(false);
                }
                break;
            case R.id.zhifubao:
                if (weChatImage.isSelected()) {
                    weChatImage.setSelected(false);
                    aliPayImage.setSelected(true);
                }
                break;
            // Pays again with the stored payParams, which are still null before getAppPayParam
            // succeeds.
            case R.id.relative_pay:
                startPay();
                break;
        }
    }

    @Override
    public void finish() {
        // Drops the reference to the WebView created in initViews after the normal finish.
        super.finish();
        if (webView != null) {
            webView = null;
        }
    }

    /**
     * 功能：请求支付参数，成功后发起支付
     */
    public void requestPayParams() {
        requestParams = new ArrayList<>();
        // payPlatform is sent only when non-empty, while order_id and payType are always sent;
        // order_id is "0" when no traceid was given.
        if (!TextUtils.isEmpty(payPlatform)) {
            requestParams.add(new BasicNameValuePair("payPlatform", payPlatform));
        }
        requestParams.add(new BasicNameValuePair("order_id", "" + traceId));
        requestParams.add(new BasicNameValuePair("payType", payType));
        ApiClient.getInstance().requestAsync("business@pay", "getAppPayParam", requestParams, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException,
                    SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
                // org.json's getString throws when a key is missing, so a response without any of
                // these three keys stops here before startPay.
                payParams = json.getString("pay_params");
                notifyUrl = json.getString("notify_url");
                // Example with order 42: "/pay/notify" becomes "/pay/notify?order_id=42", and
                // "/pay/notify?s=1" becomes "/pay/notify?s=1&order_id=42".
                if (notifyUrl.contains("?")) {
                    notifyUrl += ("&order_id=" + traceId);
                } else {
                    notifyUrl += ("?order_id=" + traceId);
                }
                // The server's pay_type replaces the value read from the intent.
                payType = json.getString("pay_type");
                // Both null and "" count as empty, and either one closes the screen instead of
                // opening Alipay.
                if (TextUtils.isEmpty(payParams)) {
                    MiscUtils.logMessage("服务器异常～");
                    finish();
                } else {
                    startPay();
                }

            }

            @Override
            public void onError(JSONObject json, ErrorInfo errorInfo) {
                MiscUtils.logMessage("操作失败");
                finish();
            }
        });
    }

    /**
     * 功能：发起支付宝支付
     */
    public void startPay() {
        // PayTask.pay blocks until the Alipay flow returns, so it runs off the main thread, and
        // the result reaches the UI only through payHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask aliPay = new PayTask(OrderPayActivity.this);
                aliPay.getVersion();
                // 调用支付接口，获取支付结果
                String result = String.valueOf(aliPay.pay(payParams, true));
                Message msg = new Message();
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
