/*
 * Handles the ad response for a TopicItemViewProvider row. On success it shows the row's ad views,
 * re-parses the response with fastjson and takes the first entry of "list". It loads that entry's
 * picPath at screen width through the provider's imageLoader and makes the container open linkUrl
 * in the web screen. On error it hides the container.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.lang.reflect.InvocationTargetException;

import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;

import org.json.JSONException;
import org.json.JSONObject;

class TopicAdLoadCallback implements NetConfig.JsonCallback {
	/**
	 * Both fields must be set before the response arrives; onSuccess and onError dereference them
	 * directly.
	 */
	TopicItemViewProvider.TopicViewHolder holder;
	TopicItemViewProvider provider;

	@Override
	public void onSuccess(JSONObject obj) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
		holder.adContainer.setVisibility(View.VISIBLE);
		holder.adImage.setVisibility(View.VISIBLE);
		// The org.json object is turned into a string and parsed again so fastjson can read the
		// list.
		String jsonOb = obj.toString();
		com.alibaba.fastjson.JSONObject json = JSON.parseObject(jsonOb);
		JSONArray array = json.getJSONArray("list");
		// Only the first entry is used. With an empty list the container stays visible with
		// whatever image it had.
		if (array.size() >= 1) {
			com.alibaba.fastjson.JSONObject ojson = array.getJSONObject(0);
			String url = ojson.getString("picPath");
			// Declared final so the click listener keeps this response's link.
			final String linkUrl = ojson.getString("linkUrl");

			//按屏宽计算广告图尺寸，高宽比 88:592
			int width = MiscUtils.getScreenWidth();
			int higth = width * 88 / 592;
			url = LinkBuilder.buildPageLink(url, width, higth);
			provider.imageLoader.displayImage(url, holder.adImage, IconEffect.IndexAdvertIconEffect);
			holder.adContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("tag_url", linkUrl);
					MiscUtils.startNewTask(intent);
				}
			});
		}
	}

	@Override
	public void onError(JSONObject obj, ErrorInfo error) {
		// Only the container is hidden; adImage keeps its visibility.
		holder.adContainer.setVisibility(View.GONE);
	}
}
