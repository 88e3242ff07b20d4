/*
 * Screen for exchanging coins (好运币) for points (积分). On create it binds the views, requests the
 * current points info and makes the back button return resultCode. If that load fails,
 * swipe-to-refresh is enabled and calls loadPointsInfo again; a successful load turns it back off.
 * The send button calls exchangePoints, which posts the typed amount and refreshes the labels from
 * the reply. yzPoints and ubabyCoins hold the latest server values, shared by both callbacks and
 * the "all" shortcut.
 */
package com.obnolio.ubaby.activity.duiba;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换
 */
@Deprecated

public class PointShopActivity extends Main implements View.OnClickListener {
    private TextView pointValueText, coinValueText, coinNumText, describeText, sendText;
    private EditText contentEdit;
    /**
     * Null until the first successful response; later replaced by each successful load or
     * exchange.
     */
    private String yzPoints, ubabyCoins;
    SwipeRefreshLayout refreshLayout;
    /**
     * Stays 0 until an exchange succeeds, then becomes 512; both the back listener and backShopBtn
     * return this value to the caller.
     */
    private int resultCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "积分兑换");
        // Must run before loadPointsInfo, because the async callbacks write to the views and
        // refreshLayout that initViews looks up.
        initViews();
        loadPointsInfo();
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(resultCode);
                finish();
            }
        });
    }

    void loadPointsInfo() {
        ApiClient.getInstance().requestAsync("openapi@youzan", "user/pointsInfo", new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject o) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // On success, pull-to-refresh is disabled and its listener removed, so a swipe can
                // only reload after a failed load.
                refreshLayout.setEnabled(false);
                refreshLayout.setOnRefreshListener(null);
                refreshLayout.setRefreshing(false);
                // optString gives an empty string for a missing key, so the labels show an empty
                // value rather than failing.
                yzPoints = o.optString("yz_points");
                ubabyCoins = o.optString("ubaby_coins");
                pointValueText.setText(String.format("我的积分:%s", yzPoints));
                coinValueText.setText(String.format("好运币:%s", ubabyCoins));
                coinNumText.setText(String.format("最多可以兑换%s积分，", ubabyCoins));
                describeText.setText(o.optString("rule"));
            }

            @Override
            public void onError(JSONObject data, ErrorInfo error) {
                MiscUtils.logObjectDetail((Object) "数据加载错误，请下拉刷新！");
                // On failure, the swipe gesture is enabled and wired to call this method again;
                // the spinner is stopped either way.
                refreshLayout.setEnabled(true);
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadPointsInfo();
                    }
                });
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 积分兑换
     */
    private void exchangePoints() {
        Map<String, String> params = new HashMap<String, String>();
        // Sends the input text unchanged; onTextChanged keeps the send button enabled only while
        // this text is not empty.
        params.put("points", contentEdit.getText().toString());
        ApiClient.getInstance().requestAsync("openapi@youzan", "user/pointsExchange", params, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject o) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // The reply carries the new balances, so the labels are refreshed from it without
                // a second load.
                yzPoints = o.optString("yz_points");
                ubabyCoins = o.optString("ubaby_coins");
                pointValueText.setText(String.format("我的积分:%s", yzPoints));
                coinValueText.setText(String.format("好运币:%s", ubabyCoins));
                coinNumText.setText(String.format("最多可以兑换%s积分，", ubabyCoins));
                // Clearing the input also disables the send button through the text watcher.
                contentEdit.setText("");
                MiscUtils.logObjectDetail((Object) "兑换成功！");

                // Tells the caller that at least one exchange succeeded during this visit.
                resultCode = 512;
            }

            @Override
            public void onError(JSONObject data, ErrorInfo error) {
                // A failed exchange is reported only when it has a non-empty message; otherwise
                // nothing is shown.
                if (error != null && !TextUtils.isEmpty(error.message)) {
                    MiscUtils.logObjectDetail(error.message);
                }
            }
        });
    }

    private void initViews() {
        pointValueText = (TextView) findViewById(R.id.pointValueTxt);
        coinValueText = (TextView) findViewById(R.id.coinValueTxt);
        coinNumText = (TextView) findViewById(R.id.coin_num_txt);
        describeText = (TextView) findViewById(R.id.describleTxt);
        contentEdit = (EditText) findViewById(R.id.et_basereply_content);
        sendText = (TextView) findViewById(R.id.tv_basereply_send);
        findViewById(R.id.pointDetailBtn).setOnClickListener(this);
        findViewById(R.id.coin_all_txt).setOnClickListener(this);
        findViewById(R.id.tv_basereply_send).setOnClickListener(this);
        findViewById(R.id.backShopBtn).setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendText.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Configured here, but only made usable by a failed load in loadPointsInfo.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeColors(-12790821);
        // Places the refresh spinner between 35dp and 60dp from the top, converted to pixels.
        refreshLayout.setProgressViewOffset(false, MiscUtils.dpToPx(35.0F), MiscUtils.dpToPx(60.0F));

        // 避免输入框默认获得焦点
        pointValueText.requestFocus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.coin_all_txt:
            // Fills the input with the whole coin balance from the last response.
            contentEdit.setText(ubabyCoins);
            break;
        case R.id.tv_basereply_send:
            exchangePoints();
            break;
        case R.id.backShopBtn:
            // Returns the same result as the title-bar back action.
            setResult(resultCode);
            finish();
        default:
            break;
        }
    }
}
