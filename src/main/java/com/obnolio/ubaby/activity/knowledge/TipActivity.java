/*
 * Shows one knowledge tip, chosen by the "tip_id" extra and read from TipRepository, and lets the
 * user mark it as a favorite or share it. onCreate loads the tip and starts a background find_tips
 * request that stores a share link on the Tip object. It then hands the tip to showTip, which
 * fills the title and content views and wires the collect and share buttons. A favorite toggle
 * goes to the server first; the local repository, the Tip flag and the button change only when the
 * server confirms. Sharing draws rootLayout into an image on a pool thread, then builds a
 * ShareIntent on the UI thread, and Weibo results come back through onActivityResult and
 * onNewIntent.
 */
package com.obnolio.ubaby.activity.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.share.ShareHelper;
import com.obnolio.controller.weibo.WeiboSsoHelper;
import com.obnolio.dayima.v2.activity.menu.ShareIntent;
import com.obnolio.dayima.v2.share.WeiboShareHelper;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.background.ThreadManager;
import com.obnolio.ubaby.logic.tip.TipRepository;
import com.obnolio.ubaby.model.tips.Tip;

import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @see 类描述: 小知识页面显示
 * 
 *
 */
public class TipActivity extends Main implements
		IWeiboHandler.Response {
	/**
	 * Kept for WeiboSsoHelper.getInstance in onActivityResult; it is this activity itself.
	 */
	private Context context;
	private LinearLayout rootLayout;
	private TextView titleView;
	private TextView contentView;
	/**
	 * Set in showTip from the loaded tip and read by sendShare; stays 0 when no tip was found.
	 */
	private long tipId;// tip的ID

	TipRepository tipLogic;
	/**
	 * Filled in showTip and used as the share content and the Weibo title text; empty until a tip
	 * is shown.
	 */
	private String title = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, MiscUtils.getStringResource(R.string.setubaby_71));
		context = this;
		Intent intent = getIntent();
		titleView = (TextView) this.findViewById(R.id.tip_1_title);
		contentView = (TextView) this.findViewById(R.id.tip_1_content);
		// The id arrives as a decimal string, not an int extra; TipsListActivity puts tip.getId()
		// + "". Integer.parseInt throws NumberFormatException if the extra is missing or not
		// numeric.
		String tipId = intent.getStringExtra("tip_id");
		rootLayout = (LinearLayout) this.findViewById(R.id.tip_1);

		tipLogic = new TipRepository();
		// Null when the repository has no such tip; showTip then only logs a message and leaves
		// the buttons without listeners.
		final Tip tip = tipLogic.getTip(Integer.parseInt(tipId));
		if (tip != null) {
		
		// 加载链接
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", tip.getId() + ""));
		// Asynchronous: tip.link is written whenever the response arrives, so a share tapped
		// before then takes the fetch branch of shareTip. Failures are ignored here.
		ApiClient.getInstance().requestAsync("wiki@knowledge", "find_tips",
				params, new JsonCallback() {
					@Override
					public void onSuccess(JSONObject obj)
							throws JSONException, SecurityException,
							IllegalArgumentException, NoSuchMethodException,
							InstantiationException, IllegalAccessException,
							InvocationTargetException {
						JSONArray datas = obj.getJSONArray("data");
						if (datas.length() > 0) {
							JSONObject data = datas.getJSONObject(0);
							// Only the first element of "data" is used; an empty array leaves
							// tip.link unchanged.
							tip.link = data.getString("share_url");
						}
					}

					@Override
					public void onError(JSONObject obj, ErrorInfo error) {

					}
				});
		
		}
		// Runs right after the request is queued, without waiting for it, so the screen fills at
		// once.
		showTip(tip);
	}

	private void showTip(final Tip tip) {
		if (tip != null) {
			// The background shows the current state: the cancel selector when favorited, the
			// collect selector otherwise.
			final ImageView collectView = (ImageView) this.findViewById(R.id.collect);
			if (tip.isFavorite) {// 如果已收藏
				collectView.setBackgroundResource(R.drawable.home_collect_cancel_btn_selector);
			} else {
				collectView.setBackgroundResource(R.drawable.home_collection_btn_selector);
			}
			tipId = tip.getId();
			collectView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stays disabled until the request finishes (both callbacks re-enable it), so
					// repeated taps cannot send overlapping fav requests.
					collectView.setClickable(false);
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					// isfav "0" removes the favorite and "1" adds it; the same id is sent in both
					// cases.
					if (tip.isFavorite) {// 如果已经收藏，点击则向服务器发送请求，取消收藏
						params.add(new BasicNameValuePair("isfav", "0"));
						params.add(new BasicNameValuePair("id", tip.getId()+""));
						ApiClient.getInstance().requestAsync("wiki@knowledge",
								"fav", params, new JsonCallback() {
									@Override
									public void onSuccess(JSONObject obj)
											throws JSONException,
											SecurityException,
											IllegalArgumentException,
											NoSuchMethodException,
											InstantiationException,
											IllegalAccessException,
											InvocationTargetException {
										// The local store, the in-memory flag and the icon change
										// only after the server confirms, which keeps all three in
										// step with it.
										TipRepository.updateFavorite(tip.getId()+"","0");
										MiscUtils.logObjectDetail("取消收藏成功！");
										tip.isFavorite  = false;
										collectView.setClickable(true);
										collectView.setBackgroundResource(R.drawable.home_collection_btn_selector);
									}
									@Override
									public void onError(JSONObject obj,
											ErrorInfo error) {
										// On failure only the clickable state changes, so
										// tip.isFavorite still matches the icon shown.
										MiscUtils.logObjectDetail("网络错误，取消收藏失败！");
										collectView.setClickable(true);
									}
								});

					} else {
						params.add(new BasicNameValuePair("isfav", "1"));
						params.add(new BasicNameValuePair("id", tip.getId()+""));
						ApiClient.getInstance().requestAsync("wiki@knowledge",
								"fav", params, new JsonCallback() {

									@Override
									public void onSuccess(JSONObject obj)
											throws JSONException,
											SecurityException,
											IllegalArgumentException,
											NoSuchMethodException,
											InstantiationException,
											IllegalAccessException,
											InvocationTargetException {
										TipRepository.updateFavorite(tip.getId()+"","1");
										MiscUtils.logObjectDetail("收藏成功！");
										tip.isFavorite  = true;
										collectView.setClickable(true);
										collectView.setBackgroundResource(R.drawable.home_collect_cancel_btn_selector);
									}

									@Override
									public void onError(JSONObject obj,
											ErrorInfo error) {
										MiscUtils.logObjectDetail("网络错误，收藏失败！");
										collectView.setClickable(true);
									}
								});
					}
				}
			});

			title = tip.getTitle();
			titleView.setText(title);
			contentView.setText(tip.getTextContent());
			findViewById(R.id.shareBtn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// RepeatClickGuard drops rapid double taps, so one press starts one
							// share.
							if (!RepeatClickGuard.isRepeatClick())
								shareTip(tip);
						}
					});
		} else {
			MiscUtils.logObjectDetail("咦,小知识不见了,逛逛其他的吧!");
		}
	}

	/**
	 * 分享小知识
	 * @param tip
	 */
	private void shareTip(final Tip tip) {
		// With no link yet, this tap only fetches it and stores link_url in tip.link. Nothing is
		// shared, and a later tap takes the else branch. A network error with no response body
		// shows the network_1 message.
		if (TextUtils.isEmpty(tip.link)) {
			// 加载链接
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", tip.getId() + ""));
			ApiClient.getInstance().requestAsync("wiki@knowledge", "find_tips",
					params, new JsonCallback() {
						@Override
						public void onSuccess(JSONObject obj)
								throws JSONException, SecurityException,
								IllegalArgumentException, NoSuchMethodException,
								InstantiationException, IllegalAccessException,
								InvocationTargetException {
							JSONArray datas = obj.getJSONArray("data");
							if (datas.length() > 0) {
								JSONObject data = datas.getJSONObject(0);
								tip.link = data.getString("link_url");
							}
						}

						@Override
						public void onError(JSONObject obj, ErrorInfo error) {
							if (obj == null) {
								MiscUtils.logResource(R.string.network_1);
							}
						}
					});
		}else{
			//创建图片
			ThreadManager.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					final String imagePath = ShareHelper.composeShareImage(rootLayout, TipActivity.this);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sendShare(title,imagePath,tip);
						}
					});
				}
			});
		}
	}
	
	/**
	 * Fills a ShareIntent and launches it with request code 0. The generic fields get the
	 * truncated title and the share URL; the Wb fields get the formatted Weibo text, the same URL
	 * and the rendered image.
	 */
	private void sendShare(String title, String imgPath, Tip tip){
		ShareIntent shareIt = new ShareIntent(TipActivity.this);
		String url = "http://www.tips.example/ubaby/link_tips_ubaby?id=";
		if (isTestEnv) {//测试环境
			url = "http://test.tips.example/ubaby/link_tips_ubaby?id=";
		}
		try {
			url += URLEncoder.encode(MiscUtils.encryptDes(tipId+""),"utf-8");
		} catch (Exception e) {}
		// Falls back to a fixed app address when no link has been loaded.
		String shareUrl = TextUtils.isEmpty(tip.link) ? "http://app.example" : tip.link;
		shareIt.setImgPath("");
		shareIt.setContent(StringUtils.truncate(title, 100));
		shareIt.setAddNumFlag("isAddNum");
		shareIt.setShareTitle("好孕妈");
		shareIt.setShareUrl(shareUrl);
		// share_content_tip is a format string, and the full title fills its placeholder.
		shareIt.setWbTitle(String.format(MiscUtils.getStringResource(R.string.share_content_tip), title));
		shareIt.setWbUrl(shareUrl);
		shareIt.setWbImgPath(imgPath);
		launchActivity(shareIt, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the Weibo SSO login can complete when its authorization screen returns a
		// result.
		WeiboSsoHelper.getInstance(this.context).onActivityResult(requestCode,
				resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent; handleResponse then reads the Weibo
		// share result from it and reports back through onResponse.
		setIntent(intent);
		WeiboShareHelper.handleResponse(intent, this);
	}

	@Override
	public void finish() {
		// Releases the shared SSO helper before the activity closes.
		WeiboSsoHelper.release();
		super.finish();
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		switch (baseResponse.errCode) {
		default:
		}
	}
}
