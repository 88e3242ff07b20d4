/*
 * Clickable text span that, when tapped, starts a web page activity by implicit intent action,
 * passing the stored URL under TAG_URL with fixed banner and source extras.
 */
package com.obnolio.dayima.v2.activity.topic.logic;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obnolio.libcore.util.Misc;

/**
 * 自定义点击
 *
 */
public class MyURLSpan extends ClickableSpan {
public static final String TAG_URL = "tag_url";
private String mUrl;

MyURLSpan(String url, Context context) {
    mUrl = url;
}

@Override
public void onClick(View widget) {
    Intent intent = new Intent();
    intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("banner_id", "-1");
    // The link travels only in this extra, so the receiving activity must read it under the same
    // TAG_URL key.
    intent.putExtra(TAG_URL, mUrl);
    intent.putExtra("com.obnolio.dayima.action.from_type", "");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Misc.startActivity(intent);
}
}
