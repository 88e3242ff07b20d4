/*
 * Shows a scrollable list of tip cards that the launching intent supplies, either as a serialized
 * list in a bundle or as a JSON array string that is parsed into Tip objects. The nested adapter
 * draws each card in one of three modes (a plain card with optional link buttons, a feedback card,
 * or a regular knowledge tip). It wires each card's like, favorite, share and extra-link controls
 * to asynchronous API calls whose callbacks update the Tip, the local store and the row views. The
 * dataLoaded flag, set by JSON parsing, favorites and likes, decides whether the close button
 * returns result code 120 with the dateline. Weibo share and SSO results reach the activity
 * through onNewIntent and onActivityResult.
 */
package com.obnolio.ubaby.activity.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.weibo.WeiboSsoHelper;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.controller.views.CircleImageView;
import com.obnolio.dayima.v2.activity.menu.ShareIntent;
import com.obnolio.dayima.v2.activity.topic.logic.SpanHelper;
import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.dayima.v2.share.WeiboShareHelper;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.layout.ActivityLayoutHelper;
import com.obnolio.libcore.libui.layout.LayoutConfig;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.MaskActivity;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.logic.tip.TipRepository;
import com.obnolio.ubaby.model.tips.Tip;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录后的反馈卡片列表
 */
public class RecordFeedBackActivity extends Main implements OnClickListener, IWeiboHandler.Response {

	private ListView recordList;
	/**
	 * Kept GONE in onCreate until the delayed enter animation shows it.
	 */
	private ScrollView contentScroll;
	/**
	 * The same list instance is handed to the adapter, so loadData fills it in place and then
	 * calls notifyDataSetChanged rather than replacing it.
	 */
	private List<Tip> tips = new ArrayList<Tip>();
	private TipAdapter adapter;
	/**
	 * Parsed from the feed_back_dateline extra, falling back to 0 when it is missing or not a
	 * number, and sent back as a string when the close button sets a result.
	 */
	private long dateline;
	private boolean showMask = false;
	/**
	 * When true, the close button returns result code 120 with the dateline extra. JSON parsing, a
	 * successful favorite toggle and any like click set it.
	 */
	private boolean dataLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.img_close).setOnClickListener(this);
		recordList = (ListView) findViewById(R.id.recordList2);
		contentScroll = (ScrollView) findViewById(R.id.mainContent);
		// Binds the adapter before loadData runs, so the notifyDataSetChanged calls there reach
		// the list.
		adapter = new TipAdapter(this, tips);
		recordList.setAdapter(adapter);
		contentScroll.setVisibility(View.GONE);
		loadData();
		// The card content stays hidden for 100 ms and is then shown with the default enter
		// animation. The runnable is posted on the main looper because it touches views.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				contentScroll.setVisibility(View.VISIBLE);
				ActivityLayoutHelper.playEnter(contentScroll, LayoutConfig.getDefault());
			}
		}, 100l);
	}

	// 载入数据
	private void loadData() {
		try {
			Intent intent = getIntent();
			if (intent == null) {
				finish();
			} else {// 获取传递的Intent数据
				// A missing or unparsable extra gives a dateline of 0.
				dateline = MiscUtils.parseLong(intent.getStringExtra("feed_back_dateline"), 0l);
				String result = intent.getStringExtra("result_data");
				// An empty result_data extra selects the serialized-list path. Otherwise the
				// string must be a JSON array of tip objects.
				if (TextUtils.isEmpty(result)) {
					Bundle bundle = intent.getBundleExtra("bundle");
					// A missing bundle or data entry throws here or is null, and either way ends
					// in finish() through the outer catch or the else branch below.
					List<Tip> listTip = (List<Tip>) bundle.getSerializable("data");
					// An empty list closes the page, because there would be no card to show.
					if (listTip != null && listTip.size() >= 1) {
						tips.clear();
						tips.addAll(listTip);
						adapter.notifyDataSetChanged();
					} else {
						finish();
					}
					// This path never sets dataLoaded, so closing after it returns no result
					// unless a favorite or like happens first.
					showMask = false;
				} else {
					//解析
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            // Any missing required key, for example no book_link, makes getString
                            // throw JSONException. A non-numeric id makes Integer.parseInt throw.
                            // Either error goes to the catch below and closes the page.
                            JSONArray jsonArray = new JSONArray(result);
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject itemObject = jsonArray.getJSONObject(i);
                                String id = itemObject.getString("id");
                                String name = itemObject.getString("book_name");
                                String title = itemObject.getString("title");
                                String content = itemObject.getString("bbcode_content");
                                String url = itemObject.getString("book_link");
                                String like = itemObject.getString("like");
                                // This local string is the tip's own dateline, which is separate
                                // from the field read from the intent above.
                                String dateline = itemObject.getString("dateline");
                                String backType = itemObject.getString("backType");
                                // The optional keys islike, button_name, buttonIcon, buttonUrl and
                                // isfav keep these defaults when absent. A non-numeric islike or
                                // isfav also parses to 0.
                                int isLike = 0;
                                if (itemObject.has("islike")) {
                                    isLike = MiscUtils.parseInt(itemObject.getString("islike"), 0);
                                }
                                String expname = "";
                                if (itemObject.has("button_name")) {
                                    expname = itemObject.getString("button_name");
                                }
                                String extype = "0";
                                if (itemObject.has("buttonIcon")) {
                                    extype = itemObject.getString("buttonIcon");
                                }
                                String exurl = "";
                                if (itemObject.has("buttonUrl")) {
                                    exurl = itemObject.getString("buttonUrl");
                                }
                                int isfavorite = 0;
                                if (itemObject.has("isfav")) {
                                    isfavorite = MiscUtils.parseInt(itemObject.getString("isfav"), 0);
                                }
                                Tip tip = new Tip();
                                tip.id = Integer.parseInt(id);
                                tip.title = title;
                                tip.content = content;
                                tip.label = name;
                                tip.userType = backType;
                                tip.dateline = MiscUtils.parseInt(dateline, 0);
                                tip.link = url;
                                tip.like = like;
                                // For feedback tips, isFavorite holds the liked state from islike,
                                // and isFav holds the favorite state from isfav. The adapter reads
                                // them in exactly that way.
                                tip.isFavorite = isLike == 1 ? true : false;
                                // isFeedBack routes this card through the feedback branch of the
                                // adapter, so its like, favorite and share controls call the
                                // feedback endpoints.
                                tip.isFeedBack = true;
                                tip.exname = expname;
                                tip.exurl = exurl;
                                tip.extype = extype;
                                tip.isFav = isfavorite == 1 ? true : false;
                                tips.add(tip);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        dataLoaded = true;
                    } catch (Exception e) {
                        finish();
                    }
				}
			}
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Result code 120 carries the dateline only when dataLoaded is set. A favorite click may
		// already have set 120 without data, and this call replaces that result.
		case R.id.img_close:
			// 回传数据
			if (dataLoaded) {
				Intent intent = new Intent();
				intent.putExtra("dateline", dateline + "");
				setResult(120, intent);
			}
			closeActivity();
			// showMaskPage runs after closeActivity has begun the exit, so the mask activity opens
			// over whatever screen comes next.
			if (showMask) {
				showMaskPage();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the same exit animation as the close button but sets no result here,
		// and it never shows the mask.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Shows up to three link buttons from the tip's buttonList JSON. For example, two entries show
	 * frames 1 and 2 with divider 1 between them and hide frame 3 and divider 2. A count above
	 * three matches no case, so the frames keep the visibility the recycled row had, and only the
	 * first three entries are bound.
	 */
	private void bindButtons(Tip tip, final ViewHolder holder) {
		com.alibaba.fastjson.JSONArray array = JSON.parseArray(tip.buttonList);
		int total = array.size();
		if (total > 0) {
			holder.buttonBar1.setVisibility(View.VISIBLE);
			switch (total) {
			case 1:
				setVisible(holder.buttonFrame1, true);
				setVisible(holder.buttonFrame2, false);
				setVisible(holder.buttonFrame3, false);
				setVisible(holder.divider1, false);
				setVisible(holder.divider2, false);
				break;
			case 2:
				setVisible(holder.buttonFrame1, true);
				setVisible(holder.buttonFrame2, true);
				setVisible(holder.buttonFrame3, false);
				setVisible(holder.divider1, true);
				setVisible(holder.divider2, false);

				break;
			case 3:
				setVisible(holder.buttonFrame1, true);
				setVisible(holder.buttonFrame2, true);
				setVisible(holder.buttonFrame3, true);
				setVisible(holder.divider1, true);
				setVisible(holder.divider2, true);

				break;
			}

			// Entry i goes to button i+1. Each button reads its button_url and button_name keys.
			for (int i = 0; i < total; i++) {
				com.alibaba.fastjson.JSONObject jsonObject = array.getJSONObject(i);
				final String url = jsonObject.getString("button_url");
				final String name = jsonObject.getString("button_name");
				switch (i) {
				case 0:
					setupButton(holder.button1, url, name);
					break;
				case 1:
					setupButton(holder.button2, url, name);
					break;
				case 2:
					setupButton(holder.button3, url, name);
					break;
				}
			}
		} else {
			holder.buttonBar1.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the label and a listener that opens the URL in PubWebActivity through the tag_url
	 * extra. The listener is replaced on every bind, so a recycled row never keeps a previous
	 * tip's URL.
	 */
	private void setupButton(TextView button, final String url, String name) {
		button.setText(name);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), PubWebActivity.class);
				intent.putExtra("tag_url", url);
				MiscUtils.startActivity(intent);
			}
		});
	}

	/**
	 * Uses GONE, not INVISIBLE, so hidden buttons and dividers take no space in the bar.
	 */
	private void setVisible(View view, boolean visible) {
		if (visible) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 收藏触发事件
	 */
	private void toggleFavorite(final ViewHolder holder, final Tip tip) {
		// The collect button stays unclickable until a callback re-enables it, which blocks a
		// second toggle while the request is in flight.
		holder.collectButton.setClickable(false);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Feedback tips keep their favorite state in isFav and add favType fdb. Other tips keep it
		// in isFavorite. In both cases isfav requests the opposite of the current state: 0 removes
		// a favorite and 1 adds one.
		if (tip.isFeedBack) {
			params.add(new BasicNameValuePair("favType", "fdb"));
			params.add(new BasicNameValuePair("isfav", tip.isFav ? "0" : "1"));
		} else {
			params.add(new BasicNameValuePair("isfav", tip.isFavorite ? "0" : "1"));
		}

		params.add(new BasicNameValuePair("id", tip.getId() + ""));
		ApiClient.getInstance().requestAsync("wiki@knowledge", "fav", params, new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
					InvocationTargetException {
				// On success the same flag that chose the request value is flipped, and the local
				// store is updated through TipLogic for feedback tips or TipRepository for others.
				// The button's text and selected state are then synced.
				if (tip.isFeedBack) {
					if (tip.isFav) {
						TipLogic.getInstance().updateFavorite(tip.getId() + "", "0");
						tip.isFav = false;
						MiscUtils.logObject("取消收藏成功！");
						holder.collectButton.setClickable(true);
						holder.collectButton.setText("收藏");
						holder.collectButton.setSelected(false);
					} else {
						TipLogic.getInstance().updateFavorite(tip.getId() + "", "1");
						tip.isFav = true;
						MiscUtils.logObject("收藏成功！");
						holder.collectButton.setSelected(true);
						holder.collectButton.setText("取消收藏");
						holder.collectButton.setClickable(true);
					}
				} else {
					if (tip.isFavorite) {
						TipRepository.updateFavorite(tip.getId() + "", "0");
						tip.isFavorite = false;
						MiscUtils.logObject("取消收藏成功！");
						holder.collectButton.setClickable(true);
						holder.collectButton.setText("收藏");
						holder.collectButton.setSelected(false);
					} else {
						TipRepository.updateFavorite(tip.getId() + "", "1");
						tip.isFavorite = true;
						MiscUtils.logObject("收藏成功！");
						holder.collectButton.setSelected(true);
						holder.collectButton.setText("取消收藏");
						holder.collectButton.setClickable(true);

					}
				}
				// Marks the change so the close button returns result 120 with the dateline.
				dataLoaded = true;

			}

			@Override
			public void onError(JSONObject json, ErrorInfo error) {
				// Only a non-blank error message is shown. In every error case the button is
				// re-enabled so the user can retry.
				if (error != null && StringUtils.isNotBlank((CharSequence) error.message)) {
					MiscUtils.showToast(error.message);
				}
				holder.collectButton.setClickable(true);
			}
		});
	}

	/**
	 * 分享触发事件
	 */
	private void shareFeedback(final ViewHolder holder, final Tip tip) {
		// The caller disables the share button before calling this. Only onSuccess, or onError
		// with a null json, enables it again.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", tip.getId() + ""));
		params.add(new BasicNameValuePair("type", "fdb"));
		ApiClient.getInstance().requestAsync("wiki@knowledgeNew", "getKnowledgeById", params, new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
					InvocationTargetException {
				if (json != null && json.has("data")) {
					JSONObject dataObject = json.getJSONObject("data");
					// Shares the tip's own title and text with no image, using the shareUrl from
					// the response's data object.
					shareContent(tip.title, tip.content, "", dataObject.getString("shareUrl"));
				}
				holder.shareButton.setClickable(true);
			}

			@Override
			public void onError(JSONObject json, ErrorInfo error) {
				if (json == null) {
					MiscUtils.showToast(R.string.network_1);
					holder.shareButton.setClickable(true);
				}
			}
		});
	}

	/**
	 * 点赞触发事件
	 */
	private void likeFeedback(final ViewHolder holder, final Tip tip) {
		// Set before the request, so closing returns a result even if the like fails.
		dataLoaded = true;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("fbcId", tip.id + ""));
		params.add(new BasicNameValuePair("fbcLike", "1"));
		ApiClient.getInstance().requestAsync("user@feedbackContent", "modifyFeedbackContent", params, new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
					InvocationTargetException {
                // The response's fbcLike value is the new like count. For feedback tips the liked
                // state lives in isFavorite, which is why it is set to true here.
                if (json!=null && json.has("fbcLike")) {
                    int position = (Integer) holder.collectButton.getTag();
                    String likeCount = json.getString("fbcLike");
                    tip.isFavorite = true;
                    tip.like = likeCount;
                    // A feedback tip can be liked only once, so the praise button is disabled for
                    // good after success.
                    holder.praiseButton.setClickable(false);
                    holder.praiseButton.setText(likeCount);
                    TipLogic.getInstance().updateLike(tip.id, 1, likeCount);
                    holder.praiseButton.setSelected(true);
                }
			}

			@Override
			public void onError(JSONObject json, ErrorInfo error) {
			}
		});
	}

	/**
	 * 点赞触发事件
	 */
	private void likeTip(final ViewHolder holder, final Tip tip) {

		// Set before the request, so closing returns a result even if the like fails.
		dataLoaded = true;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("opt", "1"));
		params.add(new BasicNameValuePair("obj_id", tip.id + ""));
		// Likes a non-feedback tip through obj_type kg. The response's count is the new total.
		params.add(new BasicNameValuePair("obj_type", "kg"));
		ApiClient.getInstance().requestAsync("wiki@knowledgeNew", "wikiGood", params, new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
					InvocationTargetException {
                if (json != null && json.has("count")) {
                    String likeCount = json.getString("count");
                    // For non-feedback tips the adapter reads the liked state from isFav, so
                    // setting it true makes the button show as already praised when the row is
                    // redrawn.
                    tip.isFav = true;
                    tip.like = likeCount;
                    holder.praiseButton.setClickable(false);
                    holder.praiseButton.setText(likeCount);
                    TipRepository.updateLike(tip.id, 1, likeCount);
                    holder.praiseButton.setSelected(true);
                }

			}

			@Override
			public void onError(JSONObject json, ErrorInfo error) {

			}
		});

	}

	/**
	 * 分享
	 */
	private void shareTip(final ViewHolder holder, final Tip tip) {
		// Disabled before the repeat-click check. After that, only onSuccess, or onError with a
		// null json, enables it again.
		holder.shareButton.setClickable(false);
		if (!RepeatClickGuard.isRepeatClick()) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", tip.getId() + ""));
			ApiClient.getInstance().requestAsync("wiki@knowledge", "find_tips", params, new NetConfig.JsonCallback() {

				@Override
				public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
						InvocationTargetException {
					// getJSONArray throws JSONException when data is missing. An empty array
					// shares nothing but still re-enables the button.
					JSONArray mArray = json.getJSONArray("data");
					if (mArray.length() > 0) {
						JSONObject jsonObject = mArray.getJSONObject(0);
						shareContent(tip.title, tip.content, "", jsonObject.getString("share_url"));
					}
					holder.shareButton.setClickable(true);

				}

				@Override
				public void onError(JSONObject json, ErrorInfo error) {
					if (json == null) {
						MiscUtils.showToast(R.string.network_1);
						holder.shareButton.setClickable(true);
					}
				}
			});
		}

	}

	// 弹出蒙版
	private void showMaskPage() {

		// The mask_flag preference picks the guide to show. A value of 0 opens MaskActivity with
		// flag 1, a value of 2 passes flag 2, and any other value opens nothing. This method only
		// reads the preference.
		SharedPreferences preferences = getSharedPreferences("mask", MODE_PRIVATE);
		int mask_flag = preferences.getInt("mask_flag", 0);
		if (mask_flag == 0) {
			Intent intent = new Intent(RecordFeedBackActivity.this, MaskActivity.class);
			intent.putExtra("mask_flag", 1);
			startActivity(intent);
		} else if (mask_flag == 2) {
			Intent intent = new Intent(RecordFeedBackActivity.this, MaskActivity.class);
			intent.putExtra("mask_flag", 2);
			startActivity(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see the newest one. The intent
		// is then handed to the Weibo helper, which delivers share results to onResponse.
		this.setIntent(intent);
		WeiboShareHelper.handleResponse(intent, this);
	}

	/**
	 * 关闭页面
	 */
	public void closeActivity() {
		// 关闭页面
		WeiboSsoHelper.release();
		// The Weibo SSO helper is released before the exit animation starts. The same path serves
		// both the close button and back.
		ActivityLayoutHelper.playExit(this, true, LayoutConfig.getDefault());
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Every error code falls into the empty default case, so share results are received but
		// cause no action.
		switch (baseResp.errCode) {
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SSO helper must get the result so that a Weibo sign-in started from a share can
		// finish.
		WeiboSsoHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a ShareIntent from the tip with fallbacks: an empty title uses the app's share title,
	 * an empty url uses the sample site, and null or empty text becomes an empty string. The body
	 * is cut to 100 characters by StringUtils.truncate.
	 */
	private void shareContent(String title, String text, String image, String url) {
		ShareIntent intent = new ShareIntent(this);
		String shareTitle = title;
		if (TextUtils.isEmpty(shareTitle))
			shareTitle = "示例应用 生的漂亮";
		if (TextUtils.isEmpty(url))
			url = "http://sample.example";
		if (TextUtils.isEmpty(text))
			text = "";
		intent.setImgPath("");
		intent.setContent(StringUtils.truncate(text, 100));
		intent.setAddNumFlag("isAddNum");
		intent.setShareTitle(shareTitle);
		intent.setShareUrl(url);
		// The Weibo title formats the caller's original title, not the fallback, so an empty title
		// gives an empty slot in the share_content_tip string.
		intent.setWbTitle(String.format(MiscUtils.getString(R.string.share_content_tip), title));
		intent.setWbUrl(url);
		// The general image path is always empty, while the Weibo image takes the caller's image.
		// That image is empty for every caller except the isFeedBack2 share button, which passes
		// headImage.
		intent.setWbImgPath(image);
		intent.setSource("示例应用");
		startShareActivity(intent, 0);
	}

	/**
	 * Renders one card per Tip. Rows are recycled, so every branch must reset each visibility,
	 * text and listener it depends on, or a value from an earlier tip stays on screen.
	 */
	public class TipAdapter extends BaseListAdapter<Tip> {
		public TipAdapter(Context context, List<Tip> list) {
			super(context, list);
		}

		/**
		 * Built lazily on the first row that has a head image, then reused by later rows.
		 */
		private ImageRequestOptions imageOptions;
		/**
		 * 50 dp converted to pixels for the head-icon load size.
		 */
		private int iconSize = MiscUtils.dip2px(50.0F);

		@Override
		public View createItemView(final int position, View convertView, ViewGroup parent) {
			// The view lookups run only for a newly inflated row. A recycled row reuses the holder
			// stored in its tag.
			if (convertView == null) {
				convertView = MiscUtils.inflate(R.layout.feedback_item);
				final ViewHolder holder = new ViewHolder();
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
				holder.contentText = (TextView) convertView.findViewById(R.id.content);
				holder.collectButton = (TextView) convertView.findViewById(R.id.collect);
				holder.praiseButton = (TextView) convertView.findViewById(R.id.praise);
				holder.shareButton = (TextView) convertView.findViewById(R.id.share);
				holder.expLayout = (FrameLayout) convertView.findViewById(R.id.fl_exp);
				holder.expText = (TextView) convertView.findViewById(R.id.tv_exp);
				holder.expDivider = convertView.findViewById(R.id.line);
				holder.sourceName = (TextView) convertView.findViewById(R.id.sourceName);
				holder.sourceLayout = convertView.findViewById(R.id.tipSource);
				holder.headIcon = (CircleImageView) convertView.findViewById(R.id.top_icon);
				holder.defaultIcon = (CircleImageView) convertView.findViewById(R.id.top_icon2);
				holder.actionLayout = (LinearLayout) convertView.findViewById(R.id.ll_button1);
				holder.buttonBar1 = (LinearLayout) convertView.findViewById(R.id.ll_button2);
				holder.buttonFrame1 = (FrameLayout) convertView.findViewById(R.id.button_fl1);
				holder.buttonFrame2 = (FrameLayout) convertView.findViewById(R.id.button_fl2);
				holder.buttonFrame3 = (FrameLayout) convertView.findViewById(R.id.button_fl3);
				holder.button1 = (TextView) convertView.findViewById(R.id.button1);
				holder.button2 = (TextView) convertView.findViewById(R.id.button2);
				holder.button3 = (TextView) convertView.findViewById(R.id.button3);
				holder.divider1 = convertView.findViewById(R.id.line1);
				holder.divider2 = convertView.findViewById(R.id.line2);

				convertView.setTag(holder);
			}
			final ViewHolder tag = (ViewHolder) convertView.getTag();

			final Tip tip = items.get(position);

			// isFeedBack2 cards show only content, an icon, optional share and link buttons. The
			// action row, title and source are hidden.
			if (tip.isFeedBack2) {
				tag.actionLayout.setVisibility(View.GONE);
				tag.titleText.setText("");
				tag.sourceLayout.setVisibility(View.GONE);
				tag.titleText.setVisibility(View.GONE);
				// Content is bbcode: it is converted to HTML, and then the URL spans are replaced
				// with the app's own link handling when SpanHelper returns a result.
				// LinkMovementMethod is what makes those spans respond to clicks.
				Spanned span = Html.fromHtml(MarkupUtils.bbcodeToHtml(tip.content));
				tag.contentText.setText(span);
				tag.contentText.setMovementMethod(LinkMovementMethod.getInstance());
				SpannableStringBuilder link = SpanHelper.replaceUrlSpans(span, ApplicationManager.getContext());
				if (link != null) {
					tag.contentText.setText(link);
					tag.contentText.setFocusableInTouchMode(false);
				}

				// With no head image, the tip's own icon resource is shown if it is positive, and
				// otherwise the default popup icon. With a head image, the image is loaded into
				// the round head view through Glide.
				if (TextUtils.isEmpty(tip.headImage)) {
					tag.headIcon.setVisibility(View.GONE);
					tag.defaultIcon.setVisibility(View.VISIBLE);
					if (tip.titleIconResId > 0) {
						tag.defaultIcon.setBackgroundResource(tip.titleIconResId);
					} else {
						tag.defaultIcon.setBackgroundResource(R.drawable.dialog_top_popup_icon);
					}
				} else {
					tag.headIcon.setVisibility(View.VISIBLE);
					tag.defaultIcon.setVisibility(View.GONE);
					if (imageOptions == null) {
						ImageRequestOptions.ImageSize imgSize = new ImageRequestOptions.ImageSize(iconSize, iconSize);
						imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setSize(imgSize).placeholder(R.drawable.forum_icon_dayima)
								.error(R.drawable.comm_icon_pic_groupbanner).build();
					}
					GlideImageLoader.load(tag.headIcon, tip.headImage, imageOptions, null);
				}

				if (TextUtils.isEmpty(tip.shareUrl)) {
					// INVISIBLE rather than GONE keeps the button's space, so the row layout does
					// not shift between cards.
					tag.shareButton.setVisibility(View.INVISIBLE);
				} else {
					tag.shareButton.setVisibility(View.VISIBLE);
					tag.shareButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							shareContent(tip.title, tip.content, tip.headImage, tip.shareUrl);
						}
					});
				}

				bindButtons(tip, tag);
			} else {
				// Regular and feedback cards always use the default icon, show the action row and
				// hide the link-button bar that the isFeedBack2 branch may have shown on a
				// recycled row.
				tag.headIcon.setVisibility(View.GONE);
				tag.defaultIcon.setVisibility(View.VISIBLE);
				tag.actionLayout.setVisibility(View.VISIBLE);
				tag.buttonBar1.setVisibility(View.GONE);
				tag.shareButton.setVisibility(View.VISIBLE);
				tag.titleText.setVisibility(View.VISIBLE);
				tag.defaultIcon.setBackgroundResource(R.drawable.dialog_top_popup_icon);
				// The source line is shown only when both the label and the link are present, and
				// tapping it records a tracking event and opens the link in a web page.
				if (TextUtils.isEmpty(tip.label) || TextUtils.isEmpty(tip.link)) {
					tag.sourceLayout.setVisibility(View.GONE);
				} else {
					tag.sourceName.setText(tip.label);
					tag.sourceLayout.setVisibility(View.VISIBLE);
					tag.sourceName.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							//来源点击统计
							PageTracker.getInstance().track(new String[] { RecordFeedBackActivity.this.getActivity().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_Remind_Source.toKey() });
							
							WebIntent pubIntent = new WebIntent(RecordFeedBackActivity.this);
							pubIntent.setBannerId("-1");
							pubIntent.setTagUrl(tip.link);
							pubIntent.setTitle("");
							startActivity(pubIntent);
						}
					});
				}

				// Feedback cards: isFavorite means liked and isFav means favorited, which matches
				// the mapping made in loadData.
				if (tip.isFeedBack) {
					
					if(tip.isFavorite){
						tag.praiseButton.setSelected(true);
						
						tag.praiseButton.setText(tip.like);
					} else {
						tag.praiseButton.setSelected(false);
						tag.praiseButton.setText(tip.like);
						
					}
					// The like listener is attached only while the tip is not yet liked. For a
					// liked tip, setClickable(false) keeps any listener left from a recycled row
					// from firing.
					if (tip != null && !tip.isFavorite) {

						tag.praiseButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!RepeatClickGuard.isRepeatClick()) {
									likeFeedback(tag, tip);
								}

							}
						});
					}else{
						
						tag.praiseButton.setClickable(false);
					}


					if (tip.isFav) {
						tag.collectButton.setSelected(true);
						tag.collectButton.setText("取消收藏");
					} else {
						tag.collectButton.setSelected(false);
						tag.collectButton.setText("收藏");
					}
					tag.collectButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Sets result 120 without the dateline before toggling. If dataLoaded
							// is true at close time, the close button replaces this with a result
							// that carries the dateline.
							setResult(120);
							toggleFavorite(tag, tip);
						}
					});

					tag.shareButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Disabled here, and shareFeedback's callbacks enable it again.
							tag.shareButton.setClickable(false);
							shareFeedback(tag, tip);
						}
					});
				} else {
					// Regular tips: isFav means liked and isFavorite means favorited, which is the
					// reverse of the feedback mapping.
					if (tip.isFav) {
						tag.praiseButton.setSelected(true);
						tag.praiseButton.setText(tip.like);
						// setOnClickListener makes a view clickable even when given null, so
						// setClickable(false) must come after it for the liked state to stay
						// disabled.
						tag.praiseButton.setOnClickListener(null);
						tag.praiseButton.setClickable(false);
					} else {
						tag.praiseButton.setSelected(false);
						tag.praiseButton.setText(tip.like);
						tag.praiseButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!RepeatClickGuard.isRepeatClick()) {
									likeTip(tag, tip);

								}

							}
						});
					}

					if (tip.isFavorite) {
						tag.collectButton.setSelected(true);
						tag.collectButton.setText("取消收藏");
					} else {
						tag.collectButton.setSelected(false);
						tag.collectButton.setText(tip.like);
						tag.collectButton.setText("收藏");
					}
					tag.collectButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							setResult(120);
							toggleFavorite(tag, tip);
						}
					});

					tag.shareButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							shareTip(tag, tip);
						}
					});
				}

				// 10 dp padding on every side of the title, which is shown only in this branch.
				tag.titleText.setPadding(MiscUtils.dip2px(10.0F), MiscUtils.dip2px(10.0F), MiscUtils.dip2px(10.0F), MiscUtils.dip2px(10.0F));
				tag.titleText.setText(tip.title);
				Spanned span = Html.fromHtml(MarkupUtils.bbcodeToHtml(tip.content));
				tag.contentText.setText(span);
				tag.contentText.setMovementMethod(LinkMovementMethod.getInstance());
				SpannableStringBuilder link = SpanHelper.replaceUrlSpans(span, ApplicationManager.getContext());
				if (link != null) {
					tag.contentText.setText(link);
					tag.contentText.setFocusableInTouchMode(false);
				}
				// The row position is stored on the collect button. likeFeedback reads it back in
				// its success callback.
				tag.collectButton.setTag(position);
				// The extra link button appears only when exurl is set. Its icon resource name is
				// feedback_third_btn_ plus extype, so an extype of 1 looks up
				// feedback_third_btn_1. getIdentifier returns 0 when no such drawable exists, and
				// then no icon is set.
				if (!TextUtils.isEmpty(tip.exurl)) {
					tag.expLayout.setVisibility(View.VISIBLE);
					tag.expDivider.setVisibility(View.VISIBLE);
					tag.expText.setText(tip.exname);
					String drawableName = "feedback_third_btn_" + tip.extype;
					int drawableId = getResources().getIdentifier(drawableName, "drawable", getPackageName());
					if (drawableId != 0) {
						Drawable ingot1 = getResources().getDrawable(drawableId);
						// setCompoundDrawables does not size the drawable itself, so its bounds
						// are set from its minimum size here first.
						ingot1.setBounds(0, 0, ingot1.getMinimumWidth(), ingot1.getMinimumHeight());
						tag.expText.setCompoundDrawables(ingot1, null, null, null);
					}
					tag.expLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Extype values 4, 1 and 5 each record their own tracking event before
							// opening the URL. Any other value just opens the page.
							if ("4".equals(tip.extype)) {
								//晒经验添加统计
								PageTracker.getInstance().track(new String[] { RecordFeedBackActivity.this.getActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Tips_ShareExperience.toKey() });
							}
							if ("1".equals(tip.extype)) {
								//问专家添加统计
								PageTracker.getInstance().track(new String[] { RecordFeedBackActivity.this.getActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Tips_AskDoctor.toKey() });
							}
							if ("5".equals(tip.extype)) {
								//逛商城添加统计
								PageTracker.getInstance().track(new String[] { RecordFeedBackActivity.this.getActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Tips_GoShopping.toKey() });
							}
							
							Intent intent = new Intent(getApplicationContext(), PubWebActivity.class);
							intent.putExtra("tag_url", tip.exurl);
							startActivity(intent);
						}
					});
				} else {
					tag.expLayout.setVisibility(View.GONE);
					tag.expDivider.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
	}

	/**
	 * Holds the views of one inflated row, found once and stored in the row's tag so that recycled
	 * rows skip the lookups.
	 */
	public class ViewHolder {
		TextView titleText, contentText, collectButton, shareButton, expText, praiseButton;
		View expDivider;
		FrameLayout expLayout;
		TextView sourceName;
		View sourceLayout;
		CircleImageView headIcon, defaultIcon;
		LinearLayout actionLayout, buttonBar1;

		FrameLayout buttonFrame1, buttonFrame2, buttonFrame3;
		TextView button1, button2, button3;
		View divider1, divider2;
	}
}
