/*
 * A clickable span that holds one URL. A tap starts the activity matching the intent action,
 * passing the URL as tag_url, banner_id -1 and an empty from_type, in a new task.
 */
package com.obnolio.dayima.v2.activity.topic.logic;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obnolio.libcore.util.MiscUtils;

public class WebLinkSpan extends ClickableSpan {
	private String url = null;

	WebLinkSpan(String url, Context context) {
		this.url = url;
	}
	@Override
	public void onClick(View widget) {
		Intent intent = new Intent();
		intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("banner_id", "-1");
		intent.putExtra("tag_url", this.url);
		intent.putExtra("com.obnolio.dayima.action.from_type", "");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MiscUtils.startNewTask(intent);
	}
}
