/*
 * Shows one day's feedback tips for a baby in a list, lets the user step to earlier or later days,
 * and handles like, favorite, share and link actions on each tip. onCreate builds the views, reads
 * baby_id, then loadFeedbacks fills the tips list from TipLogic by choosing between, or combining,
 * the baby's own feedback and nearby feedback. The arrow clicks refill that same list in place and
 * then call notifyDataSetChanged. FeedAdapter renders each Tip in one of two layouts chosen by
 * isFeedBack2, and its click handlers call the activity's network methods, whose callbacks update
 * the Tip, TipLogic's stored state and the row's views. selectedDateline, an integer whose digits
 * formatDateline splits into year, month and day, is the day every fetch is relative to.
 */
package com.obnolio.ubaby.activity.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.controller.views.CircleImageView;
import com.obnolio.dayima.v2.activity.menu.ShareIntent;
import com.obnolio.dayima.v2.activity.topic.logic.SpanHelper;
import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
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
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.exview.ScrollListView;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.model.tips.Tip;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the two arrow layouts and the close button share the single
 * onClick dispatcher below.
 */
public class RecordBabyFeedActivity extends Main implements OnClickListener {
	/**
	 * Inner (non-static) class so rows can call the activity's resources, startActivity and
	 * network helpers directly.
	 */
	class FeedAdapter extends BaseListAdapter<Tip> {

		/**
		 * Pixel size for a 50dp square, used as both width and height of the head image request.
		 */
		private int imageSize = MiscUtils.dpToPx(50.0F);
		/**
		 * Built lazily on the first row that has a head image, then reused for every later row.
		 */
		private ImageRequestOptions imageOptions;

		public FeedAdapter(Context con, List<Tip> tips) {
			super(con, tips);
		}

		@Override
		public View createItemView(int position, View convertView, ViewGroup parent) {
			// Only a fresh row inflates the layout and looks up its views; the lookups are cached
			// in a FeedViewHolder stored as the view's tag, so recycled rows skip findViewById.
			if (convertView == null) {
				FeedViewHolder holder = new FeedViewHolder();
				convertView = LayoutInflater.from(RecordBabyFeedActivity.this)
						.inflate(R.layout.feedback_item, null);
				holder.a = (TextView) convertView.findViewById(R.id.tv_title);
				holder.b = (TextView) convertView.findViewById(R.id.content);
				holder.c = (TextView) convertView.findViewById(R.id.praise);
				holder.d = (TextView) convertView.findViewById(R.id.share);
				holder.f = (TextView) convertView.findViewById(R.id.collect);
				holder.h = (FrameLayout) convertView.findViewById(R.id.fl_exp);
				holder.e = (TextView) convertView.findViewById(R.id.tv_exp);
				holder.g = convertView.findViewById(R.id.line);
				holder.i = (LinearLayout) convertView.findViewById(R.id.tipSource);
				holder.j = (TextView) convertView.findViewById(R.id.sourceName);
				holder.k = (CircleImageView) convertView.findViewById(R.id.top_icon);
				holder.l = (CircleImageView) convertView.findViewById(R.id.top_icon2);
				holder.m = (LinearLayout) convertView.findViewById(R.id.ll_button1);
				holder.n = (LinearLayout) convertView.findViewById(R.id.ll_button2);
				holder.o = (FrameLayout) convertView.findViewById(R.id.button_fl1);
				holder.p = (FrameLayout) convertView.findViewById(R.id.button_fl2);
				holder.q = (FrameLayout) convertView.findViewById(R.id.button_fl3);
				holder.r = (TextView) convertView.findViewById(R.id.button1);
				holder.s = (TextView) convertView.findViewById(R.id.button2);
				holder.t = (TextView) convertView.findViewById(R.id.button3);
				holder.u = convertView.findViewById(R.id.line1);
				holder.v = convertView.findViewById(R.id.line2);

				convertView.setTag(holder);
			}
			final FeedViewHolder holder = (FeedViewHolder) convertView.getTag();
			final Tip tip = items.get(position);

			// Rows with isFeedBack2 hide the title, the action bar (m) and the source row, and
			// show head image, share and custom buttons instead.
			if (tip.isFeedBack2) {
				holder.m.setVisibility(View.GONE);
				holder.i.setVisibility(View.GONE);
				holder.a.setText("");
				holder.a.setVisibility(View.GONE);
				// The tip content is converted from markup to HTML and then to a Spanned; the
				// movement method makes its links clickable.
				Spanned content = Html.fromHtml(MarkupUtils.toHtml(tip.content));
				holder.b.setText(content);
				holder.b.setMovementMethod(LinkMovementMethod.getInstance());
				// If SpanHelper returns a copy with the URL spans replaced, that copy is shown
				// instead and the text view is kept from taking focus in touch mode.
				SpannableStringBuilder copyWithoutUrlSpans = SpanHelper.replaceUrlSpans(content, ApplicationManager.getContext());
				if (copyWithoutUrlSpans != null) {
					holder.b.setText(copyWithoutUrlSpans);
					holder.b.setFocusableInTouchMode(false);
				}
				// With no head image the fallback avatar (l) is shown in place of the loaded one
				// (k).
				if (TextUtils.isEmpty(tip.headImage)) {
					holder.k.setVisibility(View.GONE);
					holder.l.setVisibility(View.VISIBLE);
				} else {
					holder.k.setVisibility(View.VISIBLE);
					holder.l.setVisibility(View.GONE);
					if (imageOptions == null) {
						ImageRequestOptions.ImageSize imageSize2 = new ImageRequestOptions.ImageSize(imageSize, imageSize);
						imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
								.setSize(imageSize2)
								.placeholder(R.drawable.forum_icon_dayima)
								.error(R.drawable.comm_icon_pic_groupbanner).build();
					}
					GlideImageLoader.load(holder.k, tip.headImage, imageOptions, null);
				}
				// INVISIBLE rather than GONE keeps the share view's space in the layout when there
				// is no share URL.
				if (TextUtils.isEmpty(tip.shareUrl)) {
					holder.d.setVisibility(View.INVISIBLE);
				} else {
					holder.d.setVisibility(View.VISIBLE);
					holder.d.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							shareFeedback(tip.title, tip.shareContent, tip.headImage, tip.shareUrl);
						}
					});
				}

				bindButtons(tip, holder);

			} else {
				// Every visibility is set explicitly here because a recycled view may last have
				// been bound as an isFeedBack2 row.
				holder.m.setVisibility(View.VISIBLE);
				holder.n.setVisibility(View.GONE);
				holder.k.setVisibility(View.GONE);
				holder.l.setVisibility(View.VISIBLE);
				holder.d.setVisibility(View.VISIBLE);
				holder.a.setVisibility(View.VISIBLE);
				if (items != null && items.size() > 0) {
					// Concatenating with "" turns a null title or like count into the text null
					// rather than throwing.
					holder.a.setText(tip.title + "");
					holder.c.setText(tip.like + "");
					if (tip.isFavorite) {
						holder.c.setSelected(true);
					} else {
						holder.c.setSelected(false);
					}

					if (tip.isFav) {
						holder.f.setSelected(true);
						holder.f.setText("取消收藏");
					} else {
						holder.f.setSelected(false);
						holder.f.setText("收藏");
					}
					// Result code 120 is set before the request starts, so the caller receives it
					// even if the favorite request fails.
					holder.f.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							setResult(120);
							toggleFavorite(holder, tip);
						}
					});

					// The like listener is attached only while the tip is not yet liked; a liked
					// tip's like view is made unclickable.
					if (tip != null && !tip.isFavorite) {
						holder.c.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								if (!RepeatClickGuard.isRepeatClick()) {
									likeFeedback(holder, tip);
								}
							}
						});
					} else {
						holder.c.setClickable(false);
					}

					Spanned content = Html.fromHtml(MarkupUtils.toHtml(tip.content));
					holder.b.setText(content);
					holder.b.setMovementMethod(LinkMovementMethod.getInstance());
					SpannableStringBuilder copyWithoutUrlSpans = SpanHelper.replaceUrlSpans(content, ApplicationManager.getContext());
					if (copyWithoutUrlSpans != null) {
						holder.b.setText(copyWithoutUrlSpans);
						holder.b.setFocusableInTouchMode(false);
					}
					holder.d.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Sharing is disabled until shareKnowledge's callback re-enables it,
							// so repeated taps do not start parallel requests.
							holder.d.setClickable(false);
							shareKnowledge(holder, tip);
						}
					});
					// 来源
					if (!TextUtils.isEmpty(tip.label) && !TextUtils.isEmpty(tip.link)) {
						holder.i.setVisibility(View.VISIBLE);
						holder.j.setText("" + tip.label);
						holder.i.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								WebIntent webIntent = new WebIntent(RecordBabyFeedActivity.this);
								webIntent.setBannerId("-1");
								webIntent.setTagUrl(tip.link);
								webIntent.setFromType("");
								RecordBabyFeedActivity.this.startActivity(webIntent);
							}
						});
					} else {
						holder.i.setVisibility(View.GONE);
					}
					// 第三方
					if (!TextUtils.isEmpty(tip.exurl)) {
						holder.h.setVisibility(View.VISIBLE);

						StringBuilder sb = new StringBuilder();
						sb.append("feedback_third_btn_").append(tip.extype);
						// The icon is looked up by name, feedback_third_btn_ followed by extype;
						// getIdentifier returns 0 when no such drawable exists, and then no icon
						// is set.
						int drawResId = getResources().getIdentifier(sb.toString(), "drawable", getPackageName());
						if (drawResId != 0) {
							Drawable drawable = getResources().getDrawable(
									drawResId);
							// setCompoundDrawables draws using the drawable's own bounds, so they
							// are set to its minimum size first.
							drawable.setBounds(0, 0, drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							holder.e.setCompoundDrawables(drawable, null, null, null);
						}

						holder.e.setText(tip.exname);
						holder.h.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(getApplicationContext(), PubWebActivity.class);
								intent.putExtra("tag_url", tip.exurl);
								startActivity(intent);
							}
						});
					} else {
						holder.h.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}

	}

	/**
	 * Caches the views of one row; every field is filled once in createItemView when the row is
	 * inflated.
	 */
	class FeedViewHolder {
		TextView a; // 标题
		TextView b; // 内容详情
		TextView c; // 赞
		TextView d; // 分享
		TextView e;// 第三方
		TextView f; // 收藏
		View g;
		FrameLayout h;
		LinearLayout i; // 来源
		TextView j; // 来源名字
		CircleImageView k; // 头图
		CircleImageView l;// 没有头图时的头像
		LinearLayout m;
		LinearLayout n;
		FrameLayout o;
		FrameLayout p;
		FrameLayout q;
		TextView r;
		TextView s;
		TextView t;
		View u;
		View v;
	}

	private ScrollListView listView;// 列表显示
	private FeedAdapter adapter;// 适配器
	private ImageView closeButton;
	/**
	 * The same list object is handed to FeedAdapter, so clearing and refilling it here changes
	 * what the adapter shows after notifyDataSetChanged.
	 */
	private List<Tip> tips = new ArrayList<Tip>();// 显示的数据
	/**
	 * Day currently shown; after each successful load it is moved to the dateline of the first
	 * displayed tip.
	 */
	private long selectedDateline;
	private TextView dateText;
	private TipLogic logic;
	private RelativeLayout leftIconLayout;
	private RelativeLayout rightIconLayout;
	private RelativeLayout emptyLayout;
	private boolean isEmpty = false;
	private int babyId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initViews must run before loadFeedbacks, which writes to listView, emptyLayout and
		// dateText; babyId is read first because loadFeedbacks passes it to TipLogic.
		super.onCreate(savedInstanceState);
		initViews();
		// A missing or non-numeric baby_id extra falls back to 0.
		babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"), 0);
		loadFeedbacks();// 拉取数据
	}

	public void initViews() {
		setupTitleBar();
		emptyLayout = (RelativeLayout) findViewById(R.id.relative_default);
		dateText = (TextView) findViewById(R.id.tv_time);
		closeButton = (ImageView) findViewById(R.id.img_close);
		listView = (ScrollListView) findViewById(R.id.recordList2);
		leftIconLayout = (RelativeLayout) findViewById(R.id.relat_leftIcon);
		rightIconLayout = (RelativeLayout) findViewById(R.id.relat_rightIcon);
		leftIconLayout.setOnClickListener(this);
		rightIconLayout.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	/**
	 * 拉去数据
	 */
	public void loadFeedbacks() {
		Intent intent = getIntent();
		// A missing record_dateline extra reads as 0, which is replaced by today's dateline.
		selectedDateline = intent.getLongExtra("record_dateline", 0);
		if (selectedDateline == 0L) {
			selectedDateline = CalendarLogic20.getTodayDateline();
		}

		logic = TipLogic.getInstance();
		tips.clear();
		// Offset 0 asks for the selected day itself; onClick passes -1 and 1 for the neighbouring
		// days.
		List<Tip> feedbacks = logic.getFeedbacks(selectedDateline, 0, babyId);
		List<Tip> nearbyFeedbacks = logic.getNearbyFeedbacks(selectedDateline, 0);

		// When both sources have data their first datelines are compared: equal means both lists
		// are shown, own feedback first; otherwise the later one wins. For example own feedback at
		// 500 and nearby at 300 keeps only the own feedback. If only one source has data, that one
		// is used.
		if (feedbacks != null && nearbyFeedbacks.size() > 0) {
			tips.clear();
			int timestamp1 = feedbacks.get(0).dateline;
			int timestamp2 = nearbyFeedbacks.get(0).dateline;
			if (timestamp1 == timestamp2) {
				tips.addAll(feedbacks);
				tips.addAll(nearbyFeedbacks);
			} else if (timestamp1 > timestamp2) {
				tips.addAll(feedbacks);
			} else {
				tips.addAll(nearbyFeedbacks);
			}
		} else if (feedbacks == null && nearbyFeedbacks.size() > 0) {
			tips.clear();
			tips.addAll(nearbyFeedbacks);
		} else if (feedbacks != null && nearbyFeedbacks.size() == 0) {
			tips.clear();
			tips.addAll(feedbacks);
		}
		// A new adapter is created around the refreshed list on every call of this method.
		adapter = new FeedAdapter(this, tips);
		listView.setAdapter(adapter);
		// Only the first load toggles isEmpty and can show the empty layout. Stepping with the
		// arrows only shows the list again once feedback is found.
		if (tips.size() < 1) {
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			isEmpty = true;
		} else {
			isEmpty = false;
			// Moving to the first tip's dateline makes the header and the next arrow step start
			// from the day actually shown, which may differ from the requested one.
			selectedDateline = tips.get(0).dateline;
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}

		dateText.setText(formatDateline(selectedDateline));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through the same closing layout reset as the close button,
		// but without setting RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeWithAnimation();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化布局
	 */
	public void setupTitleBar() {
		ActivityLayoutHelper.applyLayout(this, false, LayoutConfig.getDefault());
	}

	/**
	 * 退出
	 */
	public void closeWithAnimation() {
		ActivityLayoutHelper.resetLayout(this, true, LayoutConfig.getDefault());
	}

	@Override
	public void onClick(View v) {
		// The branches are separate ifs, not else-ifs, and notifyDataSetChanged at the end runs
		// after every click, including close.
		final int id = v.getId();
		if (id == R.id.img_close) {
			RecordBabyFeedActivity.this.setResult(RESULT_OK);
			closeWithAnimation();
		}
		if (id == R.id.relat_leftIcon) {
			// Asks for the day before selectedDateline; the merge below prefers the later of the
			// two first datelines, as loadFeedbacks does.
			List<Tip> feedbacks = logic.getFeedbacks(selectedDateline, -1, babyId);
			List<Tip> nearbyFeedbacks = logic.getNearbyFeedbacks(selectedDateline, -1);
			if (feedbacks != null && nearbyFeedbacks.size() > 0) {
				tips.clear();
				int timestamp1 = feedbacks.get(0).dateline;
				int timestamp2 = nearbyFeedbacks.get(0).dateline;
				if (timestamp1 == timestamp2) {
					tips.addAll(feedbacks);
					tips.addAll(nearbyFeedbacks);
				} else if (timestamp1 > timestamp2) {
					tips.addAll(feedbacks);
				} else {
					tips.addAll(nearbyFeedbacks);
				}
			} else if (feedbacks == null && nearbyFeedbacks.size() > 0) {
				tips.clear();
				tips.addAll(nearbyFeedbacks);
			} else if (feedbacks != null && nearbyFeedbacks.size() == 0) {
				tips.clear();
				tips.addAll(feedbacks);
			} else {
				// When neither source returns data the list is left untouched, so the previously
				// shown day and its tips stay on screen.
				MiscUtils.logMessage("宝宝没有反馈了~");
			}
			// Only a non-empty result moves selectedDateline and updates the header; the empty
			// layout is hidden but never shown again here.
			if (tips.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				selectedDateline = tips.get(0).dateline;
				dateText.setText(formatDateline(selectedDateline));
			}
		}

		if (id == R.id.relat_rightIcon) {
			// Asks for the day after selectedDateline; unlike the backward step, the merge keeps
			// the earlier first dateline, i.e. the one nearest the current day.
			List<Tip> feedbacks = logic.getFeedbacks(selectedDateline, 1, babyId);
			List<Tip> nearbyFeedbacks = logic.getNearbyFeedbacks(selectedDateline, 1);
			if (feedbacks != null && nearbyFeedbacks.size() > 0) {
				tips.clear();
				int timestamp1 = feedbacks.get(0).dateline;
				int timestamp2 = nearbyFeedbacks.get(0).dateline;
				if (timestamp1 == timestamp2) {
					tips.addAll(feedbacks);
					tips.addAll(nearbyFeedbacks);
				} else if (timestamp1 < timestamp2) {
					tips.addAll(feedbacks);
				} else {
					tips.addAll(nearbyFeedbacks);
				}
			} else if (feedbacks == null && nearbyFeedbacks.size() > 0) {
				tips.clear();
				tips.addAll(nearbyFeedbacks);
			} else if (feedbacks != null && nearbyFeedbacks.size() == 0) {
				tips.clear();
				tips.addAll(feedbacks);
			} else {
				// When nothing is found and the current day is today, a message about future dates
				// is logged instead of the no-more-feedback one.
				if (selectedDateline == CalendarLogic20.getTodayDateline()) {
					MiscUtils.logMessage("不可以查询未来时间的反馈哦~");
				} else {
					MiscUtils.logMessage("宝宝没有反馈了~");
				}
			}
			if (tips.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				selectedDateline = tips.get(0).dateline;
				dateText.setText(formatDateline(selectedDateline));
			}
		}

		adapter.notifyDataSetChanged();
	}

	private String formatDateline(long dateline) {
		StringBuilder sb = new StringBuilder();
		// A zero dateline is formatted as today.
		if (dateline == 0l) {
			dateline = CalendarLogic20.getTodayDateline();
		}
		// The integer is split by decimal digits: last two are the day, the two before are the
		// month, the rest is the year. For 90304, year 9 becomes "09", month 3 becomes "03", day 4
		// becomes "04", each followed by its string resource.
		long year = dateline / 10000;
		long month = (dateline % 10000) / 100;
		long day = dateline % 100;

		sb.append(MiscUtils.toStringSafe(year < 10 ? "0" + year : year))
		  .append(MiscUtils.getStringResource(R.string.year))
		  .append(MiscUtils.toStringSafe(
						  month < 10 ? "0" + month : month))
		  .append(MiscUtils.getStringResource(R.string.month))
		  .append(MiscUtils.toStringSafe(day < 10 ? "0" + day : day))
		  .append(MiscUtils.getStringResource(R.string.day_1));
		return sb.toString();
	}

	/*
	 * 点赞
	 */
	private void likeFeedback(final FeedViewHolder holder, final Tip tip) {
		// The like view is disabled at once and stays disabled after success, since a liked tip
		// cannot be liked again; only an error re-enables it.
		holder.c.setClickable(false);
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("fbcId", "" + tip.id));
		params.add(new BasicNameValuePair("fbcLike", "1"));

		ApiClient.getInstance().requestAsync("user@feedbackContent", "modifyFeedbackContent",
				params,
				new NetConfig.JsonCallback() {

					@Override
					public void onSuccess(JSONObject json)
							throws JSONException, SecurityException,
							IllegalArgumentException, NoSuchMethodException,
							InstantiationException, IllegalAccessException,
							InvocationTargetException {
						// Nothing changes unless the response contains fbcLike, the new count; it
						// then updates the Tip, the shown text and TipLogic's stored like state.
						if (json != null && json.has("fbcLike")) {
							String like = json.getString("fbcLike");
							tip.isFavorite = true;
							tip.like = like;
							holder.c.setText(like);
							TipLogic.getInstance().setLike(tip.id, 1, like);
							holder.c.setSelected(true);
						}
					}

					@Override
					public void onError(JSONObject json, ErrorInfo error) {
						holder.c.setClickable(true);
					}
				});
	}

	/*
	 * 收藏
	 */
	private void toggleFavorite(final FeedViewHolder holder, final Tip tip) {
		// The view is disabled while the request runs and re-enabled in both callbacks.
		holder.f.setClickable(false);
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("favType", "fdb"));
		// isfav sends the opposite of the current state: 1 to add a favorite, 0 to remove it.
		params.add(new BasicNameValuePair("isfav", tip.isFav ? "0" : "1"));
		params.add(new BasicNameValuePair("id", tip.getId() + ""));

		ApiClient.getInstance().requestAsync("wiki@knowledge", "fav", params,
				new NetConfig.JsonCallback() {

					@Override
					public void onSuccess(JSONObject json)
							throws JSONException, SecurityException,
							IllegalArgumentException, NoSuchMethodException,
							InstantiationException, IllegalAccessException,
							InvocationTargetException {
						// The success branch reads tip.isFav as it was when the request was sent,
						// flips it and persists the new value through TipLogic.setFav.
						if (tip.isFav) {
							TipLogic.getInstance().setFav(tip.getId() + "", "0");
							tip.isFav = false;
							MiscUtils.logObjectDetail("取消收藏成功！");
							holder.f.setClickable(true);
							holder.f.setText("收藏");
							holder.f.setSelected(false);
						} else {
							TipLogic.getInstance().setFav(tip.getId() + "", "1");
							tip.isFav = true;
							MiscUtils.logObjectDetail("收藏成功！");
							holder.f.setSelected(true);
							holder.f.setText("取消收藏");
							holder.f.setClickable(true);
						}

					}

					@Override
					public void onError(JSONObject json, ErrorInfo error) {
						// A message is logged only when there is no JSON body; the view is
						// re-enabled in every error case.
						if (json == null) {
							MiscUtils.logObjectDetail("网络错误，取消收藏失败！");
						}
						holder.f.setClickable(true);
					}
				});
	}

	/*
	 * 分享
	 */
	private void shareKnowledge(final FeedViewHolder holder, final Tip tip) {
		// Fetches the tip's share URL from the server before opening the share screen;
		// shareFeedback runs only when the response has a data object.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("id", tip.getId() + ""));
		params.add(new BasicNameValuePair("type", "fdb"));
		ApiClient.getInstance().requestAsync("wiki@knowledgeNew",
				"getKnowledgeById", params, new NetConfig.JsonCallback() {

					@Override
					public void onSuccess(JSONObject json)
							throws JSONException, SecurityException,
							IllegalArgumentException, NoSuchMethodException,
							InstantiationException, IllegalAccessException,
							InvocationTargetException {
						if (json != null && json.has("data")) {
							JSONObject shareInfo = json.getJSONObject("data");
							String shareUrl = shareInfo.getString("shareUrl");
							// No image is passed here, and the full tip content is sent to
							// shareFeedback, which truncates it.
							shareFeedback(tip.title, tip.content, "", shareUrl);
						}
						holder.d.setClickable(true);
					}

					@Override
					public void onError(JSONObject json, ErrorInfo error) {
						// The share view is re-enabled on error only when there is no JSON body;
						// otherwise it stays unclickable.
						if (json == null) {
							MiscUtils.logResource(R.string.network_1);
							holder.d.setClickable(true);
						}
					}
				});
	}

	private void bindButtons(final Tip tip, final FeedViewHolder holder) {
		// tip.buttonList is parsed as a JSON array; each entry supplies button_name as the label
		// and button_url as the target.
		JSONArray buttonArray = JSON.parseArray(tip.buttonList);
		int size = buttonArray.size();
		if (size > 0) {
			holder.n.setVisibility(View.VISIBLE);
			// One, two or three buttons show that many frames and the dividers between them; for
			// two buttons frames o and p and divider u are visible.
			switch (size) {
			case 1:
				setViewVisible(holder.o, true);
				setViewVisible(holder.p, false);
				setViewVisible(holder.q, false);
				setViewVisible(holder.u, false);
				setViewVisible(holder.v, false);
				break;
			case 2:
				setViewVisible(holder.o, true);
				setViewVisible(holder.p, true);
				setViewVisible(holder.q, false);
				setViewVisible(holder.u, true);
				setViewVisible(holder.v, false);
				break;
			case 3:
				setViewVisible(holder.o, true);
				setViewVisible(holder.p, true);
				setViewVisible(holder.q, true);
				setViewVisible(holder.u, true);
				setViewVisible(holder.v, true);

				break;

			}
			// Only indexes 0 to 2 are bound, to r, s and t; any further entries are ignored.
			for (int i = 0; i < size; i++) {
				final com.alibaba.fastjson.JSONObject button = buttonArray.getJSONObject(i);
				final String url = button.getString("button_url");
				final String name = button.getString("button_name");
				switch (i) {
				case 0:
					bindButton(holder.r, url, name);
					break;
				case 1:
					bindButton(holder.s, url, name);
					break;
				case 2:
					bindButton(holder.t, url, name);
					break;
				}
			}

		} else {
			holder.n.setVisibility(View.GONE);
		}
	}

	private void bindButton(TextView button, final String url, final String name) {
		button.setText(name);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each button opens its URL in PubWebActivity via the tag_url extra, started
				// through MiscUtils.startNewTask.
				Intent intent = new Intent(view.getContext(), PubWebActivity.class);
				intent.putExtra("tag_url", url);
				MiscUtils.startNewTask(intent);
			}
		});
	}

	/**
	 * false maps to GONE, so hidden views take no layout space.
	 */
	private void setViewVisible(View view, boolean flag) {
		if (flag) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	private void shareFeedback(String title, String content, String img,
			String url) {
		ShareIntent intent = new ShareIntent(this);
		// An empty title, URL or content is replaced by a fixed fallback title, a fixed URL and an
		// empty string respectively.
		String shareTitle = TextUtils.isEmpty(title) ? "育儿助手 生的漂亮" : title;
		url = TextUtils.isEmpty(url) ? "http://app-cn.example" : url;
		content = TextUtils.isEmpty(content) ? "" : content;
		intent.setImgPath("");
		// The shared text is cut to at most 100 characters by StringUtils.truncate.
		intent.setContent(StringUtils.truncate(content, 100));
		intent.setAddNumFlag("isAddNum");
		intent.setShareTitle(shareTitle);
		intent.setShareUrl(url);
		// setWbTitle is formatted from the raw title argument, not from the fallback shareTitle,
		// and setWbImgPath gets the passed image.
		intent.setWbTitle(String.format(MiscUtils.getStringResource(R.string.share_content_tip), title));
		intent.setWbUrl(url);
		intent.setWbImgPath(img);
		intent.setSource("育儿助手");
		// The share screen is started for a result with request code 0.
		startActivityForResultSafe(intent, 0);
	}
}
