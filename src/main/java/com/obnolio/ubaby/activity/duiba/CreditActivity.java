/*
 * Web screen titled 积分商城 until the page reports its own title; it loads the intent's url with
 * JavaScript on, keeps link navigation inside the WebView, and lets the back key step through web
 * history first.
 */
package com.obnolio.ubaby.activity.duiba;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

/**
 * 兑吧积分商城：在页内打开 intent 的 "url"，页面内的跳转留在本页
 */
public class CreditActivity extends Main {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "积分商城");
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps links from leaving for an outside
                // browser.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // An empty page title keeps the previous one.
                if (!TextUtils.isEmpty(title)) {
                    setTitleText(title);
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without a url the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history; only with none left does the activity handle the key
        // itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
