/*
 * Stand-in for Alibaba Cloud push's MessageReceiver (the push SDK is not on Maven Central). No
 * push channel delivers to it; a broadcast sent to it with "title" and "content" extras is handed
 * to onMessage.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		onMessage(context, new CPushMessage(intent.getStringExtra("title"), intent.getStringExtra("content")));
	}

	protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

	protected abstract void onMessage(Context context, CPushMessage message);
}
