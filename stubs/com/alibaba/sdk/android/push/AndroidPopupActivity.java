/*
 * Stand-in for Alibaba Cloud push's AndroidPopupActivity (the push SDK is not on Maven Central):
 * the screen a tapped push notification opens hands its intent to onMessage.
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onMessage(getIntent());
	}

	public abstract void onMessage(Intent intent);

	protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extras);
}
