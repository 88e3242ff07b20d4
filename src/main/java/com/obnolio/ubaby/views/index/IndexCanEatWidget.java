/*
 * Shows a home-page card with a question built around a food word fetched from the server, and
 * opens the app's web page for food lookups from either of its two links. refresh asks for the
 * word until one request has succeeded. Success and failure both end in updateHint, with a fixed
 * fallback word used on failure or on an empty word.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Index page "Can I eat this?" widget.
 */
public class IndexCanEatWidget extends LinearLayout {

    private TextView moreView;
    private TextView hotSearchView;

    private List<BasicNameValuePair> params;
    private String hotWord;
    private String hintText = "";

    /**
     * Set only after a successful non-null reply, so refresh keeps asking after failures but stops
     * once a server word is shown.
     */
    private boolean loaded = false;

    public IndexCanEatWidget(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.index_can_eat_widget, this, true);
        setPadding(0, 10, 0, 0);
        initViews();
        bindListeners();
    }

    private void initViews() {
        moreView = (TextView) findViewById(R.id.tv_caneat_check_more);
        hotSearchView = (TextView) findViewById(R.id.tv_hot_search);
    }

    private void bindListeners() {
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_ProhibitedFoods_More.toKey()});
                Intent intent = new Intent();
                intent.setClass(getContext(), PubWebActivity.class);
                intent.putExtra("com.obnolio.ubaby.action.from_type", "CanEat");
                // Started from the widget's own context, while the search link below uses the
                // application context through MiscUtils.startNewTask.
                getContext().startActivity(intent);
            }
        });
        hotSearchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_ProhibitedFoods_Search.toKey()});
                Intent intent = new Intent();
                intent.setClass(ApplicationManager.getContext(), PubWebActivity.class);
                intent.putExtra("com.obnolio.ubaby.action.from_type", "CanEat");
                // Passes the current word so the web page can open on that search; it is null if
                // no reply or fallback has set it yet.
                intent.putExtra("com.obnolio.ubaby.action.from_search_hot", hotWord);
                MiscUtils.startNewTask(intent);
            }
        });
    }

    public void refresh() {
        // The request is sent with an empty parameter list.
        params = new ArrayList<>();
        if (!loaded) {
            requestHotWord();
        }
    }

    private void requestHotWord() {
        ApiClient.getInstance().requestAsync("user@ubabyFood", "hotWord", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException,
                    IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (jsonObject != null) {
                    parseHotWord(jsonObject);
                    updateHint();
                    loaded = true;
                }
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
                // On failure the fixed fallback word is shown but loaded stays false, so the next
                // refresh asks again.
                hotWord = "螃蟹";
                updateHint();
            }

        });
    }

    private void parseHotWord(JSONObject jsonObject) {
        try {
            this.hotWord = jsonObject.getString("word");
            // An empty word falls back to the same fixed word; a missing key is caught and keeps
            // the previous word.
            if (TextUtils.isEmpty(this.hotWord)) {
                this.hotWord = "螃蟹";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateHint() {
        // Appends a fixed question suffix to the word and shows it on the search link.
        hintText = this.hotWord + "到底能不能吃？";
        hotSearchView.setText(hintText);
    }

}
