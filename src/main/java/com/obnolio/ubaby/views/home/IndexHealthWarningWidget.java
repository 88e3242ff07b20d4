/*
 * Shows a home-screen card of health tips that the user pages through one tip at a time.
 * loadWarning builds a tip list on a background thread from a StatsBean, choosing tip categories
 * by its page number. It hands the list to WarningHandler, which replaces the shown list, binds
 * the tip at the current index and reports visibility through the ToggleListener. The ready flag
 * is cleared when a load starts and set again by the handler, so a second load cannot start while
 * one is running. Clicks then move the index, open linked pages or pass the whole list to the
 * feedback screen.
 */
package com.obnolio.ubaby.views.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.async.TaskExecutor;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.dayima.v2.ad.AdManager;
import com.obnolio.dayima.v2.activity.topic.logic.SpanHelper;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.calendar.RecordFeedBackActivity;
import com.obnolio.ubaby.activity.knowledge.KnowledgeActivity;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.logic.tip.TipRepository;
import com.obnolio.ubaby.model.tips.Tip;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.views.home.bean.StatsBean;
import com.obnolio.ubaby.views.home.model.ToggleListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class IndexHealthWarningWidget extends LinearLayout implements View.OnClickListener {

	private LinearLayout titleBar;
	private ToggleListener showListener;
	private TextView pageNumView;
	private TextView titleView;
	private TextView contentView; // 普通文本显示
	private TextView sourceView;
	private View sourceContainer;
	private TextView lastButton;
	private TextView nextButton;
	private RelativeLayout feedbackLayout;
	private TextView feedbackTypeView;
	/**
	 * Set from tips.size() only when the handler receives a list; while it is zero, onClick
	 * returns before touching any view.
	 */
	private int tipCount = 0;
	/**
	 * Not reset when a new list arrives, and "next" increments it without wrapping, so every read
	 * takes it modulo tipCount to stay in range.
	 */
	private int currentIndex = 0;
	private ArrayList<Tip> tips;
	private WarningHandler handler;
	private Random random;
	private TipRepository tipLogic;
	/**
	 * startTime of the last load that actually ran; it is sent to the feedback screen and used to
	 * fetch the date-based tips.
	 */
	private long dateline;
	/**
	 * Cleared when loadWarning starts a background load and set again in WarningHandler, so calls
	 * arriving in between only adjust visibility.
	 */
	private boolean ready = true;

	public void setModelShowListener(ToggleListener l) {
		this.showListener = l;
	}


	public IndexHealthWarningWidget(Context context) {
		this(context, null);
	}


	public IndexHealthWarningWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.index_health_warning_view, this, true);
		// 设置边距
		setPadding(0, 0, 0, 0);
		this.tips = new ArrayList<Tip>();
		pageNumView = (TextView) findViewById(R.id.num);
		titleView = (TextView) findViewById(R.id.warning_title);
		contentView = (TextView) findViewById(R.id.warning_content);
		sourceView = (TextView) findViewById(R.id.sourceName);
		sourceContainer = findViewById(R.id.tipSource);
		titleBar = (LinearLayout) findViewById(R.id.left_title);
		nextButton = (TextView) findViewById(R.id.next);
		lastButton = (TextView) findViewById(R.id.last);
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_type);
		feedbackTypeView = (TextView) findViewById(R.id.tv_type);

		nextButton.setOnClickListener(this);
		lastButton.setOnClickListener(this);
		titleBar.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		tipLogic = new TipRepository();
		// A Handler built without a Looper binds to the constructing thread's looper, so
		// handleMessage runs on the thread that created this view, not on the worker.
		handler = new WarningHandler();
		random = new Random();
	}

	public void loadWarning(final StatsBean stats) {
		// A zero startTime or a running load skips the query and keeps the card visible only if a
		// list from an earlier load is still held.
		if (stats.startTime == 0 || !ready) {
			if (tips == null || tips.size() == 0) {
				setVisibility(View.GONE);
			} else {
				setVisibility(View.VISIBLE);
			}
			return;
		}
		dateline = stats.startTime;
		ready = false;
		// The title bar opens the feedback screen with the tips list, so it stays unclickable
		// until the handler has swapped in the new list.
		this.titleBar.setClickable(false);
		TaskExecutor.executeAsync(new Runnable() {
			public void run() {
				// Local list that shadows the field; the field is only replaced on the handler's
				// thread, so the shown list is never changed under a click.
				ArrayList<Tip> tips = new ArrayList<Tip>();
				List<Tip> loadTips = TipLogic.getInstance().loadTips(stats.startTime, stats.count);
				if (loadTips != null) {
					tips.addAll(loadTips);
				}
				// Seeding with startTime makes the picks repeatable, so the same start time shows
				// the same tips on every load.
				random.setSeed(stats.startTime);
				int randomNum = Math.abs(random.nextInt());
				HashSet<String> direction = new HashSet<String>();
				List<Tip> categoryTips = null;

				if (stats.pageNum == 2) {
					direction.clear();
					if (stats.hasMore) {
						direction.add("_egg");
					} else if (stats.loaded) {
						direction.add("_period");
					} else if (stats.refreshing) {
						direction.add("_safe1");
					} else if (stats.finished) {
						direction.add("_safe2");
					} else {
						direction.add("_general");
					}
					categoryTips = tipLogic.queryTipsExcluding(direction, null, "22");
					// Picks up to three tips at consecutive indexes from a seeded offset, wrapping
					// around; with 5 tips and randomNum 7 the picks are indexes 2, 3 and 4, and
					// with fewer than 3 tips some repeat.
					for (int i = 0; i < 3 && categoryTips.size() != 0; i++) {
						tips.add(categoryTips.get(randomNum % categoryTips.size()));
						randomNum++;
					}
				} else if (stats.pageNum == 1) {
					// endTime is split into whole weeks and leftover days; for example 17 gives
					// "2w3d", while 0 is shown as "0w1d" instead of "0w0d".
					int rpWeek = (int) (stats.endTime / 7);
					int day = (int) (stats.endTime % 7);
					if (rpWeek == 0 && day == 0) {
						day = 1;
					}
					/*
					 * 逻辑设计 1、先显示当前爬行周的tips， 2、如果当前爬行周的tips不足3条，则查询范围改成通用tips。
					 */
					direction.clear();
					if (rpWeek >= 42) {
						direction.add("42w0d");
					} else {
						direction.add(rpWeek + "w" + day + "d");
					}
					if (direction.size() == 0) {
						direction.add("_general");
						categoryTips = tipLogic.getCategory23Tips(direction, null);
					} else {
						categoryTips = tipLogic.getCategory23Tips(direction, null);
						int num = categoryTips.size();
						// When the week tag yields fewer than three tips, the shortfall is filled
						// with seeded picks from "_general".
						if (num < 3) {
							direction.clear();
							direction.add("_general");
							List<Tip> tmpTips = tipLogic.getCategory23Tips(direction, null);
							for (int i = 0; i < (3 - num) && tmpTips.size() != 0; i++) {
								categoryTips.add(tmpTips.get(randomNum % tmpTips.size()));
								randomNum++;
							}
						}
					}
					// Takes the first three entries in order, wrapping with i % size, so a single
					// tip is added three times.
					for (int i = 0; i < 3 && categoryTips.size() != 0; i++) {
						tips.add(categoryTips.get(i % categoryTips.size()));
						randomNum++;
					}
				} else if (stats.pageNum == 3) { // 第3页
					// Age tag from formatAge, computed between startTime and a day duration - 1
					// days before it.
					direction.add(formatAge(stats.startTime, CalendarLogic20.addDays(stats.startTime, 1 - stats.duration)));
					categoryTips = tipLogic.getCategory24Tips(direction, null);// 取全部宝宝状态tip
					tips.addAll(categoryTips);
				} else if (stats.pageNum == 4) { // 第4页
					direction.add(formatAge(stats.startTime, CalendarLogic20.addDays(stats.startTime, 1 - stats.duration)));
					categoryTips = tipLogic.getCategory24Tips(direction, null);// 取全部宝宝状态tip
					tips.addAll(categoryTips);

					direction.clear();
					if (stats.hasMore) {
						direction.add("_egg");
					} else if (stats.loaded) {
						direction.add("_period");
					} else if (stats.refreshing) {
						direction.add("_safe1");
					} else if (stats.finished) {
						direction.add("_safe2");
					} else {
						direction.add("_general");
					}
					categoryTips = tipLogic.queryTipsExcluding(direction, null, String.valueOf(24));
					int tipSize = categoryTips.size();
					// An empty result adds nothing; fewer than three are all added; otherwise
					// three are picked from the seeded offset.
					if (tipSize > 0) {
						if (tipSize < 3) {
							tips.addAll(categoryTips);
						} else {
							for (int i = 0; i < 3; i++) {
								tips.add(categoryTips.get(randomNum % tipSize));
								randomNum++;
							}
						}
					}
				}
				//按日期添加的动态提示
				List<Tip> dynamicTips = TipLogic.getInstance().getDatelineTips(dateline);
				// Date-based tips are appended last, whatever the page number.
				if(dynamicTips.size() > 0){
					tips.addAll(dynamicTips);
				}
				
				// The list travels to the handler as msg.obj under what 100, the only value
				// handleMessage binds.
				Message msg = handler.obtainMessage();
				msg.what = 100;
				msg.obj = tips;
				handler.sendMessage(msg);
			}
		});
	}

	@SuppressWarnings("null")
	protected String formatAge(long startTime, long day) {
		Map<String, Integer> ageBreakdown = BabyDateUtils.calcAgeBreakdown(startTime, day);
		// ageBuilder is a shared field, so it is cleared first or an earlier tag would stay in
		// front.
		ageBuilder.setLength(0);
		if (ageBreakdown != null) {
			int yearOfAge = ageBreakdown.get("yearOfAge");
			if (yearOfAge < 10) {
				ageBuilder.append("0");
			}
			ageBuilder.append(yearOfAge);
			ageBuilder.append("Y");

			int monthOfAge = ageBreakdown.get("monthOfAge");
			if (monthOfAge < 10) {
				ageBuilder.append("0");
			}
			ageBuilder.append(monthOfAge);
			ageBuilder.append("M");

			int dayOfAge = ageBreakdown.get("dayOfAge");
			if (dayOfAge < 10) {
				ageBuilder.append("0");
			}
			ageBuilder.append(dayOfAge);
			ageBuilder.append("D");
		}
		return ageBuilder.toString();
	}

	/**
	 * Reused buffer for formatAge; its contents are only valid until the next call.
	 */
	protected StringBuilder ageBuilder = new StringBuilder();

	@Override
	public void onClick(View v) {
		if (tipCount == 0) {
			return;
		}
		switch (v.getId()) {
		case R.id.next:
			// Example with 4 tips: from index 3, "next" makes 4, which shows tip 0 and the label
			// "1/4".
			currentIndex++;
			Tip nextTip = tips.get(currentIndex % tipCount);
			// Feedback-style tips show only their linked text, with title, source and feedback
			// type hidden; other tips rebind all fields and report a "CK" statistic for the tip
			// id.
			if (nextTip.isFeedBack2) {
				bindFeedbackType("");
				titleView.setVisibility(View.INVISIBLE);
				sourceContainer.setVisibility(View.INVISIBLE);
				setLinkContent(nextTip.content);
			} else {
				feedbackLayout.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(nextTip.title);
				bindFeedbackType(nextTip.exname);
				bindContent(nextTip.content, nextTip.id + "", nextTip.isFeedBack);
				bindSource(nextTip.label, nextTip.link);
				AdManager.getInstance().submitUserStatistic(nextTip.id + "", "CK", "hometips");
			}
			PageTracker.getInstance().track(
					new String[] { v.getContext().getClass().getSimpleName(),
							PageTracker.TrackEvent.MAINPAGE_MAINPAGE_TipNext.toKey() });
			break;
		case R.id.last:
			// Going back from 0 jumps to tipCount - 1, so with 4 tips the label becomes "4/4".
			currentIndex--;
			if (currentIndex < 0) {
				currentIndex = tipCount - 1;
			}
			Tip lastTip = tips.get(currentIndex % tipCount);
			if (lastTip.isFeedBack2) {
				bindFeedbackType("");
				titleView.setVisibility(View.INVISIBLE);
				sourceContainer.setVisibility(View.INVISIBLE);
				setLinkContent(lastTip.content);
			} else {
				feedbackLayout.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(lastTip.title);
				bindFeedbackType(lastTip.exname);
				bindContent(lastTip.content, lastTip.id + "", lastTip.isFeedBack);
				bindSource(lastTip.label, lastTip.link);
				AdManager.getInstance().submitUserStatistic(lastTip.id + "", "CK", "hometips");
			}
			PageTracker.getInstance().track(
					new String[] { v.getContext().getClass().getSimpleName(),
							PageTracker.TrackEvent.MAINPAGE_MAINPAGE_TIPPRE.toKey() });
			break;
		case R.id.left_title:
			PageTracker.getInstance().track(
					new String[] { v.getContext().getClass().getSimpleName(),
							PageTracker.TrackEvent.Mainpage_Remind_All.toKey() });
			Intent feedback = new Intent(getContext(), RecordFeedBackActivity.class);
			feedback.putExtra("feed_back_dateline", dateline + "");
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", tips);
			feedback.putExtra("bundle", bundle);
			// Opens the feedback screen for a result with request code 36, passing the whole
			// current list and the dateline as a string.
			MiscUtils.startActivityForResultSafe(feedback, 36);
			break;
		case R.id.feedback_type:
			Tip tip = tips.get(currentIndex % tipCount);
			if (tip != null) {
				// The feedback-type label only opens a page when the tip has an exurl.
				if (!TextUtils.isEmpty(tip.exurl)) {
					Intent intent = new Intent(getContext(), PubWebActivity.class);
					intent.putExtra("tag_url", tip.exurl);
					MiscUtils.startNewTask(intent);
				}
			}
			break;
		default:
			break;
		}
		// Runs after every handled click, including the title-bar and feedback-type cases, and
		// shows a 1-based position.
		pageNumView.setText(currentIndex % tipCount + 1 + "/" + tipCount);
	}

	private void bindContent(String content, final String id, final boolean isFeedBack) {
		// Tip content is markup turned into HTML spans; the link movement method makes those spans
		// clickable inside the TextView.
		Spanned tagspan = Html.fromHtml(MarkupUtils.toHtml(content));
		contentView.setText(tagspan);
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableStringBuilder fancy = SpanHelper.replaceUrlSpans(tagspan, ApplicationManager.getContext());
		// When SpanHelper returns replaced spans they are shown instead, and touch focus is turned
		// off.
		if (fancy != null) {
			contentView.setText(fancy);
			contentView.setFocusableInTouchMode(false);
		}

		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PageTracker.getInstance().track(MiscUtils.parseIntOr(id, 0),
						new String[] { getContext().getClass().getSimpleName(),
								PageTracker.TrackEvent.Mainpage_Tips_Knowledge.toKey() });
				Intent intent = new Intent(getContext(), KnowledgeActivity.class);
				// Feedback tips open the knowledge page with type "fdb"; others pass only the id.
				if (isFeedBack) {
					intent.putExtra("knowledgeType", "fdb");
				}
				intent.putExtra("knowledge_id", id);
				MiscUtils.startNewTask(intent);
			}
		});
	}

	/**
	 * 设置单纯的LinkText
	 * 
	 * @param content
	 */
	private void setLinkContent(String content) {
		Spanned tagspan = Html.fromHtml(MarkupUtils.toHtml(content));
		contentView.setText(tagspan);
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableStringBuilder fancy = SpanHelper.replaceUrlSpans(tagspan, ApplicationManager.getContext());
		if (fancy != null) {
			contentView.setText(fancy);
			contentView.setFocusableInTouchMode(false);
		}
		// Removes any knowledge-page listener left by bindContent from an earlier tip.
		contentView.setOnClickListener(null);
	}

	private void bindSource(String label, final String url) {
		// Both a label and a URL are needed; otherwise the container is hidden but keeps its
		// space.
		if (TextUtils.isEmpty(label) || TextUtils.isEmpty(url)) {
			sourceContainer.setVisibility(View.INVISIBLE);
		} else {
			sourceView.setText(label);
			sourceContainer.setVisibility(View.VISIBLE);
			sourceView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), PubWebActivity.class);
					intent.putExtra("banner_id", "-1");
					intent.putExtra("tag_url", url);
					intent.putExtra("com.obnolio.dayima.action.from_type", "");
					MiscUtils.startNewTask(intent);
				}
			});
		}
	}

	public void bindFeedbackType(String exanme) {
		// An empty name hides the label with INVISIBLE, so the layout keeps its size.
		if (TextUtils.isEmpty(exanme)) {
			feedbackLayout.setVisibility(View.INVISIBLE);
		} else {
			feedbackLayout.setVisibility(View.VISIBLE);
			this.feedbackTypeView.setText(exanme);
		}
	}

	class WarningHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == 100) {
					tips = (ArrayList<Tip>) msg.obj;
					tipCount = tips.size();
					if (tipCount != 0) {
						setVisibility(View.VISIBLE);
						// Uses the kept index modulo the new size, so a shorter list still lands
						// in range.
						Tip tip = tips.get(currentIndex % tipCount);
						pageNumView.setText(currentIndex % tipCount + 1 + "/" + tipCount);
						if (tip.isFeedBack2) {
							bindFeedbackType("");
							titleView.setVisibility(View.INVISIBLE);
							sourceContainer.setVisibility(View.INVISIBLE);
							setLinkContent(tip.content);
						} else {
							titleView.setText(tip.title);
							bindFeedbackType(tip.exname);
							bindContent(tip.content, tip.id + "", tip.isFeedBack);
							bindSource(tip.label, tip.link);
						}
						if (showListener != null) {
							showListener.onToggle(true);
						}
					} else {
						// An empty result hides the whole card and tells the listener it is off.
						setVisibility(View.GONE);
						if (showListener != null) {
							showListener.onToggle(false);
						}
					}
				}
			}

			// Re-enabled for any message, so a later loadWarning can start again.
			titleBar.setClickable(true);
			ready = true;
			super.handleMessage(msg);
		}
	}
}
