/*
 * Drives the home tab: a horizontally paged view of one day plus a strip for the surrounding
 * Monday-to-Sunday week, both built from cached calendar data. Four IndexContainer pages are
 * recycled through an adapter with a very large page count. Each page remembers in its tag the
 * dateline it shows, so refreshDate only rebinds pages whose day changed or when a refresh is
 * forced. refreshDate finds which stored period range the selected day and its two neighbours fall
 * in and turns that into a status code. The header, week strip and pages are then rendered from
 * that result. The static dirty and force flags let other screens request a full reload, and
 * refreshDate clears them at its end.
 */
package com.obnolio.ubaby.views.tabs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.PageTracker.TrackEvent;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.activity.calendar.CalendarActivity;
import com.obnolio.ubaby.activity.calendar.CalendarWeekActivity;
import com.obnolio.ubaby.activity.course.PregnantRateAct;
import com.obnolio.ubaby.activity.knowledge.KnowledgeSearchActivity;
import com.obnolio.ubaby.activity.message.MessageCenterActivity;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20.DayInfo;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.logic.period.EventManager;
import com.obnolio.ubaby.logic.period.PregnancyRateCalculator;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.model.calendar.CalendarDayBean;
import com.obnolio.ubaby.model.tips.Tip;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.views.CircleView;
import com.obnolio.ubaby.views.calendar.TabCalendarView;
import com.obnolio.ubaby.views.index.IndexContainer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout root of the home tab; children come from R.layout.tabindexview, and all view lookups and
 * listeners are wired in onFinishInflate.
 */
public class TabIndexView extends LinearLayout {
	/**
	 * 当前展示的日期是否发生了变化，比如更新了数据之后，就要重置一下首页的数据。
	 */
	public static boolean dataDirty = false;
	/**
	 * 切换信息模式后，或者切换状态后，其实选择的日期并未动，单是要强制刷新一次。
	 */
	public static boolean forceRefresh = false;
	/**
	 * Adapter position of the page on screen; set in onPageSelected and used modulo 4 to pick the
	 * current container and its two neighbours.
	 */
	private int currentIndex;
	/**
	 * Pager that holds the recycled day pages.
	 */
	private ViewPager pager;
	/**
	 * Must exist before the first refreshDate call, which reads containers through it.
	 */
	private ContainerPagerAdapter pagerAdapter;
	/**
	 * Position last reported by onPageScrolled; onPageSelected compares it with the new position
	 * to tell a forward swipe from a backward one; -1 means no scroll has been seen yet.
	 */
	private int lastPageIndex = -1;
	// 上次加载时的信息模式
	private String infoMode;
	/**
	 * Exactly four containers, created in onFinishInflate and shared with the adapter by
	 * reference.
	 */
	private List<IndexContainer> containers;
	/**
	 * 当前展示的日期
	 */
	private long selectedDate;
	/**
	 * Status of the selected day from refreshDate: 1 in a range, 3 or 4 after the last range in
	 * "chanhou" mode, 5 past today and the due date in "huaiyun" mode, 2 otherwise.
	 */
	private int statusType;
	/**
	 * Status computed for the day before selectedDate, using the same codes as statusType.
	 */
	private int rangeType;
	/**
	 * Set only in the status 3/4 branch when endDiff exceeds 42; the date header click reads it to
	 * choose the calendar screen.
	 */
	private boolean chanhouOver = false;
	/**
	 * DayInfo of selectedDate, reused by bindDayView for its predicted and ovulation flags.
	 */
	private CalendarLogic20.DayInfo selectedDayInfo;
	/**
	 * Status computed for the day after selectedDate.
	 */
	private int weekType;
	/**
	 * True after onPageSelected until the pager goes idle; it makes the idle callback call
	 * showDate once per page change and not on every idle state.
	 */
	private boolean firstLoad = true;
	/**
	 * 今天的日期
	 */
	private long todayDate;
	/**
	 * Seven beans, Monday to Sunday, refilled by updateWeekStrip and then copied into the week
	 * strip views.
	 */
	private CalendarDayBean[] weekDays;
	/**
	 * Day offsets from refreshDate for the selected day, the day before and the day after: the
	 * Start values count from the range start and the End values count from the range end plus
	 * one.
	 */
	private long periodStart, periodEnd, nextPeriodStart, nextPeriodEnd,
			afterPeriodStart, afterPeriodEnd;

	/**
	 * Shown when the selected day is before today; returnTodayLeftView is shown when it is after;
	 * both are hidden on today.
	 */
	private TextView returnTodayView;
	private View returnTodayLeftView;

	private View containerView;
	/**
	 * Reused by formatBabyAge, which clears it on each call, so the returned String must be taken
	 * before the next call.
	 */
	protected StringBuilder builder = new StringBuilder();
	/**
	 * Tips keyed by strings such as "p2w1d"; loaded in onFinishInflate and reloaded in bindDayView
	 * only if null.
	 */
	private LinkedHashMap<String, Tip> tipMap;
	/**
	 * Loaded lazily and indexed by the offset from the range end; reloaded when the current offset
	 * has no tip.
	 */
	private SparseArray<Tip> tipArray;
	/**
	 * Current calendar cache; it is replaced whenever a requested day is missing from it, so each
	 * lookup must go through this field and not a saved copy.
	 */
	private CalendarLogic20.CalendarCache dataProvider;
	/**
	 * Due date from prefs (0 if unset); it stretches a range whose end is today and ends the
	 * "huaiyun" ranges in status 5.
	 */
	private long dueDate = 0;
	private TextView signCoinText;
	private TextView signMsgText;
	private View searchView;
	private TextView dateText;
	private LinearLayout weekLayout;
	/**
	 * Offset from the range start of the last selected day, exposed by getPregDay; -1 until
	 * refreshDate finds a range.
	 */
	private long pregDay = -1;
	/**
	 * Week key to picture path, parsed once from the "baby_pic" pref the first time a status 1 day
	 * is bound.
	 */
	private HashMap<String, String> babyPicMap;
	/**
	 * Last range visited by the search loop in refreshDate, not necessarily one that contains the
	 * selected day; the header click and bindDayView read it.
	 */
	Pair<Long, Long> currentPeriod;
	/**
	 * Ranges from CalendarLogic20.getPeriodList, read as (start, end) pairs in ascending order, so
	 * the newest range is at the end.
	 */
	private ArrayList<Pair<Long, Long>> periodList;
	/**
	 * Shared across instances: starts at 10 so the first refreshDate reports the period to
	 * ApiClient; bindDayView sets it to 0 after reporting, so later calls report only when a full
	 * reload sets isAlert.
	 */
	private static int visibleRange = 10;
	public TabIndexView(Context context) {
		this(context, null);
	}

	public TabIndexView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Inflates with attach set to true, so the layout's views become children of this
		// LinearLayout and onFinishInflate can look them up.
		LayoutInflater.from(context).inflate(R.layout.tabindexview, this, true);
		if (isInEditMode()) {
			return;
		}
	}

	/**
	 * Central refresh: stores the date, reloads range data when needed, classifies the selected
	 * day and its neighbours, renders the header and week strip, then rebinds any page whose tag
	 * does not match its day. When clickTabCalendar is true only the current page is touched;
	 * otherwise the previous and next pages are also brought up to date and scrolled to the top.
	 */
	public void refreshDate(long dateline, boolean refresh,
			boolean clickTabCalendar, int followMenses) {
		String mode = PrefsHelper.getString("ubaby_info_mode");
		selectedDate = dateline;
		// Named nextDate but it is the day before the selected one; afterDate is the day after.
		long nextDate = CalendarLogic20.addDays(this.selectedDate, -1);
		long afterDate = CalendarLogic20.addDays(this.selectedDate, 1);
		long diff = -1;
		long nextDiff = -1;
		long nextEndDiff = -1;
		long endDiff = -1;
		long afterEndDiff = -1;
		int tempStatus = 2;
		// True on the first call and after any report reset; forced to true below on a full
		// reload.
		boolean isAlert = visibleRange>5;
		// Full reload when the mode string is not the stored one (compared with !=) or when either
		// static flag is set: reread the due date and ranges, rebuild the range cache around the
		// selected day, and set tag -1 on the containers at currentIndex..currentIndex+3, which
		// modulo 4 covers all four, so every page rebinds.
		if (mode != infoMode || dataDirty || forceRefresh) {
			dueDate = PrefsHelper.getLong("info_yuchan", 0L);
			periodList =CalendarLogic20.getPeriodList();
			CalendarRangeCache.clearCache();
			CalendarRangeCache.reset();
			dataProvider = CalendarRangeCache.buildCalendarRange(this.selectedDate);
			infoMode = mode;
			for (int i = 0; i < 4; i++) {
				pagerAdapter.getView(currentIndex + i).setTag(-1);
			}
			refreshPages();
			isAlert = true;
		}
		if (this.selectedDate > CalendarLogic20.getTodayDateline()) {
			returnTodayView.setVisibility(View.GONE);
			returnTodayLeftView.setVisibility(View.VISIBLE);
		} else if (this.selectedDate < CalendarLogic20.getTodayDateline()) {
			returnTodayView.setVisibility(View.VISIBLE);
			returnTodayLeftView.setVisibility(View.GONE);
		} else {
			returnTodayView.setVisibility(View.GONE);
			returnTodayLeftView.setVisibility(View.GONE);
		}
		// A day outside the cached range gives null; each null case below clears the cache and
		// builds a new range around that day, so dataProvider ends up centred on the last day that
		// was missing.
		selectedDayInfo = dataProvider.getDayInfo(this.selectedDate);
		CalendarLogic20.DayInfo nextDayInfo = dataProvider.getDayInfo(nextDate);
		CalendarLogic20.DayInfo afterDayInfo = dataProvider.getDayInfo(afterDate);
		if (selectedDayInfo == null) {
			CalendarRangeCache.clearCache();
			dataProvider = CalendarRangeCache.buildCalendarRange(this.selectedDate);
			selectedDayInfo = dataProvider.getDayInfo(this.selectedDate);
		}
		if (nextDayInfo == null) {
			CalendarRangeCache.clearCache();
			dataProvider = CalendarRangeCache.buildCalendarRange(nextDate);
			nextDayInfo = dataProvider.getDayInfo(nextDate);
		}
		if (afterDayInfo == null) {
			CalendarRangeCache.clearCache();
			dataProvider = CalendarRangeCache.buildCalendarRange(afterDate);
			afterDayInfo = dataProvider.getDayInfo(afterDate);
			
		}
		int afterStatus;
		long afterDiff;
		// With no ranges, every status stays 2 and every offset -1, so bindDayView falls through
		// to the marker branch.
		if (periodList != null && periodList.size() > 0) {
			int size = periodList.size();
			afterStatus = 2;
			afterDiff = -1;
			endDiff = -1;
			// 从最近的周期往前找，直到当天、前一天或后一天落在某个周期内
			for (int j = size - 1; j >= 0; j--) {
				currentPeriod = periodList.get(j);
				long endTime = currentPeriod.second;
				// A range whose end is today is treated as running to the due date when that date
				// is later, so a range still in progress covers the coming days.
				if (currentPeriod.second == this.todayDate
						&& dueDate > this.todayDate) {
					endTime = dueDate;
				}
				// Written on each iteration, so the activity ends up holding the same range as
				// currentPeriod.
				HomePageActivity.feedBackTimePair = currentPeriod;
				diff = CalendarLogic20.daysBetween(
						currentPeriod.first, this.selectedDate);
				// diff counts days from the period start. endDiff counts from the (possibly
				// stretched) end, plus one.
				endDiff = CalendarLogic20.daysBetween(endTime,
						this.selectedDate) + 1;
				// Example: a range starting 10 days before the selected day gives diff 10,
				// nextDiff 9 and afterDiff 11, assuming daysBetween counts forward from its first
				// argument.
				nextDiff = CalendarLogic20.daysBetween(
						currentPeriod.first, nextDate);
				nextEndDiff = CalendarLogic20.daysBetween(endTime,
						nextDate) + 1;
				afterDiff = CalendarLogic20.daysBetween(
						currentPeriod.first, afterDate);
				afterEndDiff = CalendarLogic20.daysBetween(endTime,
						afterDate) + 1;

				boolean found;
				// Status codes used below: 1 is inside the range, with the end day included except
				// in "chanhou" mode. 5 is "huaiyun" mode past both today and the due date. 3 or 4
				// is "chanhou" mode on or after the end of the newest period, with 4 once endDiff
				// exceeds 42. 2 is none of these. The same rules are repeated for the day before
				// and the day after.
				if (this.selectedDate >= currentPeriod.first
						&& this.selectedDate <= endTime
						&& !"chanhou".equals(this.infoMode)) {
					statusType = 1;
					found = true;
				} else if (this.selectedDate >= currentPeriod.first
						&& this.selectedDate < endTime) {
					statusType = 1;
					found = true;
				} else if ("huaiyun".equals(this.infoMode)
						&& this.selectedDate > CalendarLogic20
								.getTodayDateline()
						&& this.selectedDate > dueDate) {
					statusType = 5;
					found = true;
				} else if (this.selectedDate >= currentPeriod.second
						&& "chanhou".equals(this.infoMode) && j == size - 1) {
					// Example: a selected day whose endDiff is 43 gives status 4 and chanhouOver
					// true; with endDiff 42 it gives status 3.
					if (endDiff > 42L) {
						statusType = 4;
					} else {
						statusType = 3;
					}

					if (endDiff > 42L)
						this.chanhouOver = true;
					else
						this.chanhouOver = false;

					found = true;
				} else {
					statusType = 2;
					found = false;
				}

				/**
				 * 前一天的环境信息
				 */
				if (nextDate >= currentPeriod.first
						&& nextDate <= endTime && !"chanhou".equals(this.infoMode)) {
					found = true;
					tempStatus = 1;
				} else if (nextDate >= currentPeriod.first
						&& nextDate < endTime) {
					found = true;
					tempStatus = 1;
				} else if ("huaiyun".equals(this.infoMode)
						&& nextDate > CalendarLogic20
								.getTodayDateline() && nextDate > dueDate) {
					found = true;
					tempStatus = 5;
				} else if (nextDate >= currentPeriod.second
						&& "chanhou".equals(this.infoMode) && j == size - 1) {
					found = true;
					if (nextEndDiff > 42L) {
						tempStatus = 4;
					} else {
						tempStatus = 3;
					}
				} else {
					tempStatus = 2;
				}

				/**
				 * 后一天的环境信息
				 */
				if (afterDate >= currentPeriod.first
						&& afterDate <= endTime && !"chanhou".equals(this.infoMode)) {
					afterStatus = 1;
					found = true;
				} else if (afterDate >= currentPeriod.first
						&& afterDate < endTime) {
					afterStatus = 1;
					found = true;
				} else if ("huaiyun".equals(this.infoMode)
						&& afterDate > CalendarLogic20
								.getTodayDateline() && afterDate > dueDate) {
					afterStatus = 5;
					found = true;
				} else if (afterDate >= currentPeriod.second
						&& "chanhou".equals(this.infoMode) && j == size - 1) {
					if (afterEndDiff > 42L) {
						afterStatus = 4;
					} else {
						afterStatus = 3;
					}
					found = true;
				} else {
					afterStatus = 2;
				}

				// The search stops at the newest range in which any of the three days matched; if
				// none matched, the values from the oldest range are kept.
				if (found) {
					break;
				}
			}
		} else {
			statusType = 2;
			tempStatus = 2;
			afterStatus = 2;
			afterEndDiff = -1;
			afterDiff = -1;
			nextDiff = -1;
			diff = -1;
		}
		this.rangeType = tempStatus;
		weekType = afterStatus;
		periodStart = diff;
		nextPeriodStart = nextDiff;
		afterPeriodStart = afterDiff;
		periodEnd = endDiff;
		nextPeriodEnd = nextEndDiff;
		afterPeriodEnd = afterEndDiff;
		// Header rendering uses the selected day's values and must come before pregDay is stored
		// and before the week strip is rebuilt.
		bindDayView(containerView, selectedDayInfo, statusType, diff, endDiff,isAlert);
		pregDay = diff;
		updateWeekStrip();
		IndexContainer currentContainer = (IndexContainer) pagerAdapter
				.getView(currentIndex );
		IndexContainer nextContainer = (IndexContainer) pagerAdapter
				.getView(currentIndex - 1);
		IndexContainer afterContainer = (IndexContainer) pagerAdapter
				.getView(currentIndex + 1);
		// Each container's tag holds the dateline it last displayed, read as a long with -1L as
		// the fallback; -1 forces a rebind.
		long tag = MiscUtils.parseLongOr(currentContainer.getTag(),
				-1L);
		long nextTag = MiscUtils.parseLongOr(nextContainer.getTag(),
				-1L);
		long afterTag = MiscUtils.parseLongOr(afterContainer.getTag(),
				-1L);
		// From the tab calendar only the visible page is refreshed; its neighbours keep their tags
		// and are rebound when the pager brings them on screen.
		if (clickTabCalendar) {
			if (tag < 0 || tag != selectedDate || refresh) {
				currentContainer.setTag(selectedDate);
				currentContainer.dispatchEvent(selectedDayInfo, statusType,
						diff, endDiff, followMenses , infoMode);
				currentContainer.forwardEvent(selectedDayInfo, statusType,
						diff, endDiff, -1, infoMode);
			}
		} else { 
			if (tag < 0 || tag != selectedDate || refresh) {
				currentContainer.setTag(selectedDate);
				currentContainer.dispatchEvent(selectedDayInfo, statusType,
						diff, endDiff, followMenses, infoMode);
				currentContainer.forwardEvent(selectedDayInfo, statusType,
						diff, endDiff, -1, infoMode);
			} else {
				currentContainer.forwardEvent(selectedDayInfo, statusType,
						diff, endDiff, -1, infoMode);
			}
			// The neighbour pages get their own status and offsets through dispatchEvent, but
			// forwardEvent receives the selected day's values.
			if (nextTag < 0 || nextTag != nextDate || refresh) {
				ScrollView sv = (ScrollView) nextContainer
						.findViewById(R.id.scrollview);
				sv.scrollTo(0, 0);
				nextContainer.setTag(nextDate);
				nextContainer.dispatchEvent(nextDayInfo, tempStatus,
						nextDiff, nextEndDiff, followMenses, infoMode);
				nextContainer.forwardEvent(nextDayInfo, statusType,
						diff, endDiff, -1, infoMode);
			}
			if (afterTag < 0 || afterTag != afterDate || refresh) {
				ScrollView sv = (ScrollView) afterContainer
						.findViewById(R.id.scrollview);
				sv.scrollTo(0, 0);
				afterContainer.setTag(afterDate);
				afterContainer.dispatchEvent(afterDayInfo, afterStatus,
						afterDiff, afterEndDiff, followMenses , infoMode);
				afterContainer.forwardEvent(afterDayInfo, statusType,
						diff, endDiff, -1, infoMode);
			}
		}
		// Cleared only after every page has been rebound, so a request made by another screen is
		// used up by exactly one refresh.
		dataDirty = false;
		forceRefresh = false;
	}
	

	/**
	 * Entry point for swipes, week-strip taps, return-to-today and data changes; it never
	 * restricts the refresh to the current page and passes followMenses 0.
	 */
	public void showDate(long dateline, boolean refresh) {
		refreshDate(dateline, refresh, false, 0);
	}
	
	public long getPregDay() {
		return pregDay;
	}

	/**
	 * Order matters here: the views, week beans, ranges, cache and tip map must be ready before
	 * the adapter is set, and the adapter must be set before showDate, because refreshDate reads
	 * containers through it.
	 */
	@Override
	protected void onFinishInflate() {
		signCoinText = (TextView) findViewById(R.id.sign_coin);
		signMsgText = (TextView) findViewById(R.id.sign_msg);
		searchView = findViewById(R.id.search_gloab_rl);
		pager = (ViewPager) findViewById(R.id.vPager);
		containerView =  findViewById(R.id.container);
		weekLayout = (LinearLayout) findViewById(R.id.week);
		returnTodayView = (TextView) findViewById(R.id.return_today);
		returnTodayLeftView = findViewById(R.id.return_today_left);
		dueDate = PrefsHelper.getLong("info_yuchan", 0L);
		weekDays = new CalendarDayBean[7];
		todayDate = CalendarLogic20.getTodayDateline();
		for (int i = 0; i < 7; i++) {
			weekDays[i] = new CalendarDayBean();
		}
		periodList = CalendarLogic20.getPeriodList();
		infoMode = PrefsHelper.getString("ubaby_info_mode");
		dataProvider  = CalendarRangeCache.getTodayCalendarRange();
		selectedDayInfo = dataProvider.getDayInfo(CalendarLogic20
				.getTodayDateline());
		dateText = (TextView) findViewById(R.id.tv_date);
		tipMap = TipLogic.getInstance().loadTips((String) null);
		containers = new ArrayList<IndexContainer>();
		// Builds the four pages that the adapter recycles; each page gets a listener that rebuilds
		// the week strip on page change and reloads today's cache and redraws the day on data
		// change.
		for (int i = 0; i < 4; i++) {
			IndexContainer container = new IndexContainer(getContext());
			final ScrollView scrollView = (ScrollView) container
					.findViewById(R.id.scrollview);
			container.setChangeListener(new OnDayChangeListener() {
				@Override
				public void onPageChanged(DayInfo selectedDayInfo) {
					updateWeekStrip();
				}

				@Override
				public void onDataChanged(DayInfo selectedDayInfo) {
					if (TabIndexView.this != null) {
						CalendarRangeCache.clearCache();
						dataProvider=CalendarRangeCache.getTodayCalendarRange();
						showDate(selectedDate, true);
					}
				}
			});
			containers.add(container);
			// Touches on the page's empty area are passed to the header view below it, with Y
			// shifted by the page's scroll offset so coordinates match the header; returning true
			// consumes the event on the page.
			container.findViewById(R.id.empty).setOnTouchListener(
					new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							event.setLocation(event.getX(), event.getY()
									- scrollView.getScrollY());
							containerView.dispatchTouchEvent(event);
							return true;
						}
					});
		}

		// Check-in button: anonymous users are sent to login with back navigation enabled, the
		// others to the web check-in page.
		signCoinText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PageTracker.getInstance().track(
						new String[] {
								getContext().getClass().getSimpleName(),
								TrackEvent.Mainpage_Mainpage_Punch.toKey() });
				Intent intent = new Intent();
				if (!User.isAnonymouse()) {
					// 跳转到签到页面
					intent.setClass(getContext(), PubWebActivity.class);
					intent.putExtra("com.obnolio.ubaby.action.from_type",
							"Usign");
					getContext().startActivity(intent);
				} else {
					// 请先登录
					intent.setClass(getContext(), LoginAndReg.class);
					intent.putExtra("login_page_source", "la");
					intent.putExtra("need_show_back_btn", true);
					MiscUtils.startNewTask(intent);
				}
			}
		});

		signMsgText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PageTracker.getInstance().track(
						new String[] {
								getContext().getClass().getSimpleName(),
								TrackEvent.MainPage_MainPage_Message.toKey() });
				MiscUtils.startNewTask(new Intent(getContext(),
						MessageCenterActivity.class));
			}
		});
		searchView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PageTracker.getInstance().track(
						new String[] {
								getContext().getClass().getSimpleName(),
								TrackEvent.MainPage_MainPage_Search  .toKey() });
				Intent intent = new Intent();
				intent.setClass(getContext(), KnowledgeSearchActivity.class);
				MiscUtils.startNewTask(intent);
			}
		});
		// Date header click: picks the calendar screen from the selected day's status; every route
		// uses request code 37.
		dateText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent calroute = new Intent();
				// Range length in days from the range start to its end, with the end stretched to
				// the due date just as in refreshDate; it stays 0 when no range has been seen.
				long currentDayAfter = todayDate;
				int menstruationPeriod = 0;
				if (currentPeriod != null) {
					currentDayAfter = currentPeriod.second;
					if (currentPeriod.second == todayDate
							&& dueDate > todayDate) {
						currentDayAfter = dueDate;
					}
					
					menstruationPeriod = (int) CalendarLogic20.daysBetween(
							currentPeriod.first, currentDayAfter);
				}

				// The week calendar is used for a status 1 day outside "chanhou" mode only when
				// the range is longer than 100 days; shorter ranges open the month calendar below.
				if (statusType == 1
						&& menstruationPeriod > 100
						&& !"chanhou".equals(infoMode)) {
					calroute.setClass(getContext(), CalendarWeekActivity.class);
					calroute.putExtra(CalendarWeekActivity.extraStartTime,
							currentPeriod.first);
					calroute.putExtra(CalendarWeekActivity.extraEndTime,
							currentDayAfter);
					calroute.putExtra(CalendarWeekActivity.extraDateline,
							selectedDate);
					MiscUtils.startActivityForResultSafe(calroute, 37);
				} else if (statusType == 1 && "chanhou".equals(infoMode)) {
					calroute.setClass(getContext(), CalendarWeekActivity.class);
					calroute.putExtra(CalendarWeekActivity.extraStartTime,
							currentPeriod.first);
					calroute.putExtra(
							CalendarWeekActivity.extraEndTime,
							CalendarLogic20.addDays(currentPeriod.second,
									42L));
					calroute.putExtra(CalendarWeekActivity.extraDateline,
							selectedDate);
					MiscUtils.startActivityForResultSafe(calroute, 37);
				} else if ((statusType == 4 || statusType == 3)
						&& "chanhou".equals(infoMode) && !chanhouOver) {
					calroute.setClass(getContext(), CalendarWeekActivity.class);
					calroute.putExtra(CalendarWeekActivity.extraStartTime,
							currentPeriod.first);
					calroute.putExtra(
							CalendarWeekActivity.extraEndTime,
							CalendarLogic20.addDays(currentPeriod.second,
									42L));
					calroute.putExtra(CalendarWeekActivity.extraDateline,
							selectedDate);
					MiscUtils.startActivityForResultSafe(calroute, 37);
				} else {
					calroute.setClass(getContext(), CalendarActivity.class);
					TabCalendarView.setCurrentDateline(selectedDate);
					calroute.putExtra(CalendarWeekActivity.extraStartTime,
							selectedDate);
					MiscUtils.startActivityForResultSafe(calroute, 37);
				}
			}
		});
		
		// A page count of Integer.MAX_VALUE lets the user keep swiping with only four views; the
		// adapter maps each position onto a container modulo 4.
		pagerAdapter = new ContainerPagerAdapter(containers,
				Integer.MAX_VALUE);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// onPageScrolled reports the left page while scrolling, so a forward swipe still
				// reports the old position (last < current, add a day) while a backward swipe
				// reports the new one (last == current, subtract a day).
				currentIndex = position;
				if (lastPageIndex == -1) {
					selectedDate = CalendarLogic20.getTodayDateline();
					
				} else if (lastPageIndex < currentIndex) {
					selectedDate = CalendarLogic20.addDays(selectedDate, 1);
					
				} else if (lastPageIndex == currentIndex) {
					selectedDate = CalendarLogic20.addDays(selectedDate, -1);
					
				}
				HomePageActivity.todayDateline2 = selectedDate;
				firstLoad = true;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				lastPageIndex = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The day is reloaded only once the swipe settles, so pages are not rebound during
				// the scroll animation.
				if (state == ViewPager.SCROLL_STATE_IDLE && firstLoad) {
					showDate(selectedDate, false);
					firstLoad = false;
				}
			}
		});
		// Starts near the middle of the page range so the user can swipe in both directions from
		// the start.
		pager.setCurrentItem(1073741823);
		lastPageIndex = pager.getCurrentItem();
		// Both return-to-today buttons jump to today without moving the pager, so currentIndex and
		// the page tags stay as they are and showDate rebinds the current page.
		returnTodayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedDate = CalendarLogic20.getTodayDateline();
				
				HomePageActivity.todayDateline2 = selectedDate;
				showDate(selectedDate, false);
			}
		});
		returnTodayLeftView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedDate = CalendarLogic20.getTodayDateline();
				
				HomePageActivity.todayDateline2 = selectedDate;
				showDate(selectedDate, false);
			}
		});
		showDate(selectedDate, false);
		refreshPages();
		super.onFinishInflate();
	}

	/**
	 * Finds the Monday of the selected week from Calendar.DAY_OF_WEEK (Sunday 1, Monday 2), fills
	 * weekDays for the seven days from it, then draws the strip, creating its seven views on first
	 * use.
	 */
	private void updateWeekStrip() {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(CalendarLogic20.toEpochSeconds(selectedDate) * 1000L);
		int week = ca.get(Calendar.DAY_OF_WEEK);
		// 以上为计算selectedDate是星期几，下面去取selectedDate这周的星期一以及星期日
		long selectedDate2;
		// Sunday is the last column, so its Monday is 6 days back and column 6 is checked; for any
		// other day Monday is week-2 days back, e.g. Wednesday (4) goes back 2 and checks column
		// 2.
		if (week == 1) {
			selectedDate2 = CalendarLogic20.addDays(selectedDate,
					-6);
			for (int i = 0; i < 7; i++) {
				CalendarLogic20.DayInfo dayInfo = dataProvider
						.getDayInfo(selectedDate2);
				// A day outside the cache rebuilds the range around it; a day still missing
				// afterwards is shown unclickable with no marks.
				if (dayInfo == null) {
					CalendarRangeCache.clearCache();
					dataProvider = CalendarRangeCache.buildCalendarRange(selectedDate2);
					dayInfo = dataProvider.getDayInfo(selectedDate2);
				}
				if (dayInfo == null) {
					weekDays[i].setClicked(false);
					weekDays[i].setChecked(false);
					weekDays[i].setToday(false);
					weekDays[i].setRecorded(false);
				} else {
					weekDays[i].setClicked(true);
					if (i == 6) {
						weekDays[i].setChecked(true);
					} else {
						weekDays[i].setChecked(false);
					}
					// The record mark needs both the cache's recorded flag and at least one real
					// entry checked by hasRecord.
					weekDays[i].setRecorded(dayInfo.recorded
							&& hasRecord(dayInfo));
					weekDays[i].setmTime(selectedDate2);
					// 是否是在今天
					if (selectedDate2 == CalendarLogic20
							.getTodayDateline()) {
						weekDays[i].setToday(true);
					} else {
						weekDays[i].setToday(false);
					}
				}
				selectedDate2 = CalendarLogic20
						.addDays(selectedDate2, 1);

			}
		} else {
			selectedDate2 = CalendarLogic20.addDays(selectedDate,
					-(week - 2));
			for (int i = 0; i < 7; i++) {
				CalendarLogic20.DayInfo dayInfo = dataProvider
						.getDayInfo(selectedDate2);
				if (dayInfo == null) {
					dataProvider = CalendarRangeCache.buildCalendarRange(selectedDate2);
					dayInfo = dataProvider.getDayInfo(selectedDate2);
				}
				if (dayInfo == null) {
					weekDays[i].setClicked(false);
				} else {
					weekDays[i].setClicked(true);
					if (i == (week - 2)) {
						weekDays[i].setChecked(true);
					} else {
						weekDays[i].setChecked(false);
					}
					weekDays[i].setRecorded(dayInfo.recorded
							&& hasRecord(dayInfo));
					weekDays[i].setmTime(selectedDate2);
					// 是否是在今天
					if (selectedDate2 == CalendarLogic20
							.getTodayDateline()) {
						weekDays[i].setToday(true);
					} else {
						weekDays[i].setToday(false);
					}
				}
				selectedDate2 = CalendarLogic20
						.addDays(selectedDate2, 1);
			}
		}
		// Strip views are built only once; each tap shifts selectedDate by the column's distance
		// from the current weekday's column, using the same Monday rule as above.
		if (weekLayout.getChildCount() == 0) {
			String[] texts = new String[] { "一", "二", "三", "四", "五", "六", "日" };
			for (int i = 0; i < texts.length; i++) {
				View child = MiscUtils.inflateView(R.layout.home_header_week_nav_item);
				final int viewIndex = i;
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Calendar ca = Calendar.getInstance();
						ca.setTimeInMillis(CalendarLogic20
								.toEpochSeconds(selectedDate) * 1000L);
						int week = ca.get(Calendar.DAY_OF_WEEK);
						if (week == 1) {
							selectedDate = CalendarLogic20.addDays(selectedDate,
									viewIndex - 6);
						} else {
							selectedDate = CalendarLogic20.addDays(selectedDate,
									viewIndex - (week - 2));
						}
						HomePageActivity.todayDateline2 = selectedDate;
						showDate(selectedDate, false);
					}
				});
				int width = MiscUtils.getScreenWidth() / 7;
				ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
				if (layoutParams != null) {
					layoutParams.width = width;
				} else {
					layoutParams = new LayoutParams(width,
							LayoutParams.WRAP_CONTENT);
				}
				// Each column is set to one seventh of the screen width.
				child.setLayoutParams(new LayoutParams(width,
						LayoutParams.WRAP_CONTENT));
				((TextView) child.findViewById(R.id.week_content))
						.setText(texts[i]);
				weekLayout.addView(child);
			}
		}
		// Draws the beans into the views, keeping a WeekViewHolder in each view's tag so lookups
		// happen once per view.
		for (int i = 0; i < 7; i++) {

			View child = weekLayout.getChildAt(i);
			WeekViewHolder holder = (WeekViewHolder) child.getTag();
			if (holder == null) {
				holder = new WeekViewHolder();
				holder.weekContent = child.findViewById(R.id.week_content);
				holder.todayMark = child.findViewById(R.id.week_today);
				holder.recordMark = child
						.findViewById(R.id.week_record_chosed);
				holder.bgText = (TextView) child.findViewById(R.id.bgTxt);
				child.setTag(holder);
			}
			if (weekDays[i].isChecked()) {
				child.setSelected(true);
			} else {
				child.setSelected(false);
			}
			if (weekDays[i].isClicked()) {
				holder.weekContent.setClickable(false);
			}
			// The today mark is hidden on the selected column so it does not overlap the selected
			// state.
			if (weekDays[i].isToday() && !weekDays[i].isChecked()) {
				holder.todayMark.setVisibility(View.VISIBLE);
			} else {
				holder.todayMark.setVisibility(View.INVISIBLE);
			}
			if (weekDays[i].isRecorded()) {
				holder.recordMark.setVisibility(View.VISIBLE);
			} else {
				holder.recordMark.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 渲染经期信息的界面
	 */
	private void bindDayView(View root, DayInfo dayInfo, int statusType,
			final long offset, final long chanhouOffset, boolean isAlert) {
		int find = 0;
		long diff = 0;
		// View lookups and the fixed ring styling are done once and cached in a DayViewHolder on
		// the root's tag.
		DayViewHolder holder = (DayViewHolder) root.getTag();
		if (holder == null) {
			holder = new DayViewHolder();
			holder.dateText = (TextView) root.findViewById(R.id.tv_date);
			holder.periodText = (TextView) root.findViewById(R.id.tv_period);
			holder.desText = (TextView) root.findViewById(R.id.tv_des);
			holder.babyText = (TextView) root.findViewById(R.id.tv_baby);
			holder.percentView = root.findViewById(R.id.percent);
			holder.picView = (RecyclingImageView) root
					.findViewById(R.id.baby_pic);
			holder.chanhouText = (TextView) root.findViewById(R.id.tv_chanhou);
			holder.chanhouDesText = (TextView) root
					.findViewById(R.id.tv_chanhou_des);
			holder.circleView = (CircleView) root.findViewById(R.id.circle);
			holder.circleView.setmRadius(MiscUtils.getScreenWidth() / 9);
			holder.circleView
					.setmCircleColor(MiscUtils.getResources2().getColor(
							R.color.transparent));
			holder.circleView.setmTextColor(MiscUtils.getResources2()
					.getColor(R.color.white));
			holder.circleView
					.setmBaseRingColor(MiscUtils.getResources2().getColor(
							R.color.ubaby_color_10));
			holder.circleView.setmRingColor(MiscUtils.getResources2().getColor(
					R.color.ubaby_color_3));
			holder.circleView.setmRingRadius(MiscUtils.getScreenWidth() / 8);
			holder.circleView.setmTxtSize(MiscUtils.dpToPx(30.0F));
			holder.circleView.setmDownY(-MiscUtils.dpToPx(8.0F));
			holder.circleView.setmStrokeWidth(MiscUtils.dpToPx(6.0F));

			holder.circleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PageTracker.getInstance().track(
							new String[] {
									v.getContext().getClass().getSimpleName(),
									TrackEvent.MAINPAGE_MAINPAGE_FACTOR
											.toKey() });
					MiscUtils.startNewTask(new Intent(getContext(),
							PregnantRateAct.class));

				}
			});
			root.setTag(holder);
		}
		// Replaced on every bind so the click uses this bind's offset: offset 15 gives week 2 day
		// 1 and key "2w1d", offset 0 gives "0w1d", week 42 or more gives "42w0d"; a tip in group
		// "2" opens its link.
		holder.picView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PageTracker.getInstance().track(
						new String[] {
								v.getContext().getClass().getSimpleName(),
								TrackEvent.Mainpage_Mainpage_Fetation.toKey() });
				int week = (int) (offset / 7L);
				int day = (int) (offset % 7L);
				String target;
				if (week >= 42) {
					target = "42w0d";
				} else if (week == 0 && day == 0) {
					target = "0w1d";
				} else {
					target = week + "w" + day + "d";
				}
				List<Tip> tips = TipLogic.getInstance().getTipsByKey(target,
						"2");
				if ((tips != null) && (tips.size() > 0)) {
					Tip tip = tips.get(0);
					Intent intent;
					intent = new Intent(getContext(), PubWebActivity.class);
					intent.putExtra("tag_url", tip.link);
					MiscUtils.startNewTask(intent);
				}
			}
		});
		holder.dateText.setText(formatDate(dayInfo.dateline));
		if (statusType == 1) {
			// 孕期
			find = 6;
			diff = offset;
			holder.desText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			// The picture map is parsed from prefs only while it is empty, so a pref without
			// entries is parsed again on each bind; a JSON error keeps whatever entries were read
			// before it.
			if (this.babyPicMap == null || this.babyPicMap.size() == 0) {
				this.babyPicMap = new HashMap<String, String>();
				String jsonStr = PrefsHelper.getString("baby_pic");
				if (!TextUtils.isEmpty(jsonStr)) {
					try {
						JSONArray array = new JSONArray(jsonStr);
						int j = array.length();
						for (int i = 0; i < j; i++) {
							JSONObject jObj = array.getJSONObject(i);
							babyPicMap.put(jObj.getString("week"),
									jObj.getString("pic_path"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			String picUrl;
			// Example: offset 15 shows "孕2周+1天" with picture key "2" and tip key "p2w1d"; offset 0
			// shows day 1 with picture key "1" and tip key "p0w1d".
			int week = (int) (offset / 7L);
			int day = (int) (offset % 7L);
			if (week == 0) {
				if (day == 0) {
					picUrl = this.babyPicMap.get("1");
					if (StringUtils.isNotEmpty2(picUrl)) {
						GlideImageLoader.load(getContext(), holder.picView, picUrl,GlideImageLoader.defaultOptions,null);
					}
					day = 1;
				} else {
					picUrl = this.babyPicMap.get("1");
					if (StringUtils.isNotEmpty2(picUrl)) {
						GlideImageLoader.load(getContext(), holder.picView, picUrl,GlideImageLoader.defaultOptions,null);
					}
				}
				holder.periodText.setText("孕" + day + "天");
			} else { // week != 0
				if (day == 0) {
					holder.periodText.setText("孕" + week + "周");
					picUrl = this.babyPicMap.get("" + week);
					if (StringUtils.isNotEmpty2(picUrl)) {
						GlideImageLoader.load(getContext(), holder.picView, picUrl,GlideImageLoader.defaultOptions,null);
					}
				} else {
					holder.periodText.setText("孕" + week + "周+" + day + "天");
					picUrl = this.babyPicMap.get("" + week);
					if (StringUtils.isNotEmpty2(picUrl)) {
						GlideImageLoader.load(getContext(), holder.picView, picUrl,GlideImageLoader.defaultOptions,null);
					}
				}
			}
			String target;
			if (week >= 42) {
				target = "42w0d";
			} else {
				target = week + "w" + day + "d";
			}
			Tip tip = tipMap.get("p" + target);
			if (tip != null) {
				holder.desText.setText(tip.content);
			}
			if ("huaiyun".equals(infoMode)) {
				if (dueDate > 0) {
					int distance = (int) CalendarLogic20.daysBetween(
							selectedDate, dueDate);
					// The size span covers only the digits that follow the 8-character prefix: one
					// digit ends at index 9, two at 10, three at 11, so distance must stay below
					// 1000.
					if (distance >= 0 && distance < 281) {
						SpannableString spanString = new SpannableString(
								"距离宝宝出生还有" + distance + "天");
						spanString
								.setSpan(
										new AbsoluteSizeSpan(MiscUtils
												.dpToPx(22.0F)),
										8,
										(distance < 10 ? 9
												: (distance < 100 ? 10 : 11)),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.babyText.setText(spanString);
					} else if (distance < 0) {
						holder.babyText.setText("已超预产期" + (-distance) + "天");
						holder.desText.setText("宝留级了？密切关注胎动和宫缩，不适随诊");
					}
				}
			} else {
				// Outside "huaiyun" mode the countdown runs to the end of currentPeriod, with the
				// same span rule.
				int distance = (int) CalendarLogic20
						.daysBetween(selectedDate,
								currentPeriod.second);
				if (distance >= 0 && distance < 300) {
					SpannableString spanString = new SpannableString("距离宝宝出生还有"
							+ distance + "天");
					spanString.setSpan(
							new AbsoluteSizeSpan(MiscUtils.dpToPx(20.0F)), 8,
							(distance < 10 ? 9 : (distance < 100 ? 10 : 11)),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.babyText.setText(spanString);
				}
			}
			holder.picView.setVisibility(View.VISIBLE);
			holder.circleView.setVisibility(View.INVISIBLE);
			holder.percentView.setVisibility(View.INVISIBLE);
			holder.chanhouText.setVisibility(View.GONE);
			holder.chanhouDesText.setVisibility(View.GONE);
			holder.desText.setVisibility(View.VISIBLE);
			holder.periodText.setVisibility(View.VISIBLE);
			holder.babyText.setVisibility(View.VISIBLE);
		} else if (statusType == 5) {
			holder.chanhouText.setText("宝宝即将和爸爸妈妈见面啦~");
			holder.desText.setText("");
			holder.periodText.setVisibility(View.INVISIBLE);
			holder.circleView.setVisibility(View.INVISIBLE);
			holder.percentView.setVisibility(View.INVISIBLE);
			holder.babyText.setVisibility(View.INVISIBLE);
			holder.chanhouText.setVisibility(View.VISIBLE);
			holder.chanhouDesText.setVisibility(View.GONE);
		} else if (statusType == 3 || statusType == 4) {
			// 产后第几天
			find = 7;
			diff = chanhouOffset;
			// The age runs from a start date 1 - chanhouOffset days away from the shown day; e.g.
			// an offset of 1 makes both dates the same.
			holder.chanhouText.setText(formatBabyAge(dayInfo.dateline,
					CalendarLogic20.addDays(dayInfo.dateline,
							(1L - chanhouOffset))));
			// The tip array is loaded lazily and reloaded once if the current offset has no entry;
			// a miss after reloading clears the text.
			if (tipArray == null) {
				tipArray = TipLogic.getInstance().loadTipArray(
						chanhouOffset, 32);
			}
			Tip tip = tipArray.get((int) chanhouOffset);
			if (tip != null) {
				holder.chanhouDesText.setText(tip.content);
			} else {
				tipArray = TipLogic.getInstance().loadTipArray(
						chanhouOffset, 32);
				tip = tipArray.get((int) chanhouOffset);
				if (tip != null) {
					holder.chanhouDesText.setText(tip.content);
				} else {
					holder.chanhouDesText.setText("");
				}
			}
			holder.babyText.setVisibility(View.GONE);
			holder.circleView.setVisibility(View.INVISIBLE);
			holder.percentView.setVisibility(View.INVISIBLE);
			holder.picView.setVisibility(View.INVISIBLE);
			holder.chanhouText.setVisibility(View.VISIBLE);
			holder.chanhouDesText.setVisibility(View.VISIBLE);
			holder.periodText.setVisibility(View.INVISIBLE);
			holder.desText.setVisibility(View.INVISIBLE);
		} else {
			// The marker gives the cycle phase and the day within it; a missing marker, phase or a
			// day index of 0 shows the no-data prompt and leaves find at 0.
			final EventManager.DayMarker marker = EventManager
					.getDayMarker(dataProvider, dayInfo.dateline, dayInfo,false);
			if (marker != null && marker.phase != null && marker.dayIndex != 0) {
				find = marker.phase.getCode();
				diff = marker.dayIndex;
				PregnancyRateCalculator.RateInput input = new PregnancyRateCalculator().new RateInput();
				input.phase = marker.phase;
				input.dayIndex = marker.dayIndex;
				holder.desText.setTextSize(18);
				holder.desText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				holder.babyText.setTextSize(15);
				// Uses the selected day's predicted and ovulation flags, not those of dayInfo,
				// which refreshDate always passes as the selected day.
				if (selectedDayInfo.predicted) {
					holder.periodText.setText("预测" + marker.phase.getLabel());
					holder.desText.setText("第" + marker.dayIndex + "天");
					if (selectedDayInfo.ovulationDay) { // 排卵日的文案处理
						holder.periodText.setText("预测" + marker.phase.getLabel());
						holder.desText.setText("第" + marker.dayIndex + "天(排卵日)");
					}
				} else {
					holder.periodText.setText(marker.phase.getLabel());
					holder.desText.setText("第" + marker.dayIndex + "天");
					if (selectedDayInfo.ovulationDay) { // 排卵日的文案处理
						holder.periodText.setText(marker.phase.getLabel());
						holder.desText.setText("第" + marker.dayIndex + "天(排卵日)");
					}
				}
				// The second label from getDayLabels is the tip key for this day.
				String key = (String) CalendarRangeCache.getDayLabels(
						dayInfo.dateline, dayInfo).get(1);
				if (tipMap == null) {
					tipMap = TipLogic.getInstance().loadTips("6");
				}
				Tip tip = tipMap.get(key);
				if (tip != null) {
					holder.babyText.setText(tip.content);
				} else {
					holder.babyText.setText("");
				}
				// The rate for this phase and day fills the ring and its percentage text.
				int realRate = PregnancyRateCalculator.getInstance().calculate(
						input, true);
				holder.circleView.setVisibility(View.VISIBLE);
				holder.percentView.setVisibility(View.VISIBLE);
				holder.circleView.setmProgress(realRate);
				holder.circleView.setmContent(realRate + "%");
				holder.circleView.setmContentDown("好孕几率");
				holder.circleView.updatePaints();

			} else {
				holder.periodText.setText("当前暂无经期数据，记录后我们将为您推测怀孕几率");
				holder.desText.setText("");
				holder.circleView.setVisibility(View.INVISIBLE);
				holder.percentView.setVisibility(View.INVISIBLE);
				holder.babyText.setText("");
				find = 0;
			}
			holder.chanhouText.setVisibility(View.GONE);
			holder.chanhouDesText.setVisibility(View.GONE);
			holder.periodText.setVisibility(View.VISIBLE);
			holder.desText.setVisibility(View.VISIBLE);
			holder.picView.setVisibility(View.INVISIBLE); // 经期的时候也隐藏宝宝图片
			holder.babyText.setVisibility(View.VISIBLE);
		}
		// Reports the branch code and its day count, then resets visibleRange so later binds
		// report only after a full reload.
		if (isAlert) {
			ApiClient.setPeriod(find, diff);
			visibleRange = 0;
		}
	}

	/**
	 * Splits a date number as year*10000 + month*100 + day and formats month and day with zero
	 * padding; e.g. last digits 0705 give month "07" and day "05". A dateline of 0 falls back to
	 * today.
	 */
	private String formatDate(long dateline) {
		if (dateline == 0) {
			dateline = CalendarLogic20.getTodayDateline();
		}
		long year = dateline / 10000;
		long month = dateline % 10000 / 100;
		long day = dateline % 100;
		return MiscUtils.toStringSafe(month < 10 ? "0" + month : month)
				+ MiscUtils.getStringResource(R.string.month)
				+ MiscUtils.toStringSafe(day < 10 ? "0" + day : day)
				+ MiscUtils.getStringResource(R.string.day_1);
	}

	/**
	 * True when the day has any text entry, a positive temperature or weight, a start or end mark,
	 * sex, a baby record or a photo.
	 */
	private boolean hasRecord(DayInfo dayInfo) {
		if (!TextUtils.isEmpty(dayInfo.record.symptom) || !TextUtils.isEmpty(dayInfo.record.mood)
				|| !TextUtils.isEmpty(dayInfo.record.note)
				|| !TextUtils.isEmpty(dayInfo.record.habit)
				|| !TextUtils.isEmpty(dayInfo.record.fetalMovement)
				|| !TextUtils.isEmpty(dayInfo.record.medicine)
				|| dayInfo.record.temperature > 0 || dayInfo.record.weight > 0
				|| dayInfo.periodStartMarked || dayInfo.periodEndMarked
				|| dayInfo.record.hasSex || dayInfo.babyRecorded || dayInfo.photoRecorded) {
			return true;
		}

		return false;
	}

	/**
	 * Builds "宝宝" followed by each non-zero part of years, months and days from BabyDateUtils; a
	 * null result gives an empty string.
	 */
	protected String formatBabyAge(long day, long fromDate) {
		Map<String, Integer> result = BabyDateUtils.calcAgeBreakdown(day,
					fromDate);
		builder.setLength(0);
		if (result != null) {
			builder.append("宝宝");
			int yearOfAge = result.get("yearOfAge");
			if (yearOfAge > 0) {
				builder.append(yearOfAge);
				builder.append("岁");
			}
			int monthOfAge = result.get("monthOfAge");
			if (monthOfAge > 0) {
				builder.append(monthOfAge);
				builder.append("月");
			}
			int dayOfAge = result.get("dayOfAge");
			if (dayOfAge > 0) {
				builder.append(dayOfAge);
				builder.append("天");
			}
		}
		return builder.toString();
	}

	/**
	 * Per-view cache for one week-strip column, kept in the view's tag.
	 */
	class WeekViewHolder {
		View weekContent;
		View todayMark;
		View recordMark;
		TextView bgText;
	}

	/**
	 * Per-root cache for the header views, kept in the root's tag by bindDayView.
	 */
	class DayViewHolder {
		TextView dateText;
		TextView periodText;
		TextView desText;
		TextView babyText;
		TextView chanhouText;
		TextView chanhouDesText;
		CircleView circleView;
		RecyclingImageView picView;
		View percentView;
	}

	/**
	 * Maps any position onto one of the containers by position % size, so many positions share one
	 * view.
	 */
	class ContainerPagerAdapter extends PagerAdapter {
		private List<IndexContainer> containers;
		private int pageCount;

		public ContainerPagerAdapter(List<IndexContainer> containers, int count) {
			this.containers = containers;
			pageCount = count;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Removes the container for that position, which may be the same view as a page just added
		 * for another position.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(containers.get(position
					% containers.size()));

		}

		/**
		 * With four containers and a pager that keeps neighbour pages attached, all four can
		 * already be attached; the one for this position is removed and added again so it is never
		 * a child twice.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 页面循环复用，所有容器都已挂载时先移除再添加
			if (((ViewPager) container).getChildCount() == containers.size()) {
				((ViewPager) container).removeView(containers.get(position
						% (containers.size())));
			}
			((ViewPager) container).addView(
					containers.get(position % containers.size()), 0);
			return containers.get(position % containers.size());
		}

		/**
		 * The same modulo mapping as instantiateItem, so refreshDate can reach a page by adapter
		 * position.
		 */
		public View getView(int index) {
			return containers.get(index % containers.size());
		}
	}

	/**
	 * Callbacks from a page to this view: a page change rebuilds the week strip and a data change
	 * reloads the cache and redraws the selected day.
	 */
	public interface OnDayChangeListener {
		void onPageChanged(DayInfo selectedDayInfo);

		void onDataChanged(DayInfo selectedDayInfo);
	}

	private void refreshPages() {
	}
}
