/*
 * Shows a banner row for a topic, but only when TopicBean.isTop is set. In that case it requests
 * the ad list for the topic's group and shows the first ad scaled to screen width. A tap opens the
 * ad's deeplink through AdLauncher, or falls back to the web screen with linkUrl. Each request
 * stores a fresh token in AdHolder.pendingRequest, and a response acts only if that token is still
 * current, so a recycled row ignores answers meant for an earlier bind. imageLoader and adBean are
 * single fields shared by every row this provider binds.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.ad.AdInfo;
import com.obnolio.dayima.v2.ad.AdLauncher;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopAdViewProvider implements ItemProvider {
	/**
	 * Created lazily on the first pinned bind from that row's context, then reused for all rows.
	 */
	private ImageLoader imageLoader;
	/**
	 * Holds the first ad of the latest successful response from any row. Click handlers read it
	 * when tapped, not when they are set.
	 */
	private AdInfo adBean;

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(View view, LayoutInflater inflater, int groupIndex, Object data) {
		if (view == null) {
			ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.group_topic_settop_ad_item, null);
			AdHolder holder = new AdHolder();
			holder.container = (LinearLayout) vg.findViewById(R.id.top_ad);
			holder.adImage = (RecyclingImageView) vg.findViewById(R.id.top_ad_iv);
			vg.setTag(holder);
			view = vg;
		}

		AdHolder adHolder = (AdHolder) view.getTag();
		TopicBean bean = null;
		if (data != null) {
			bean = (TopicBean) data;
		}
		// bindTop dereferences bean, so data is expected to be a TopicBean.
		bindTop(adHolder, bean);
		return view;
	}

	private void bindTop(final AdHolder holder, TopicBean bean) {
		if (bean.isTop) {
			loadAd(holder, bean.groupId, true);
		} else {
			loadAd(holder, bean.groupId, false);
		}
	}

	private void loadAd(final AdHolder holder, String groupId, boolean isTop) {
		// Clearing the token makes any request still running for this view drop its result. Hiding
		// both views stops a recycled row from showing an earlier ad.
		if (!isTop) {
			holder.pendingRequest = null;
			holder.container.setVisibility(View.GONE);
			holder.adImage.setVisibility(View.GONE);
		} else {
			if (imageLoader == null) {
				imageLoader = new ImageLoader(holder.container.getContext());
			}
			String url = "ad@ubabyAD";
			String action = "getAD";
			List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
			values.add(new BasicNameValuePair("adspace", "group_ad"));
			values.add(new BasicNameValuePair("groups", groupId));
			values.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
			// A new token is made per request and compared by identity. For example, a row bound
			// to pinned group A stores t1, then is rebound to group B and stores t2. When A's
			// answer arrives it finds t2 instead of t1 and returns.
			final Object token = new Object();
			holder.pendingRequest = token;

			ApiClient.getInstance().requestAsync(url, action, values, new NetConfig.JsonCallback() {
				@Override
				public void onSuccess(JSONObject obj) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
					if (holder.pendingRequest != token) {
						return;
					}
					// The views are shown before parsing. If "list" is missing or empty, the
					// container stays visible with no new image or listener.
					holder.container.setVisibility(View.VISIBLE);
					holder.adImage.setVisibility(View.VISIBLE);
					JSONArray json = obj.optJSONArray("list");
					List<AdInfo> list = parseAdList(json);
					if (list != null && !list.isEmpty()) {
						adBean = list.get(0);
						String url = adBean.picPath;
						int width = MiscUtils.getScreenWidth();
						// Integer division gives a 88:592 banner. For example, a width of 1080
						// gives 95040 / 592 = 160 after truncation.
						int higth = width * 88 / 592;
						url = LinkBuilder.buildPageLink(url, width, higth);
						imageLoader.displayImage(url, holder.adImage, IconEffect.IndexAdvertIconEffect);
						holder.container.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The deeplink is tried only when one is present. If there is
								// none, or handleAdInfoClick returns false, the web screen opens
								// linkUrl.
								boolean adApiFlag = false;
								if (!TextUtils.isEmpty(adBean.deeplink)) {
									adApiFlag = AdLauncher.handleAdInfoClick(adBean, v.getContext());
								}
								if (!adApiFlag) {
									Intent intent = new Intent();
									intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.putExtra("tag_url", adBean.linkUrl);
									MiscUtils.startNewTask(intent);
								}
							}
						});
					}
				}

				@Override
				public void onError(JSONObject obj, ErrorInfo error) {
					if (holder.pendingRequest != token) {
						return;
					}
					holder.container.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Returns null for a null array; otherwise one AdInfo per element, in order. id, title and
	 * linkUrl are read with getString, so one element missing any of them throws and aborts the
	 * whole parse.
	 */
	public List<AdInfo> parseAdList(JSONArray array) throws JSONException {
		List<AdInfo> list = null;
		if (array != null) {
			list = new ArrayList<AdInfo>();
			int count = array.length();
			System.currentTimeMillis();
			for (int i = 0; i < count; i++) {
				JSONObject jso = array.getJSONObject(i);
				AdInfo item = new AdInfo();
				item.id = jso.getString("id");
				if (jso.has("picPath")) {
					item.picPath = jso.getString("picPath");
				}
				item.id = jso.getString("id");
				item.description = jso.getString("title");
				item.linkUrl = jso.getString("linkUrl");
				item.title = jso.getString("linkUrl");
				// optString gives "" for a missing key, and the fallback then stores the optInt
				// default. For example, an absent isManyTimes becomes "1".
				item.isManyTimes = jso.optString("isManyTimes");
				if (TextUtils.isEmpty(item.isManyTimes)) {
					item.isManyTimes = String.valueOf(jso.optInt("isManyTimes", 1));
				}
				item.adType = jso.optString("saleType");
				item.uniqueKey = jso.optString("thirdAdId");
				// Each tracker list is created only when its key is present; otherwise that field
				// is left unset.
				if (jso.has("click_trackers")) {
					JSONArray clickTrackers = jso.getJSONArray("click_trackers");
					int num = clickTrackers.length();
					item.clickTrackers = new ArrayList<String>();
					for (int j = 0; j < num; j++) {
						item.clickTrackers.add(String.valueOf(clickTrackers.get(j)));
					}
				}

				if (jso.has("imp_trackers")) {
					JSONArray showTrackers = jso.getJSONArray("imp_trackers");
					int num = showTrackers.length();
					item.showTrackers = new ArrayList<String>();
					for (int j = 0; j < num; j++) {
						item.showTrackers.add(String.valueOf(showTrackers.get(j)));
					}
				}
				if (jso.has("monitorLink")) {
					item.imageUrl = jso.getString("monitorLink");
				}
				// Deeplink fields are read only when deeplinkObj has deeplinkurl. In that case a
				// non-empty clkurl replaces linkUrl, so the web fallback opens clkurl.
				JSONObject deeplinkObject = jso.optJSONObject("deeplinkObj");
				if (deeplinkObject != null && deeplinkObject.has("deeplinkurl")) {
					item.deeplink = deeplinkObject.optString("deeplinkurl");
					item.dpAdType = deeplinkObject.optInt("adtype");
					item.packageName = deeplinkObject.optString("packagename");
					if (deeplinkObject.has("dptrackers")) {
						JSONArray dpTrackers = deeplinkObject.optJSONArray("dptrackers");
						int num = dpTrackers.length();
						item.dpTrackers = new ArrayList<>();
						for (int j = 0; j < num; j++) {
							item.dpTrackers.add(String.valueOf(dpTrackers.opt(j)));
						}
					}
					if (!TextUtils.isEmpty(deeplinkObject.optString("clkurl"))) {
						item.linkUrl = deeplinkObject.optString("clkurl");
					}
				}
				list.add(item);
			}
		}
		return list;
	}

	private class AdHolder {
		LinearLayout container;
		RecyclingImageView adImage;
		/**
		 * Token of the latest request for this view; null once the row is bound as not pinned.
		 */
		Object pendingRequest;
	}
}
