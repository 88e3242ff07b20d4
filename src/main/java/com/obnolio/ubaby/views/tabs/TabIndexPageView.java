/*
 * Drives the home screen header: for the selected day it works out a pregnancy, postpartum or
 * cycle stage, fills the header panel, and binds that day and its two neighbours into four
 * reusable IndexPageContainer pages inside a ViewPager. onFinishInflate wires the views, builds
 * the containers and adapter, starts the pager mid-range and loads preferences through initData.
 * Swiping shifts selectedDateline by one day per page, and when scrolling settles updateView
 * recomputes the stage and rebinds the header and pages. After a server reply a pending flag lets
 * the next update request card data again, which parseTopicCards turns into models appended to
 * every container.
 */
package com.obnolio.ubaby.views.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.medialib.bean.MetaData;
import com.obnolio.controller.medialib.manager.MediaController;
import com.obnolio.controller.medialib.model.VideoAdModel;
import com.obnolio.controller.medialib.playermanager.PlayerItemChangeListener;
import com.obnolio.controller.medialib.playermanager.VideoPlayerManager;
import com.obnolio.controller.pulltorecycer.lokubuka.ModelList;
import com.obnolio.controller.utils.StatusBarUtil;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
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
import com.obnolio.ubaby.activity.user.SetUserPostnatalInfo;
import com.obnolio.ubaby.activity.user.baby.SelectedBabyActivity;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.logic.period.EventManager;
import com.obnolio.ubaby.logic.period.PregnancyRateCalculator;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.model.tips.Tip;
import com.obnolio.ubaby.testassistant.advert.VideoAdvertHolder;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.album.PregnancyEvents;
import com.obnolio.ubaby.views.calendar.TabCalendarView;
import com.obnolio.ubaby.views.home.IndexPageContainer;
import com.obnolio.ubaby.views.home.bean.ArticleBean;
import com.obnolio.ubaby.views.home.bean.ExtraInfo;
import com.obnolio.ubaby.views.home.bean.LinkInfo;
import com.obnolio.ubaby.views.home.bean.Summary;
import com.obnolio.ubaby.views.home.model.DymImgPromoteModel;
import com.obnolio.ubaby.views.home.model.DymImgPromoteModel2;
import com.obnolio.ubaby.views.home.model.TodayHotDiscussModel;
import com.obnolio.ubaby.views.home.model.TodayNewsModel;
import com.obnolio.ubaby.views.home.model.TodayOperationModel;
import com.obnolio.ubaby.views.home.model.TodayProfessorReportModel;
import com.obnolio.ubaby.views.home.model.TodayProfessorVideoModel;
import com.obnolio.ubaby.views.home.model.TodayPromoteModel;
import com.obnolio.ubaby.views.home.model.TodayPromoteModel2;
import com.obnolio.ubaby.views.home.model.TodayShopAssistsModel;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页顶部
 */
public class TabIndexPageView extends LinearLayout {

	/**
	 * Set from outside this view; when either is true the next updateView reloads the due date,
	 * pregnancy periods and day cache just as on a mode change, then clears both at its end, so a
	 * forced reload applies to one update only.
	 */
	public static boolean forceUpdate = false;
	public static boolean forceReload = false;

	/**
	 * Shared by all instances. updateView lets bindItemView push period data to ApiClient only
	 * while this is above 5 or after a mode change. It starts at 10 so the first update pushes,
	 * bindItemView resets it to 0 after pushing, and the shown code never raises it again.
	 */
	private static int refreshCounter = 10;

	/**
	 * Exactly four pages, built in onFinishInflate. Every pager position maps onto one of them by
	 * position % 4, so the current page, its two neighbours and one spare are always four distinct
	 * containers.
	 */
	private List<IndexPageContainer> containers;
	private IndexPagerAdapter pagerAdapter;
	private TextView signCoinView;
	private TextView signMsgView;
	private View searchView;
	private ViewPager viewPager;
	private TextView dateView;
	private TextView returnTodayView;
	private View containerView;
	private View switchModelView;

	/**
	 * Tips keyed by tag text. Pregnancy days look up "p" plus the week tag, such as "p6w3d", and
	 * cycle days look up the day's data tag; bindItemView loads category "6" into it only if it is
	 * still null.
	 */
	private LinkedHashMap<String, Tip> tipMap;
	private SparseArray<Tip> weekTips;
	private SparseArray<String> quotes;
	/**
	 * List of (start, end) day pairs. updateView scans it from the last entry backwards, and only
	 * the last entry can take the postpartum branches.
	 */
	private ArrayList<Pair<Long, Long>> pregnancyPeriods;
	private String infoMode;// 信息模式
	private int pregnancyStage;
	private Pair<Long, Long> currentPeriod;// 当前周期
	// 预产期日期
	private long yuchanDateline;
	/**
	 * Pager position of the visible page, kept current by onPageSelected; getItemView(currentPage
	 * - 1) and getItemView(currentPage + 1) give the neighbours.
	 */
	private int currentPage;
	// 选择的时间轴时间
	private long selectedDateline;
	// 今日日期
	private long todayDateline;
	private CalendarLogic20.DayInfo currentDay;
	/**
	 * Day cache from CalendarRangeCache. When one of the three days is missing, updateView
	 * replaces it with a cache built around that day, so after a fallback it is centred on the day
	 * that was missing.
	 */
	private CalendarLogic20.CalendarCache dayIndex;
	// 配图
	private HashMap<String, String> babyPicMap;
	private int selectedBabyId;// 当前选中的宝宝
	// 为true时下次更新会重新请求发现数据
	private boolean topicPending;
	/**
	 * Starts true so the first time the pager settles the view is refreshed even without a swipe;
	 * onPageSelected sets it again and the idle callback consumes it.
	 */
	private boolean pendingScrollUpdate = true;
	/**
	 * Days from the current period's start to the selected day as computed by the last updateView,
	 * or -1 when no period applies.
	 */
	private long currentPeriodDays = -1;
	/**
	 * Position reported by the last onPageScrolled call; onPageSelected compares it with the new
	 * page to decide the direction. It is -1 only before the pager's first selection.
	 */
	private int scrollPosition = -1;
	private boolean isPostTerm = false;/* 产后超过42天 */
	/**
	 * Babies keyed by id, loaded in onFinishInflate and reload. When null or empty, no baby is
	 * matched to a period and the baby switch button stays hidden.
	 */
	LinkedHashMap<Integer, BabyInfoModel> babyInfos = null;
	/**
	 * Circular 96dp avatar options with the boy icon as placeholder and error image; bindItemView
	 * uses these when babySex is 0 and girlIconOptions for any other value.
	 */
	final ImageRequestOptions boyIconOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).circleCrop(true).placeholder(Integer.valueOf(R.drawable.home_icon_boy)).setSize(new ImageRequestOptions.ImageSize(MiscUtils.dpToPx(96), MiscUtils.dpToPx(96))).error(Integer.valueOf(R.drawable.home_icon_boy)).build();
	final ImageRequestOptions girlIconOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).circleCrop(true).placeholder(Integer.valueOf(R.drawable.home_icon_girl)).setSize(new ImageRequestOptions.ImageSize(MiscUtils.dpToPx(96), MiscUtils.dpToPx(96))).error(Integer.valueOf(R.drawable.home_icon_girl)).build();
	private boolean topicLoaded = false;// 是否已经加载过
	/**
	 * Wall-clock time of the last successful card load. With topicLoaded it limits
	 * requestTopicData to one request per 300000 ms, five minutes; a mode change resets both so
	 * the next request goes out.
	 */
	private long topicLoadTime = 0;
	// 顶部背景类型
	private int headBgType = 0;
	/**
	 * Reused by formatBabyAge, which clears it with setLength(0) on each call instead of
	 * allocating a new builder.
	 */
	protected StringBuilder ageBuilder = new StringBuilder();
	/**
	 * One player manager shared by every video advert holder created in parseTopicCards; its
	 * item-change callback does nothing, and release() resets its player.
	 */
	private final VideoPlayerManager<MetaData> mediaHolder = new MediaController(new PlayerItemChangeListener() {
		@Override
		public void onPlayerItemChanged(MetaData item) {
		}
	}, "TabIndexPageView");

	/**
	 * 构造函数
	 */
	public TabIndexPageView(Context context, AttributeSet attrs) {
		// When this view comes from XML, onFinishInflate runs after this constructor and does all
		// wiring; in layout previews the edit-mode check stops here.
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.tabindexpageview, this, true);
		if (isInEditMode()) {
			return;
		}
	}

	/**
	 * 构造函数
	 */
	public TabIndexPageView(Context context) {
		this(context, null);
	}

	/**
	 * Copies the caller's cycle type and cycle start into the cached DayInfo for that date, then
	 * rebinds header and all three pages with refresh true. The cached entry is dereferenced
	 * directly, so dayIndex must already hold that dateline.
	 */
	public void setDayData(CalendarLogic20.DayInfo dayInfo, int selected) {
		dayIndex.getDay(dayInfo.dateline).cycleType = dayInfo.cycleType;
		dayIndex.getDay(dayInfo.dateline).cycleStart = dayInfo.cycleStart;
		updateView(dayInfo.dateline, true, false, selected);
	}

	/**
	 * 根据所选日期计算阶段,并刷新当前页以及前后页
	 */
	public void updateView(long dateline, boolean refresh, boolean updateCurrent, int selected) {
		// The mode is read from preferences on every call so a change made elsewhere is picked up
		// here. The previous and next datelines are needed because the neighbouring pages are
		// bound in the same pass.
		String currModel = PrefsHelper.getString("ubaby_info_mode");
		selectedDateline = dateline;
		long prevDateline = CalendarLogic20.addDays(selectedDateline, -1);
		long nextDateline = CalendarLogic20.addDays(selectedDateline, 1);
		long daysCurrent = -1;
		long daysCurrentBabay = -1;
		long daysPrev = -1;
		long daysPrevBabay = -1;
		long daysNext = -1;
		long daysNextBabay = -1;
		int showPrevNew = 2;
		int showNextNew = 2;
		// fillAll decides whether bindItemView reports the period code and day count to ApiClient;
		// it is true while refreshCounter is above 5 and forced true by the mode-change branch.
		boolean fillAll = refreshCounter > 5;
		// 模式字符串按引用比较
		if (currModel != infoMode || forceUpdate || forceReload) {
			// On a mode change or forced flag everything derived from preferences is rebuilt: due
			// date, pregnancy periods and a fresh day cache centred on the selected day.
			yuchanDateline = PrefsHelper.getLong("info_yuchan", 0L);
			pregnancyPeriods = CalendarLogic20.getPregnancyPeriods();
			CalendarRangeCache.invalidate();
			CalendarRangeCache.reset();
			dayIndex = CalendarRangeCache.getCacheFor(selectedDateline);
			infoMode = currModel;
			// Four consecutive positions cover all four containers, and tag -1 fails the tag
			// checks below, so every page gets rebound.
			for (int i = 0; i < 4; i++) {
				pagerAdapter.getItemView(currentPage + i).setTag(-1);
			}
			fillAll = true;
			// 模式切换了,发现数据需要重新加载
			topicLoaded = false;
			topicLoadTime = 0;
		}
		// 非今日时显示回到今天
		if (selectedDateline != CalendarLogic20.getTodayDateline()) {
			returnTodayView.setVisibility(View.VISIBLE);
		} else {
			returnTodayView.setVisibility(View.GONE);
		}

		// Looks up the three days. A null entry means the day is outside the cached range, so the
		// cache is invalidated and rebuilt around that day before looking it up again.
		currentDay = dayIndex.getDay(selectedDateline);
		CalendarLogic20.DayInfo prevDay = dayIndex.getDay(prevDateline);
		CalendarLogic20.DayInfo nextDay = dayIndex.getDay(nextDateline);
		// Each rebuild replaces dayIndex, so when the next day needed a fallback the cache ends up
		// centred on nextDateline, and bindItemView later reads cycle status from that cache.
		if (null == currentDay) {
			CalendarRangeCache.invalidate();
			dayIndex = CalendarRangeCache.getCacheFor(selectedDateline);
			currentDay = dayIndex.getDay(selectedDateline);
		}
		if (null == prevDay) {
			CalendarRangeCache.invalidate();
			dayIndex = CalendarRangeCache.getCacheFor(prevDateline);
			prevDay = dayIndex.getDay(prevDateline);
		}
		if (null == nextDay) {
			CalendarRangeCache.invalidate();
			dayIndex = CalendarRangeCache.getCacheFor(nextDateline);
			nextDay = dayIndex.getDay(nextDateline);
		}
		// Walks the periods from the last entry to the first and stops at the first one where the
		// selected day or either neighbour meets a pregnancy, due-date or postpartum rule. Each
		// pass overwrites currentPeriod and the day counts, so when nothing matches they reflect
		// the list's first entry.
		if (pregnancyPeriods != null && pregnancyPeriods.size() > 0) {
			// 用循环计算,显示当日数据
			int periodSize = pregnancyPeriods.size();
			// postpartum is only honoured together with i == periodSize - 1, so earlier periods
			// are always judged by the pregnancy rules.
			boolean postpartum = TextUtils.equals("chanhou", infoMode);
			for (int i = periodSize - 1; i >= 0; i--) {
				currentPeriod = pregnancyPeriods.get(i);
				long babyDateline = currentPeriod.second;

				// 如果当前模式为产后模式
				if (postpartum && i == periodSize - 1) {
					// With no baby chosen yet, picks the first baby in map order whose birthday is
					// within one day of the period end.
					if (selectedBabyId == 0) {
						int size = null == babyInfos ? 0 : babyInfos.size();
						if (size > 0) {
							Iterator<Map.Entry<Integer, BabyInfoModel>> it = babyInfos.entrySet().iterator();
							while (it.hasNext()) {
								Map.Entry<Integer, BabyInfoModel> entry = it.next();
								BabyInfoModel infoModel = entry.getValue();

								// 宝宝出生日期和孕期结束日期相差不超过一天
								long diffDate = CalendarLogic20.daysBetween(babyDateline, infoModel.babyBirthday);
								// diffDate of -1, 0 or 1 all match; for example a birthday one day
								// after the period end gives 1.
								if (infoModel != null && (Math.abs(diffDate) == 1 || diffDate == 0)) {
									selectedBabyId = infoModel.bid;
									// A zero birthday skips this. When the birthday differs from
									// the end, the old end is written with "0" and the birthday
									// with "1", and babyDateline moves to the birthday for the
									// counts below.
									if (infoModel.babyBirthday != 0 && infoModel.babyBirthday != babyDateline) {
										PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_END.getId(), "0", babyDateline);
										PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_END.getId(), "1", infoModel.babyBirthday);
										babyDateline = infoModel.babyBirthday;
									}
									break;
								}
							}
						}
					}
				}
				// 孕期出生当天，预产期如果大于当天，显示预产期，否则显示实际结束日期。
				if (babyDateline == todayDateline && yuchanDateline > todayDateline) {
					// Example: if the period ends today and the due date is ten days ahead, the
					// baby counts and stage tests use the due date instead of today.
					babyDateline = yuchanDateline;
				}

				// Publishes the period examined in this pass to a static field of
				// HomePageActivity.
				HomePageActivity.feedBackTimePair = currentPeriod;
				// daysCurrent counts from the period start; the baby counts are one-based from
				// babyDateline, so the end day itself gives 1 and the day after gives 2.
				daysCurrent = CalendarLogic20.daysBetween(currentPeriod.first, selectedDateline);
				daysCurrentBabay = CalendarLogic20.daysBetween(babyDateline, selectedDateline) + 1;
				daysPrev = CalendarLogic20.daysBetween(currentPeriod.first, prevDateline);
				daysPrevBabay = CalendarLogic20.daysBetween(babyDateline, prevDateline) + 1;
				daysNext = CalendarLogic20.daysBetween(currentPeriod.first, nextDateline);
				daysNextBabay = CalendarLogic20.daysBetween(babyDateline, nextDateline) + 1;
				boolean find = false;
				// Stage for the selected day, first match wins: 1 inside the period up to and
				// including the end outside "chanhou" mode, 1 before the end in "chanhou" mode, 5
				// in "huaiyun" mode for a future day past the due date, 3 or 4 for the last period
				// on or after the end in postpartum mode, otherwise 2.
				if (selectedDateline >= currentPeriod.first && selectedDateline <= babyDateline && !"chanhou".equals(infoMode)) {
					// 如果[currdate在大姨妈开始和怀孕期间并且在预产期之前]并且[当前不是产后模式]
					find = true;
					pregnancyStage = 1;// 怀孕阶段
				} else if (selectedDateline >= currentPeriod.first && selectedDateline < babyDateline) {
					// 如果[当前日期在大姨妈开始和怀孕期间并且当前在预产期之前]
					find = true;
					pregnancyStage = 1;// 怀孕阶段
				} else if ("huaiyun".equals(infoMode) && selectedDateline > CalendarLogic20.getTodayDateline() && selectedDateline > yuchanDateline) {
					// 如果[当前为怀孕模式]并且[currdate大于今日时间]并且[当前currdate大于预产期]
					find = true;
					pregnancyStage = 5;// 即将生宝阶段
				} else if (selectedDateline >= babyDateline && postpartum && i == (periodSize - 1)) {
					// 产后模式
					pregnancyStage = daysCurrentBabay > 42 ? 4 : 3;
					isPostTerm = daysCurrentBabay > 42;
					find = true;
					// Second attempt to choose a baby, this time requiring a birthday exactly one
					// day away from babyDateline.
					if (selectedBabyId == 0) {
						int size = null == babyInfos ? 0 : babyInfos.size();
						if (size > 0) {
							Iterator<Map.Entry<Integer, BabyInfoModel>> it = babyInfos.entrySet().iterator();
							while (it.hasNext()) {
								Map.Entry<Integer, BabyInfoModel> entry = it.next();
								BabyInfoModel infoModel = entry.getValue();

								long diffDate = CalendarLogic20.daysBetween(babyDateline, infoModel.babyBirthday);
								if (infoModel != null && Math.abs(diffDate) == 1) {
									selectedBabyId = infoModel.bid;
									break;
								}
							}
						}
					}
				} else {
					pregnancyStage = 2;
				}
				// 前一天的状态
				if (prevDateline >= currentPeriod.first && prevDateline <= babyDateline && !"chanhou".equals(infoMode)) {
					// The previous day uses the same rules, but only sets its own page's status
					// code; a match here also ends the period search.
					find = true;
					showPrevNew = 1;
				} else if (prevDateline >= currentPeriod.first && prevDateline < babyDateline) {
					find = true;
					showPrevNew = 1;
				} else if ("huaiyun".equals(infoMode) && prevDateline > CalendarLogic20.getTodayDateline() && prevDateline > yuchanDateline) {
					find = true;
					showPrevNew = 5;
				} else if (prevDateline >= babyDateline && "chanhou".equals(infoMode) && i == (periodSize - 1)) {
					find = true;
					showPrevNew = daysPrevBabay > 42 ? 4 : 3;
				} else {
					showPrevNew = 2;
				}
				// 后一天的状态
				if (nextDateline >= currentPeriod.first && nextDateline <= babyDateline && !"chanhou".equals(infoMode)) {
					// The next day mirrors the previous-day rules with nextDateline and
					// daysNextBabay.
					showNextNew = 1;
					find = true;
				} else if (nextDateline >= currentPeriod.first && nextDateline < babyDateline) {
					showNextNew = 1;
					find = true;
				} else if ("huaiyun".equals(infoMode) && nextDateline > CalendarLogic20.getTodayDateline() && nextDateline > yuchanDateline) {
					showNextNew = 5;
					find = true;
				} else if (nextDateline >= babyDateline && "chanhou".equals(infoMode) && i == (periodSize - 1)) {
					showNextNew = daysNextBabay > 42 ? 4 : 3;
					find = true;
				} else {
					showNextNew = 2;
				}
				// find is set by any of the three days, so a period that contains only a neighbour
				// still ends the search and supplies the counts.
				if (find) {
					break;
				}
			}
		} else {
			// No period data: the header and both neighbours use stage 2, and the day counts stay
			// at -1.
			pregnancyStage = 2;
			showNextNew = 2;
			showPrevNew = 2;
			daysNextBabay = -1;
			daysCurrent = -1;
		}

		// 设置视图内容
		bindItemView(containerView, currentDay, pregnancyStage, daysCurrent, daysCurrentBabay, fillAll);

		currentPeriodDays = daysCurrent;

		// 获取当前页以及前一页和后一页
		IndexPageContainer pageItemView = (IndexPageContainer) pagerAdapter.getItemView(currentPage);
		// Each page is tagged with the dateline it last showed; a matching tag lets this update
		// skip rebinding that page unless refresh is true.
		IndexPageContainer prevItemView = (IndexPageContainer) pagerAdapter.getItemView(currentPage - 1);
		IndexPageContainer nextItemView = (IndexPageContainer) pagerAdapter.getItemView(currentPage + 1);

		// Tags hold a boxed dateline, or -1 after a reset; -1L is the fallback passed in, and any
		// value below 0 forces a rebind.
		long pageItemTagValue = MiscUtils.parseLongOr(pageItemView.getTag(), -1L);
		long prevItemTagValue = MiscUtils.parseLongOr(prevItemView.getTag(), -1L);
		long nextItemTagValue = MiscUtils.parseLongOr(nextItemView.getTag(), -1L);

		// The selected baby, if any. When a bound day is on or after its birthday the page
		// switches to stage 4 with a one-based count from the birthday, and the DayInfo receives
		// the baby's id and birthday.
		BabyInfoModel infoModel = babyInfos == null ? null : babyInfos.get(selectedBabyId);

		/*
		 * updateCurrent为true时只更新当前页,否则更新当前页以及前后两页
		 */
		do {
			// The do-while(false) lets the updateCurrent path bind just the current page and break
			// out, leaving the neighbours as they are.
			if (updateCurrent) {
				if (pageItemTagValue < 0 || pageItemTagValue != selectedDateline || refresh) {
					pageItemView.setTag(selectedDateline);
					currentDay.babyId = 0;
					if (infoModel != null) {
						// daysBirth is 0 on the birthday, giving daysCurrentBabay 1; a day before
						// the birthday gives -1 and keeps the period-based stage.
						long daysBirth = CalendarLogic20.daysBetween(infoModel.babyBirthday, selectedDateline);
						if (daysBirth > -1) {
							pregnancyStage = 4;
							daysCurrentBabay = daysBirth + 1;
							currentDay.babyId = infoModel.bid;
							currentDay.babyBirthday = infoModel.babyBirthday;
						}
					}
					int currentShowNew = 100;
					pageItemView.bindCalendarDay(currentDay, pregnancyStage, daysCurrent, daysCurrentBabay, currentShowNew, infoMode);
				}
				break;
			}
			if (pageItemTagValue < 0 || pageItemTagValue != selectedDateline || refresh) {
				pageItemView.setTag(selectedDateline);
				// babyId is cleared first so a DayInfo bound earlier does not keep a baby when
				// none applies to this day.
				currentDay.babyId = 0;
				if (infoModel != null) {
					long daysBirth = CalendarLogic20.daysBetween(infoModel.babyBirthday, selectedDateline);
					if (daysBirth > -1) {
						pregnancyStage = 4;
						daysCurrentBabay = daysBirth + 1;
						currentDay.babyId = infoModel.bid;
						currentDay.babyBirthday = infoModel.babyBirthday;
					}
				}
				int currentShowNew = 100;
				pageItemView.bindCalendarDay(currentDay, pregnancyStage, daysCurrent, daysCurrentBabay, currentShowNew, infoMode);
			}

			// Neighbours are bound with their own status codes showPrevNew and showNextNew,
			// computed for their datelines above, and their own day counts.
			if (prevItemTagValue < 0 || prevItemTagValue != prevDateline || refresh) {
				prevItemView.setTag(prevDateline);
				prevDay.babyId = 0;
				if (infoModel != null) {
					long daysBirth = CalendarLogic20.daysBetween(infoModel.babyBirthday, prevDateline);
					if (daysBirth > -1) {
						showPrevNew = 4;
						// These neighbour branches also set the shared pregnancyStage to 4, which
						// updateHeadBackground reads right after the loop.
						pregnancyStage = 4;
						daysPrevBabay = daysBirth + 1;
						prevDay.babyId = infoModel.bid;
						prevDay.babyBirthday = infoModel.babyBirthday;
					}
				}
				int currentShowNew = 100;
				prevItemView.bindCalendarDay(prevDay, showPrevNew, daysPrev, daysPrevBabay, currentShowNew, infoMode);
			}
			if (nextItemTagValue < 0 || nextItemTagValue != nextDateline || refresh) {
				nextItemView.setTag(nextDateline);
				nextDay.babyId = 0;
				if (infoModel != null) {
					long daysBirth = CalendarLogic20.daysBetween(infoModel.babyBirthday, nextDateline);
					if (daysBirth > -1) {
						showNextNew = 4;
						pregnancyStage = 4;
						daysNextBabay = daysBirth + 1;
						nextDay.babyId = infoModel.bid;
						nextDay.babyBirthday = infoModel.babyBirthday;
					}
				}
				int currentShowNew = 100;
				nextItemView.bindCalendarDay(nextDay, showNextNew, daysNext, daysNextBabay, currentShowNew, infoMode);
			}
		} while (false);

		forceUpdate = false;
		forceReload = false;
		// Background and card refresh run after the stage for this pass is final.
		updateHeadBackground();
		refreshTopicIfNeeded();
		Log.e("tag_indexpage", "......update....");
	}

	/**
	 * Clears the pending flag before requesting, so each update triggers at most one request;
	 * requestTopicData may still return early inside its five-minute window.
	 */
	private void refreshTopicIfNeeded() {
		if (topicPending) {
			topicPending = false;
			requestTopicData();
		}
	}

	/**
	 * Used for settled swipes, attach and the return-to-today button: rebinds all three pages,
	 * rebinding unchanged pages only when refresh is true.
	 */
	public void updateDate(long dateline, boolean refresh) {
		updateView(dateline, refresh, false, 0);
	}

	/**
	 * 设置当前宝宝，切换宝宝
	 */
	public void setSelectedBaby(int babyId, long dateline, boolean refresh) {
		// A repeated id returns without any update. Otherwise every page tag is reset to -1 so all
		// pages rebind with the new baby; positions currentPage to currentPage + 3 reach all four
		// containers through the modulo.
		if (this.selectedBabyId == babyId) {
			return;
		}

		selectedBabyId = babyId;
		// 获取当前页以及前一页和后一页
		IndexPageContainer pageItemView = (IndexPageContainer) pagerAdapter.getItemView(currentPage);
		IndexPageContainer prevItemView = (IndexPageContainer) pagerAdapter.getItemView(currentPage - 1);
		IndexPageContainer nextItemView = (IndexPageContainer) pagerAdapter.getItemView(currentPage + 1);

		pageItemView.setTag(-1);
		prevItemView.setTag(-1);
		nextItemView.setTag(-1);
		for (int i = 0; i < 4; i++) {
			pagerAdapter.getItemView(currentPage + i).setTag(-1);
		}
		updateView(dateline, refresh, false, 0);
	}

	/**
	 * 设置数据
	 */
	@SuppressWarnings("unchecked")
	private void bindItemView(View view, CalendarLogic20.DayInfo dayinfo, int newStatus, long days, long daysCurrentBabay, boolean fillAll) {
		// The holder is cached on the view's tag, so view lookups and click listeners are set up
		// only on the first call; later calls just rebind text, images and visibility.
		IndexItemHolder holder = (IndexItemHolder) view.getTag();
		if (holder == null) {
			holder = new IndexItemHolder();
			holder.tvDate = (TextView) view.findViewById(R.id.tv_date);

			holder.tvPeriod = (TextView) view.findViewById(R.id.tv_period);
			holder.tvDes = (TextView) view.findViewById(R.id.tv_des);
			holder.tvBaby = (TextView) view.findViewById(R.id.tv_baby);

			holder.percentView = (TextView) view.findViewById(R.id.percent);
			holder.tvTag = (TextView) view.findViewById(R.id.dataTagTv);

			holder.babyPic = (ImageView) view.findViewById(R.id.baby_pic);
			holder.babyIconPic = (ImageView) view.findViewById(R.id.baby_icon_pic);

			holder.tvChanhou = (TextView) view.findViewById(R.id.tv_chanhou);
			holder.tvChanhouDes = (TextView) view.findViewById(R.id.tv_chanhou_des);
			holder.tvChilds = (TextView) view.findViewById(R.id.tv_childs);
			holder.babyNameView = (TextView) view.findViewById(R.id.babyNameTv);
			holder.circleView = view.findViewById(R.id.circle);

			// Looked up from this whole view rather than from the passed view, unlike the other
			// holder fields.
			holder.babyIconRoot = TabIndexPageView.this.findViewById(R.id.babyIconRoot);

			// The ring showing the percentage opens the pregnancy rate screen after logging a page
			// event.
			holder.circleView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MAINPAGE_MAINPAGE_FACTOR.toKey() });
					Intent intent = new Intent(getContext(), PregnantRateAct.class);
					MiscUtils.startActivity(intent);
				}
			});

			holder.tvTag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Mainpage_Fetation.toKey() });
					// The tag holds the week tag set below, such as "6w3d"; the first tip found
					// for it under category "2" is opened in the web page, and nothing happens
					// when there is none.
					String tag = (String) v.getTag();
					List<Tip> list = TipLogic.getInstance().getTipsByTag(tag, "2");
					if (null != list && list.size() > 0) {
						Tip tip = list.get(0);
						Intent intent = new Intent(getContext(), PubWebActivity.class);
						intent.putExtra("tag_url", tip.link);
						MiscUtils.startActivity(intent);
					}
				}
			});

			// Registered once, together with the holder; starts the postnatal info screen with
			// request code 51, and the cast requires the context to be an Activity.
			switchModelView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					PageTracker.getInstance().track(new String[] { TabIndexPageView.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_MainPage_ChageMode.toKey() });

					Intent intent = new Intent(getContext(), SetUserPostnatalInfo.class);
					((Activity) getContext()).startActivityForResult(intent, 51);
				}
			});
			// Opens baby selection with the current mode and baby id, only when at least one baby
			// is known, and logs the click.
			holder.tvChilds.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (babyInfos == null) {
						return;
					}
					if (babyInfos.size() == 0) {
						return;
					}
					Intent intent = new Intent(getContext(), SelectedBabyActivity.class);
					intent.putExtra("currentModel", infoMode);
					intent.putExtra("baby_id", selectedBabyId);
					getContext().startActivity(intent);

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("element_name", "MainPage主页切换宝宝的点击");
					SensorsTracker.getInstance().track(params, "ClickTab");
				}
			});

			view.setTag(holder);
		}

		// Week tag from the day count: 45 days gives weeks 6, daysLeft 3 and "6w3d"; day 0 becomes
		// "0w1d"; from 294 days, 42 weeks, it stays "42w0d".
		int weeks = (int) (days / 7);
		int daysLeft = (int) (days % 7);
		String tagValue = "";
		if (weeks >= 42) {// 超过42周就显示42周0天
			tagValue = "42w0d";
		} else if (weeks == 0 && daysLeft == 0) {
			// 孕期第一周显示0周1天
			tagValue = "0w1d";
		} else {
			tagValue = weeks + "w" + daysLeft + "d";
		}

		// 记录数据
		holder.tvTag.setTag(tagValue);
		// 日期
		holder.tvDate.setText(formatDate(dayinfo.dateline));
		// 默认隐藏模式切换
		switchModelView.setVisibility(View.GONE);
		// The mode switch and baby avatar start hidden on every bind and are shown again only by
		// the branches below.
		holder.babyIconRoot.setVisibility(View.GONE);
		// 切换宝宝
		int size = babyInfos == null ? 0 : babyInfos.size();
		holder.tvChilds.setVisibility(View.GONE);
		holder.babyNameView.setText("");
		/* 产后只有一个宝宝时不显示按钮 */
		if (size != 0 && !(size == 1 && "chanhou".equals(infoMode))) {
			// Shown whenever babies exist, except in "chanhou" mode with exactly one baby.
			holder.tvChilds.setVisibility(View.VISIBLE);
		}
		// A selected baby born on or before this day turns the header into stage 4, with the
		// birthday itself giving daysCurrentBabay 1; this also writes the shared pregnancyStage.
		if (selectedBabyId != 0) {
			BabyInfoModel babyInfoModel = babyInfos.get(selectedBabyId);
			if (babyInfoModel != null) {
				long startDate;
				long endDate;
				startDate = babyInfoModel.babyBirthday;
				endDate = dayinfo.dateline;
				long daysBirth = CalendarLogic20.daysBetween(startDate, endDate);
				if (daysBirth > 0 || daysBirth == 0) {
					holder.babyNameView.setText(babyInfoModel.babyName);
					newStatus = 4;
					pregnancyStage = 4;
					daysCurrentBabay = daysBirth + 1;
					holder.babyIconRoot.setVisibility(View.VISIBLE);
					GlideImageLoader.load(getContext(), holder.babyIconPic, babyInfoModel.headIcon, babyInfoModel.babySex == 0 ? boyIconOptions : girlIconOptions, null);
				}
			}
		}

		// period is the code sent to ApiClient along with days: 6 for pregnancy, 7 for stages 3
		// and 4, the cycle type's code for cycle days, or 0 for stage 5 and days without cycle
		// data.
		int period = 0;// 记录日历上面的事件

		if (newStatus == 1) {// 孕期
			period = 6;
			holder.tvDes.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			// 替换配图
			if (null == babyPicMap || babyPicMap.size() == 0) {
				// Week-to-image map parsed lazily from the "baby_pic" preference, a JSON array of
				// week and pic_path pairs. While it stays empty it is parsed again on each call,
				// and a bad entry stops parsing with earlier entries kept.
				babyPicMap = new HashMap<String, String>();
				String json = PrefsHelper.getString("baby_pic");
				if (!TextUtils.isEmpty(json)) {
					try {
						JSONArray jsonArray = new JSONArray(json);
						for (int i = 0, length = jsonArray.length(); i < length; i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							babyPicMap.put(jsonObject.getString("week"), jsonObject.getString("pic_path"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			// Days 0 to 6 are shown as days and use the week "1" image; day 0 is shown as day 1.
			if (weeks == 0) {// 小于1周
				if (daysLeft == 0) {
					daysLeft = 1;
				}
				String pic = babyPicMap.get("1");
				if (StringUtils.isNotEmpty((CharSequence) pic)) {
					GlideImageLoader.load(getContext(), holder.babyPic, pic, GlideImageLoader.defaultOptions, null);
				}
				holder.tvPeriod.setText("孕" + daysLeft + "天");
			} else { // 大于1周:周+天
				// Whole weeks omit the day part, so 42 days shows as 6 weeks and 45 days as 6
				// weeks plus 3 days; both use the image for that week number.
				if (daysLeft == 0) {
					holder.tvPeriod.setText("孕" + weeks + "周");
					String pic = babyPicMap.get(weeks + "");
					if (StringUtils.isNotEmpty((CharSequence) pic)) {
						GlideImageLoader.load(getContext(), holder.babyPic, pic, GlideImageLoader.defaultOptions, null);
					}
				} else {
					holder.tvPeriod.setText("孕" + weeks + "周+" + daysLeft + "天");
					String pic = babyPicMap.get(weeks + "");
					if (StringUtils.isNotEmpty((CharSequence) pic)) {
						GlideImageLoader.load(getContext(), holder.babyPic, pic, GlideImageLoader.defaultOptions, null);
					}
				}
			}

			// The tip key is "p" plus the tag computed above; without a match tvDes keeps whatever
			// text it showed before.
			Tip tip = tipMap.get("p" + tagValue);
			if (null != tip) {
				holder.tvDes.setText(tip.content);
			}

			if ("huaiyun".equals(infoMode)) {
				if (yuchanDateline > 0) {
					int diff = (int) CalendarLogic20.daysBetween(selectedDateline, yuchanDateline);
					// Countdown to the due date for 0 to 280 days. Past the due date the overdue
					// day count and a fixed message replace it; a diff above 280 leaves tvBaby
					// unchanged.
					if (diff >= 0 && diff < 281) {
						SpannableString ss = new SpannableString("距离宝宝出生还有" + diff + "天");
						// The prefix is 8 characters, so the size span covers exactly the digits:
						// from index 8 to 9, 10 or 11 for 1, 2 or 3 digits. diff is below 281
						// here, so three digits are enough.
						int length = diff < 10 ? 9 : (diff < 100 ? 10 : 11);
						ss.setSpan(new AbsoluteSizeSpan(MiscUtils.dpToPx(22)), 8, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tvBaby.setText(ss);
					} else if (diff < 0) {
						holder.tvBaby.setText("已超预产期" + (-diff) + "天");
						holder.tvDes.setText("宝留级了？密切关注胎动和宫缩，不适随诊");
					}

					// 259 days is 37 weeks; beyond that the mode switch button appears unless the
					// day is locked.
					if (days > 259 && !dayinfo.isLocked) {
						switchModelView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// Outside "huaiyun" mode the countdown runs to the period end instead, for 0 to
				// 299 days, still at most three digits for the same span arithmetic.
				int diff = (int) CalendarLogic20.daysBetween(selectedDateline, currentPeriod.second);
				if (diff >= 0 && diff < 300) {
					SpannableString ss = new SpannableString("距离宝宝出生还有" + diff + "天");
					int length = diff < 10 ? 9 : (diff < 100 ? 10 : 11);
					ss.setSpan(new AbsoluteSizeSpan(MiscUtils.dpToPx(20)), 8, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.tvBaby.setText(ss);
				}

			}
			holder.tvTag.setVisibility(View.VISIBLE);
			holder.babyPic.setVisibility(View.VISIBLE);
			holder.circleView.setVisibility(View.INVISIBLE);
			holder.percentView.setVisibility(View.INVISIBLE);
			holder.tvChanhou.setVisibility(View.GONE);
			holder.tvChanhouDes.setVisibility(View.GONE);
			holder.tvDes.setVisibility(View.VISIBLE);
			holder.tvPeriod.setVisibility(View.VISIBLE);
			holder.tvBaby.setVisibility(View.VISIBLE);/* 更新附加标签 */
		} else if (newStatus == 5) {// 即将生宝
			// Stage 5 hides the pregnancy details and the baby switcher, and reports 0 days.
			holder.tvChanhou.setText("宝宝即将和爸爸妈妈见面啦~");
			holder.tvDes.setText("");
			holder.babyPic.setVisibility(View.INVISIBLE);
			holder.tvPeriod.setVisibility(View.INVISIBLE);
			holder.circleView.setVisibility(View.INVISIBLE);
			holder.percentView.setVisibility(View.INVISIBLE);
			holder.tvBaby.setVisibility(View.INVISIBLE);/* 更新附加标签 */
			holder.tvChanhou.setVisibility(View.VISIBLE);
			holder.tvChanhouDes.setVisibility(View.GONE);
			holder.tvChilds.setVisibility(View.GONE);
			days = 0;
		} else if (newStatus != 4 && newStatus != 3) {// 经期
			// Cycle view for stage 2 and any other code besides 1, 3, 4 and 5. A status with a
			// type and a nonzero cycle day gives the label, tip and pregnancy rate; otherwise a
			// hint asks for period records and the ring is hidden.
			EventManager.PeriodStatus e = EventManager.getPeriodStatus(dayIndex, dayinfo.dateline, dayinfo, false);
			if (e != null && e.periodType != null && e.dayOfCycle != 0) {
				period = e.periodType.getCode();
				days = e.dayOfCycle;
				PregnancyRateCalculator prc = new PregnancyRateCalculator();
				// RateInput is an inner class, so an outer calculator instance is needed to create
				// it; the rate itself comes from the shared instance below.
				PregnancyRateCalculator.RateInput input = prc.new RateInput();
				input.periodType = e.periodType;
				input.dayOfCycle = e.dayOfCycle;
				holder.tvBaby.setTextSize(15);

				// bindItemView is only called with currentDay in the shown code, so these flags
				// describe the same day as dayinfo. Predicted days get a prefix and ovulation days
				// a suffix.
				if (currentDay.isPredicted) {
					holder.tvPeriod.setText("预测" + e.periodType.getName() + "  " + "第" + e.dayOfCycle + "天");

					if (currentDay.isOvulation) {
						holder.tvPeriod.setText("预测" + e.periodType.getName() + "  " + "第" + e.dayOfCycle + "天(排卵日)");
					}
				} else {
					holder.tvPeriod.setText(e.periodType.getName() + "  " + "第" + e.dayOfCycle + "天");

					if (currentDay.isOvulation) {
						holder.tvPeriod.setText(e.periodType.getName() + "  " + "第" + e.dayOfCycle + "天(排卵日)");
					}
				}

				// The second tag of the day picks the tip; tipMap is loaded from category "6" only
				// if it was never loaded, and no match clears tvBaby.
				String dataTag = (String) CalendarRangeCache.getDayTags(dayinfo.dateline, dayinfo).get(1);
				if (null == tipMap) {
					tipMap = TipLogic.getInstance().getTipMap("6");
				}
				Tip tip = tipMap.get(dataTag);
				if (null != tip) {
					holder.tvBaby.setText(tip.content);
				} else {
					holder.tvBaby.setText("");
				}
				// The calculator's result is shown as a whole percentage inside the ring.
				int rate = PregnancyRateCalculator.getInstance().calculateRate(input, true);
				holder.circleView.setVisibility(View.VISIBLE);
				holder.percentView.setVisibility(View.VISIBLE);
				holder.percentView.setText(rate + "%");// 怀孕率
			} else {
				holder.tvPeriod.setText("当前暂无经期数据，记录后我们将为您推测怀孕几率");
				holder.tvDes.setText("");
				holder.circleView.setVisibility(View.INVISIBLE);
				holder.percentView.setVisibility(View.INVISIBLE);
				holder.tvBaby.setText("");
				days = 0;
				period = 0;
			}

			holder.tvChanhou.setVisibility(View.GONE);
			holder.tvChanhouDes.setVisibility(View.GONE);
			holder.tvPeriod.setVisibility(View.VISIBLE);
			holder.tvDes.setVisibility(View.GONE);
			holder.babyPic.setVisibility(View.INVISIBLE);
			holder.tvTag.setVisibility(View.INVISIBLE);
			holder.tvBaby.setVisibility(View.VISIBLE);/* 更新附加标签 */
		} else {// 产后/宝宝
			// Stages 3 and 4: the label is the baby's age and the description a daily tip, or a
			// random quote when no tip exists for that day.
			period = 7;
			// The second argument walks back daysCurrentBabay - 1 days to the day counted as 1;
			// with daysCurrentBabay 10 it is nine days before the shown day.
			holder.tvPeriod.setText(formatBabyAge(dayinfo.dateline, CalendarLogic20.addDays(dayinfo.dateline, 1 - daysCurrentBabay)));
			// 尝试获取tip
			if (null == weekTips) {
				// weekTips is a cached window from getDayTips around a given day; a miss reloads
				// the window around this day once before falling back to a quote.
				weekTips = TipLogic.getInstance().getDayTips(daysCurrentBabay, 32);
			}
			Tip tip = weekTips.get((int) daysCurrentBabay);
			if (null != tip) {
				holder.tvDes.setText(tip.content);
			} else {
				weekTips = TipLogic.getInstance().getDayTips(daysCurrentBabay, 32);
				tip = weekTips.get((int) daysCurrentBabay);
				if (null != tip) {// 可能已经下载了数据
					holder.tvDes.setText(tip.content);
				} else {
					// nextInt(10) gives 0 to 9, each of which is a key in quotes.
					Random random = new Random();
					int op = random.nextInt(10);
					holder.tvDes.setText(quotes.get(op));
				}
			}

			holder.tvBaby.setVisibility(View.GONE);/* 更新附加标签 */
			holder.circleView.setVisibility(View.INVISIBLE);
			holder.percentView.setVisibility(View.INVISIBLE);
			holder.babyPic.setVisibility(View.INVISIBLE);
			holder.tvTag.setVisibility(View.INVISIBLE);
			holder.tvChanhou.setVisibility(View.INVISIBLE);
			holder.tvChanhouDes.setVisibility(View.INVISIBLE);
			holder.tvDes.setVisibility(View.VISIBLE);
			days = daysCurrentBabay;
		}
		// Reports the code and count on the first or forced pass, then resets the shared counter
		// so later passes skip it.
		if (fillAll) {
			ApiClient.setPeriod(period, days);
			refreshCounter = 0;
		}
	}

	/**
	 * Skips the request within five minutes of the last success. Both outcomes set topicPending,
	 * so the next updateView calls here again: after an error that retries, and after a success
	 * within five minutes it returns at once.
	 */
	private void requestTopicData() {
		if (topicLoaded && (System.currentTimeMillis() - topicLoadTime) <= 300000) {// 5分钟
			return;
		}

		ApiClient.getInstance().requestAsync("topic@indexselection", "indexSelection", new NetConfig.JsonCallback() {
			@Override
			public void onError(JSONObject json, ErrorInfo error) {
				topicPending = true;
			}

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				// A reply without a data array throws in getJSONArray, so the load time and flags
				// below are left unchanged.
				JSONArray jsonArray = json.getJSONArray("data");
				parseTopicCards(jsonArray, json.optLong("timestamp"));
				topicLoaded = true;
				topicLoadTime = System.currentTimeMillis();
				topicPending = true;
				Log.e("tag_indexpage", "......requestTopicData...." + jsonArray);
			}
		});
	}

	/**
	 * Builds two parallel model lists from the card array: modelList for the visible page and
	 * modelListSide for all other pages. Each card fills one ArticleBean with name, title, link,
	 * description and sort time, then cardType picks the model class; unknown types are dropped.
	 * An empty array changes nothing. getJSONObject and getString throw on missing required keys,
	 * which ends the parse before any container receives cards.
	 */
	private void parseTopicCards(JSONArray jsonArray, long sortTime) throws JSONException {
		int size = jsonArray.length();
		if (size > 0) {
			ModelList modelListSide = new ModelList();
			ModelList modelList = new ModelList();

			for (int i = 0; i < size; i++) {
				ArticleBean bean = new ArticleBean();

				JSONObject cardItem = jsonArray.optJSONObject(i);
				int cardType = cardItem.optInt("cardType");
				JSONObject cardContent = cardItem.getJSONObject("cardContent");
				bean.moreText = cardItem.getString("cardName");
				bean.title = cardContent.getString("title");
				bean.targetUrl = cardContent.getString("linkUrl");
				bean.subtitle = cardContent.getString("desc");
				bean.sortTime = sortTime;
				// Author info is attached only when "nick" exists and is not null; uid is copied
				// only when present.
				if (cardContent.has("userInfo")) {// 用户信息
					JSONObject userInfoObj = cardContent.getJSONObject("userInfo");
					if (!userInfoObj.isNull("nick")) {
						ChatUserInfo userInfo = new ChatUserInfo();
						userInfo.userAvatar = userInfoObj.optString("icon");
						userInfo.userLabel = userInfoObj.optString("step");
						userInfo.userNick = userInfoObj.optString("nick");
						userInfo.isAuth = userInfoObj.optInt("isShowAuth");
						userInfo.userLabelTitle = userInfoObj.optString("authInfo");
						userInfo.isanonymous = userInfoObj.optInt("isanonymous");
						userInfo.userFrameIconUrl = userInfoObj.optString("iconFrame");
						userInfo.isVip = userInfoObj.optInt("isVip") == 1;
						if (userInfoObj.has("uid")) {
							userInfo.userUid = userInfoObj.optString("uid");
						}
						bean.userInfo = userInfo;
					}
				}
				JSONArray pics = cardContent.optJSONArray("picList");
				// An empty array fails the isNull(0) test, since index 0 does not exist, so only
				// non-empty lists create picture items; each entry's "pic" serves as both original
				// and thumbnail.
				if (pics != null && !pics.isNull(0) && pics.length() > 0) {
					ArrayList<PictureItem> picItems = new ArrayList<PictureItem>();
					for (int j = 0; j < pics.length(); j++) {
						JSONObject pictureItem = pics.optJSONObject(j);
						PictureItem item = new PictureItem();
						item.originalPic = pictureItem.optString("pic");
						item.thumbnail = pictureItem.optString("pic");
						picItems.add(item);
					}
					bean.pictureItems = picItems;
				}
				// cardType values 1 to 9 map to model classes; types 5, 8 and 9 can become video
				// adverts when a video URL is present.
				switch (cardType) {
				// Topic card: reply and view counts, group and date come from the required
				// topicInfo object.
				case 1: {
					JSONObject topicObj = cardContent.getJSONObject("topicInfo");
					ExtraInfo topicInfo = new ExtraInfo();
					topicInfo.replyNum = topicObj.getString("replyNum");
					topicInfo.viewNum = topicObj.getString("viewNum");
					topicInfo.dateline = topicObj.optLong("dateline");
					topicInfo.groupName = topicObj.getString("groupName");
					topicInfo.groupId = topicObj.getString("groupId");
					bean.authorInfo = topicInfo;
					TodayNewsModel todayNewsModel = new TodayNewsModel(bean);
					modelListSide.add(todayNewsModel);
					modelList.add(todayNewsModel);
					break;
				}
				// Knowledge fields are filled only when "kid" exists; otherwise an empty LinkInfo
				// is attached.
				case 2: {
					JSONObject konwledgeObj = cardContent.getJSONObject("konwledgeInfo");
					LinkInfo konwledgeInfo = new LinkInfo();
					if (konwledgeObj.has("kid")) {
						konwledgeInfo.userCount = konwledgeObj.getString("userCount");
						konwledgeInfo.knowledgeTitle = konwledgeObj.getString("knowledgeTitle");
						konwledgeInfo.kid = konwledgeObj.getString("kid");
						konwledgeInfo.topicGroupId = konwledgeObj.getString("topicGroupId");
					}
					bean.extraInfo = konwledgeInfo;
					TodayHotDiscussModel todayKeHotDiscussModel = new TodayHotDiscussModel(bean);
					modelListSide.add(todayKeHotDiscussModel);
					modelList.add(todayKeHotDiscussModel);
					break;
				}
				// Start and end are epoch milliseconds formatted in the device's default time
				// zone; the text shows month, day and start time, then only the end time.
				case 3: {
					JSONObject doctorInfoObj = cardContent.getJSONObject("doctorInfo");
					Summary summary = new Summary();

					long startTime = doctorInfoObj.getLong("startTime");
					long endTime = doctorInfoObj.getLong("endTime");

					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日  HH:mm");
					SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
					Date beginDate = new Date();
					Date endDate = new Date();
					beginDate.setTime(startTime);
					endDate.setTime(endTime);
					summary.timeText = sdf.format(beginDate) + "-" + sdf1.format(endDate);
					bean.shareInfo = summary;
					TodayProfessorReportModel todayProfessorReportModel = new TodayProfessorReportModel(bean);
					modelListSide.add(todayProfessorReportModel);
					modelList.add(todayProfessorReportModel);
					break;
				}
				case 4: {
					TodayProfessorVideoModel todayProfessorVideoModel = new TodayProfessorVideoModel(bean);
					modelListSide.add(todayProfessorVideoModel);
					modelList.add(todayProfessorVideoModel);
					break;
				}
				// Without a video URL this is an image promotion that requires adId and
				// monitorLink; with one it becomes a VideoAdModel wrapped in a VideoAdvertHolder
				// that shares mediaHolder.
				case 5: {
					String videoUrl = cardContent.optString("videoUrl");
					if (TextUtils.isEmpty(videoUrl)) {
						bean.statKey = cardContent.getString("adId");
						bean.extraTrackUrl = cardContent.getString("monitorLink");
						bean.statParam2 = cardContent.optString("saleType");
						bean.statParam1 = cardContent.optString("thirdAdId");
						// 素材广告点击监测
						if (cardContent.has("click_trackers")) {
							JSONArray clickTrackers = cardContent.getJSONArray("click_trackers");
							int clickeSize = clickTrackers.length();
							bean.clickTrackUrls = new ArrayList<String>();
							for (int j = 0; j < clickeSize; j++) {
								String item = clickTrackers.getString(j);
								bean.clickTrackUrls.add(item);
							}
						}
						if (cardContent.has("imp_trackers")) {
							JSONArray clickTrackers = cardContent.getJSONArray("imp_trackers");
							int clickeSize = clickTrackers.length();
							bean.showTrackUrls = new ArrayList<String>();
							for (int j = 0; j < clickeSize; j++) {
								String item = clickTrackers.getString(j);
								bean.showTrackUrls.add(item);
							}
						}
						JSONObject deeplinkObj = cardContent.optJSONObject("deeplinkObj");
						if (deeplinkObj != null && deeplinkObj.has("deeplinkurl")) {
							bean.adDeeplink = deeplinkObj.optString("deeplinkurl");
							bean.adType = deeplinkObj.optInt("adtype");
							bean.adPackageName = deeplinkObj.optString("packagename");
							if (deeplinkObj.has("dptrackers")) {
								JSONArray dptrackers = deeplinkObj.optJSONArray("dptrackers");
								int trackerCount = dptrackers.length();
								bean.adTrackers = new ArrayList<String>();
								for (int j = 0; j < trackerCount; j++) {
									bean.adTrackers.add(String.valueOf(dptrackers.opt(j)));
								}
							}
							// A non-empty click URL from the deep link object replaces the card's
							// link.
							String clkurl = deeplinkObj.optString("clkurl");
							if (!TextUtils.isEmpty(clkurl)) {
								bean.targetUrl = deeplinkObj.optString("clkurl");
							}
						}

						// The macro strings ts, downx, downy, upx and upy are copied into bean
						// fields as they arrive.
						JSONObject macroMapObj = cardContent.optJSONObject("macroMap");
						if (macroMapObj != null) {
							bean.tagText = macroMapObj.optString("ts");
							bean.summaryText = macroMapObj.optString("downx");
							bean.sourceName = macroMapObj.optString("downy");
							bean.coverUrl = macroMapObj.optString("upx");
							bean.authorName = macroMapObj.optString("upy");
						}

						TodayPromoteModel todayPromoteModel = new TodayPromoteModel(bean);
						modelListSide.add(todayPromoteModel);
						modelList.add(todayPromoteModel);
					} else {
						VideoAdModel model = new VideoAdModel();
						model.title = cardContent.getString("title");
						model.linkUrl = cardContent.getString("linkUrl");
						if (cardContent.has("click_trackers")) {
							JSONArray clickTrackers = cardContent.getJSONArray("click_trackers");
							int clickeSize = clickTrackers.length();
							model.clickTrackers = new ArrayList<String>();
							for (int j = 0; j < clickeSize; j++) {
								String item = clickTrackers.getString(j);
								model.clickTrackers.add(item);
							}
						}
						if (cardContent.has("imp_trackers")) {
							JSONArray clickTrackers = cardContent.getJSONArray("imp_trackers");
							int clickeSize = clickTrackers.length();
							model.impTrackers = new ArrayList<String>();

							for (int j = 0; j < clickeSize; j++) {
								String item = clickTrackers.getString(j);
								model.impTrackers.add(item);
							}
						}
						JSONObject deeplinkObj = cardContent.optJSONObject("deeplinkObj");
						if (deeplinkObj != null && deeplinkObj.has("deeplinkurl")) {
							model.deeplinkUrl = deeplinkObj.optString("deeplinkurl");
							model.adType = deeplinkObj.optInt("adtype");
							model.packageName = deeplinkObj.optString("packagename");
							if (deeplinkObj.has("dptrackers")) {
								JSONArray dptrackers = deeplinkObj.optJSONArray("dptrackers");
								int trackerCount = dptrackers.length();
								model.dpTrackers = new ArrayList<String>();
								for (int j = 0; j < trackerCount; j++) {
									model.dpTrackers.add(String.valueOf(dptrackers.opt(j)));
								}
							}
							String clkurl = deeplinkObj.optString("clkurl");
							if (!TextUtils.isEmpty(clkurl)) {
								model.linkUrl = deeplinkObj.optString("clkurl");
							}

						}

						model.videoAutoPlay = cardContent.optInt("videoAutoPlay");
						model.saleType = cardContent.optString("saleType");
						model.thirdAdId = cardContent.optString("thirdAdId");
						model.adId = cardContent.getString("adId");
						// The first picture, when the card has any, becomes the video cover.
						if (bean.pictureItems != null) {
							model.coverUrl = bean.pictureItems.get(0).originalPic;
						}
						model.videoUrl = videoUrl;
						// startTrackers
						JSONObject videoTrackersMap = cardContent.optJSONObject("videoTrackersMap");
						// Tracker lists for the start, end, autoPlay and pause events are copied
						// only for keys that are present.
						if (videoTrackersMap != null) {
							if (videoTrackersMap.has("start")) {
								JSONArray videoStartTrackers = videoTrackersMap.getJSONArray("start");
								int trackersSize = videoStartTrackers.length();
								model.startTrackers = new ArrayList<String>();
								for (int k = 0; k < trackersSize; k++) {
									model.startTrackers.add(videoStartTrackers.getString(k));
								}
							}
							if (videoTrackersMap.has("end")) {
								JSONArray videoStartTrackers = videoTrackersMap.getJSONArray("end");
								int trackersSize = videoStartTrackers.length();
								model.endTrackers = new ArrayList<String>();
								for (int k = 0; k < trackersSize; k++) {
									model.endTrackers.add(videoStartTrackers.getString(k));
								}
							}
							if (videoTrackersMap.has("autoPlay")) {
								JSONArray trackers = videoTrackersMap.getJSONArray("autoPlay");
								int trackersSize = trackers.length();
								model.autoPlayTrackers = new ArrayList<String>();
								for (int k = 0; k < trackersSize; k++) {
									model.autoPlayTrackers.add(trackers.getString(k));
								}
							}
							if (videoTrackersMap.has("pause")) {
								JSONArray trackers = videoTrackersMap.getJSONArray("pause");
								int trackersSize = trackers.length();
								model.pauseTrackers = new ArrayList<String>();
								for (int k = 0; k < trackersSize; k++) {
									model.pauseTrackers.add(trackers.getString(k));
								}
							}
						}
						JSONObject macroMapObj = cardContent.optJSONObject("macroMap");
						if (macroMapObj != null) {
							model.timestampMacro = macroMapObj.optString("ts");
							model.startXMacro = macroMapObj.optString("downx");
							model.startYMacro = macroMapObj.optString("downy");
							model.endXMacro = macroMapObj.optString("upx");
							model.endYMacro = macroMapObj.optString("upy");
						}

						// The same holder instance goes into both lists, whereas types 8 and 9
						// create one holder per list.
						VideoAdvertHolder videoAdvertHolder = new VideoAdvertHolder(mediaHolder, model);
						modelListSide.add(videoAdvertHolder);
						modelList.add(videoAdvertHolder);
					}
					break;
				}
				case 6: {
					TodayShopAssistsModel todayShopAssistsModel = new TodayShopAssistsModel(bean);
					modelListSide.add(todayShopAssistsModel);
					modelList.add(todayShopAssistsModel);
					break;
				}
				// Operation card: the tracker lists are created only when their arrays are
				// non-empty.
				case 7: {
					if (cardContent.has("click_trackers")) {
						JSONArray clickTrackers = cardContent.getJSONArray("click_trackers");
						int clickeSize;
						if (clickTrackers != null && clickTrackers.length() > 0) {
							clickeSize = clickTrackers.length();
							bean.clickTrackUrls = new ArrayList<String>();
							for (int j = 0; j < clickeSize; j++) {
								String item = clickTrackers.getString(j);
								bean.clickTrackUrls.add(item);
							}
						}
					}
					if (cardContent.has("imp_trackers")) {
						JSONArray clickTrackers = cardContent.getJSONArray("imp_trackers");
						if (clickTrackers != null && clickTrackers.length() > 0) {
							int clickeSize = clickTrackers.length();
							bean.showTrackUrls = new ArrayList<String>();
							for (int j = 0; j < clickeSize; j++) {
								String item = clickTrackers.getString(j);
								bean.showTrackUrls.add(item);
							}
						}
					}
					JSONObject deeplinkObj = cardContent.optJSONObject("deeplinkObj");
					if (deeplinkObj != null && deeplinkObj.has("deeplinkurl")) {
						bean.adDeeplink = deeplinkObj.optString("deeplinkurl");
						bean.adType = deeplinkObj.optInt("adtype");
						bean.adPackageName = deeplinkObj.optString("packagename");
						if (deeplinkObj.has("dptrackers")) {
							JSONArray dptrackers = deeplinkObj.optJSONArray("dptrackers");
							int trackerCount = dptrackers.length();
							bean.adTrackers = new ArrayList<String>();
							for (int j = 0; j < trackerCount; j++) {
								bean.adTrackers.add(String.valueOf(dptrackers.opt(j)));
							}
						}
						String clkurl = deeplinkObj.optString("clkurl");
						if (!TextUtils.isEmpty(clkurl)) {
							bean.targetUrl = deeplinkObj.optString("clkurl");
						}
					}
					TodayOperationModel todayOperationModel = new TodayOperationModel(bean);
					modelListSide.add(todayOperationModel);
					modelList.add(todayOperationModel);
					break;
				}
				// A type 8 card without a video URL adds nothing to either list.
				case 8: {
					String videoUrl2 = cardContent.optString("videoUrl");
					if (!TextUtils.isEmpty(videoUrl2)) {
						VideoAdModel model = new VideoAdModel();
						model.title = cardContent.getString("title");
						model.linkUrl = cardContent.getString("linkUrl");
						if (cardContent.has("click_trackers")) {
							JSONArray clickTrackers = cardContent.getJSONArray("click_trackers");
							int clickeSize = clickTrackers.length();
							model.clickTrackers = new ArrayList<String>();
							for (int j = 0; j < clickeSize; j++) {
								String item = clickTrackers.getString(j);
								model.clickTrackers.add(item);
							}
						}
						if (cardContent.has("imp_trackers")) {
							JSONArray clickTrackers = cardContent.getJSONArray("imp_trackers");
							int clickeSize = clickTrackers.length();
							model.impTrackers = new ArrayList<String>();
							for (int j = 0; j < clickeSize; j++) {
								String item = clickTrackers.getString(j);
								model.impTrackers.add(item);
							}
						}
						JSONObject deeplinkObj = cardContent.optJSONObject("deeplinkObj");
						if (deeplinkObj != null && deeplinkObj.has("deeplinkurl")) {
							model.deeplinkUrl = deeplinkObj.optString("deeplinkurl");
							model.adType = deeplinkObj.optInt("adtype");
							model.packageName = deeplinkObj.optString("packagename");
							if (deeplinkObj.has("dptrackers")) {
								JSONArray dptrackers = deeplinkObj.optJSONArray("dptrackers");
								int trackerCount = dptrackers.length();
								model.dpTrackers = new ArrayList<String>();
								for (int j = 0; j < trackerCount; j++) {
									model.dpTrackers.add(String.valueOf(dptrackers.opt(j)));
								}
							}
							String clkurl = deeplinkObj.optString("clkurl");
							if (!TextUtils.isEmpty(clkurl)) {
								model.linkUrl = deeplinkObj.optString("clkurl");
							}

						}

						// startTrackers
						JSONObject videoTrackersMap = cardContent.optJSONObject("videoTrackersMap");
						if (videoTrackersMap != null) {
							if (videoTrackersMap.has("start")) {
								JSONArray videoStartTrackers = videoTrackersMap.getJSONArray("start");
								int trackersSize = videoStartTrackers.length();
								model.startTrackers = new ArrayList<String>();
								for (int k = 0; k < trackersSize; k++) {
									model.startTrackers.add(videoStartTrackers.getString(k));
								}
							}
							if (videoTrackersMap.has("end")) {
								JSONArray videoStartTrackers = videoTrackersMap.getJSONArray("end");
								int trackersSize = videoStartTrackers.length();
								model.endTrackers = new ArrayList<String>();
								for (int k = 0; k < trackersSize; k++) {
									model.endTrackers.add(videoStartTrackers.getString(k));
								}
							}
							if (videoTrackersMap.has("autoPlay")) {
								JSONArray trackers = videoTrackersMap.getJSONArray("autoPlay");
								int trackersSize = trackers.length();
								model.autoPlayTrackers = new ArrayList<String>();
								for (int k = 0; k < trackersSize; k++) {
									model.autoPlayTrackers.add(trackers.getString(k));
								}
							}
							if (videoTrackersMap.has("pause")) {
								JSONArray trackers = videoTrackersMap.getJSONArray("pause");
								int trackersSize = trackers.length();
								model.pauseTrackers = new ArrayList<String>();
								for (int k = 0; k < trackersSize; k++) {
									model.pauseTrackers.add(trackers.getString(k));
								}
							}
						}
						JSONObject macroMapObj = cardContent.optJSONObject("macroMap");
						if (macroMapObj != null) {
							model.timestampMacro = macroMapObj.optString("ts");
							model.startXMacro = macroMapObj.optString("downx");
							model.startYMacro = macroMapObj.optString("downy");
							model.endXMacro = macroMapObj.optString("upx");
							model.endYMacro = macroMapObj.optString("upy");
						}
						model.videoAutoPlay = cardContent.optInt("videoAutoPlay");
						model.saleType = cardContent.optString("saleType");
						model.thirdAdId = cardContent.optString("thirdAdId");
						model.adId = cardContent.getString("adId");
						if (bean.pictureItems != null) {
							model.coverUrl = bean.pictureItems.get(0).originalPic;
						}
						model.videoUrl = videoUrl2;
						// The side holder is created before adFlag is set to 1 and the main holder
						// after; both wrap the same model object.
						modelListSide.add(new VideoAdvertHolder(mediaHolder, model));
						model.adFlag = 1;
						modelList.add(new VideoAdvertHolder(mediaHolder, model));
					}
					break;
				}
				// showStyle 4 with a video becomes a video advert, and 4 without one falls back to
				// style 2. Styles 1 to 3 pick an image promotion model; any other style adds
				// nothing.
				case 9: {
					int adType = cardContent.optInt("showStyle");
					if (adType == 4) {
						String videoUrl3 = cardContent.optString("videoUrl");
						if (!TextUtils.isEmpty(videoUrl3)) {
							VideoAdModel model = new VideoAdModel();
							model.title = cardContent.getString("title");
							model.linkUrl = cardContent.getString("linkUrl");
							if (cardContent.has("click_trackers")) {
								JSONArray clickTrackers = cardContent.getJSONArray("click_trackers");
								int clickeSize = clickTrackers.length();
								model.clickTrackers = new ArrayList<String>();
								for (int j = 0; j < clickeSize; j++) {
									String item = clickTrackers.getString(j);
									model.clickTrackers.add(item);
								}
							}
							if (cardContent.has("imp_trackers")) {
								JSONArray clickTrackers = cardContent.getJSONArray("imp_trackers");
								int clickeSize = clickTrackers.length();
								model.impTrackers = new ArrayList<String>();
								for (int j = 0; j < clickeSize; j++) {
									String item = clickTrackers.getString(j);
									model.impTrackers.add(item);
								}
							}
							JSONObject deeplinkObj = cardContent.optJSONObject("deeplinkObj");
							if (deeplinkObj != null && deeplinkObj.has("deeplinkurl")) {
								model.deeplinkUrl = deeplinkObj.optString("deeplinkurl");
								model.adType = deeplinkObj.optInt("adtype");
								model.packageName = deeplinkObj.optString("packagename");
								if (deeplinkObj.has("dptrackers")) {
									JSONArray dptrackers = deeplinkObj.optJSONArray("dptrackers");
									int trackerCount = dptrackers.length();
									model.dpTrackers = new ArrayList<String>();
									for (int j = 0; j < trackerCount; j++) {
										model.dpTrackers.add(String.valueOf(dptrackers.opt(j)));
									}
								}
								String clkurl = deeplinkObj.optString("clkurl");
								if (!TextUtils.isEmpty(clkurl)) {
									model.linkUrl = deeplinkObj.optString("clkurl");
								}

							}

							// startTrackers
							JSONObject videoTrackersMap = cardContent.optJSONObject("videoTrackersMap");
							if (videoTrackersMap != null) {
								if (videoTrackersMap.has("start")) {
									JSONArray videoStartTrackers = videoTrackersMap.getJSONArray("start");
									int trackersSize = videoStartTrackers.length();
									model.startTrackers = new ArrayList<String>();
									for (int k = 0; k < trackersSize; k++) {
										model.startTrackers.add(videoStartTrackers.getString(k));
									}
								}
								if (videoTrackersMap.has("end")) {
									JSONArray videoStartTrackers = videoTrackersMap.getJSONArray("end");
									int trackersSize = videoStartTrackers.length();
									model.endTrackers = new ArrayList<String>();
									for (int k = 0; k < trackersSize; k++) {
										model.endTrackers.add(videoStartTrackers.getString(k));
									}
								}
								if (videoTrackersMap.has("autoPlay")) {
									JSONArray trackers = videoTrackersMap.getJSONArray("autoPlay");
									int trackersSize = trackers.length();
									model.autoPlayTrackers = new ArrayList<String>();
									for (int k = 0; k < trackersSize; k++) {
										model.autoPlayTrackers.add(trackers.getString(k));
									}
								}
								if (videoTrackersMap.has("pause")) {
									JSONArray trackers = videoTrackersMap.getJSONArray("pause");
									int trackersSize = trackers.length();
									model.pauseTrackers = new ArrayList<String>();
									for (int k = 0; k < trackersSize; k++) {
										model.pauseTrackers.add(trackers.getString(k));
									}
								}
							}
							JSONObject macroMapObj = cardContent.optJSONObject("macroMap");
							if (macroMapObj != null) {
								model.timestampMacro = macroMapObj.optString("ts");
								model.startXMacro = macroMapObj.optString("downx");
								model.startYMacro = macroMapObj.optString("downy");
								model.endXMacro = macroMapObj.optString("upx");
								model.endYMacro = macroMapObj.optString("upy");
							}
							model.videoAutoPlay = cardContent.optInt("videoAutoPlay");
							model.saleType = cardContent.optString("saleType");
							model.thirdAdId = cardContent.optString("thirdAdId");
							model.adId = cardContent.getString("adId");
							if (bean.pictureItems != null) {
								model.coverUrl = bean.pictureItems.get(0).originalPic;
							}
							model.videoUrl = videoUrl3;
							modelListSide.add(new VideoAdvertHolder(mediaHolder, model));
							model.adFlag = 1;
							modelList.add(new VideoAdvertHolder(mediaHolder, model));
						} else {
							adType = 2;
						}
					}
					// Runs for styles below 4, including the fallback from 4; adId and monitorLink
					// are required here.
					if (adType < 4) {
						bean.statKey = cardContent.getString("adId");
						bean.extraTrackUrl = cardContent.getString("monitorLink");
						bean.statParam2 = cardContent.optString("saleType");
						bean.statParam1 = cardContent.optString("thirdAdId");
						// 素材广告点击监测
						if (cardContent.has("click_trackers")) {
							JSONArray clickTrackers = cardContent.getJSONArray("click_trackers");
							int clickeSize = clickTrackers.length();
							bean.clickTrackUrls = new ArrayList<String>();
							for (int j = 0; j < clickeSize; j++) {
								String item = clickTrackers.getString(j);
								bean.clickTrackUrls.add(item);
							}
						}
						if (cardContent.has("imp_trackers")) {
							JSONArray clickTrackers = cardContent.getJSONArray("imp_trackers");
							int clickeSize = clickTrackers.length();
							bean.showTrackUrls = new ArrayList<String>();
							for (int j = 0; j < clickeSize; j++) {
								String item = clickTrackers.getString(j);
								bean.showTrackUrls.add(item);
							}
						}
						JSONObject deeplinkObj = cardContent.optJSONObject("deeplinkObj");
						if (deeplinkObj != null && deeplinkObj.has("deeplinkurl")) {
							bean.adDeeplink = deeplinkObj.optString("deeplinkurl");
							bean.adType = deeplinkObj.optInt("adtype");
							bean.adPackageName = deeplinkObj.optString("packagename");
							if (deeplinkObj.has("dptrackers")) {
								JSONArray dptrackers = deeplinkObj.optJSONArray("dptrackers");
								int trackerCount = dptrackers.length();
								bean.adTrackers = new ArrayList<String>();
								for (int j = 0; j < trackerCount; j++) {
									bean.adTrackers.add(String.valueOf(dptrackers.opt(j)));
								}
							}
							String clkurl = deeplinkObj.optString("clkurl");
							if (!TextUtils.isEmpty(clkurl)) {
								bean.targetUrl = deeplinkObj.optString("clkurl");
							}
						}
						if (adType == 1) {
							DymImgPromoteModel2 todayPromoteModel2 = new DymImgPromoteModel2(bean);
							modelListSide.add(todayPromoteModel2);
							modelList.add(todayPromoteModel2);
						} else if (adType == 2) {
							TodayPromoteModel2 todayPromoteModel2 = new TodayPromoteModel2(bean);
							modelListSide.add(todayPromoteModel2);
							modelList.add(todayPromoteModel2);
						} else if (adType == 3) {
							DymImgPromoteModel todayPromoteModel3 = new DymImgPromoteModel(bean);
							modelListSide.add(todayPromoteModel3);
							modelList.add(todayPromoteModel3);
						}
					}
					break;
				}
				default:
					break;
				}
			}

			// Containers other than the current page and its neighbours get the side list here,
			// then the current page is given the main list.
			for (int i = 0; i < containers.size(); i++) {
				IndexPageContainer pageContainer = containers.get(i);
				if (pageContainer == pagerAdapter.getItemView(currentPage) || pageContainer == pagerAdapter.getItemView(currentPage - 1) || pageContainer == pagerAdapter.getItemView(currentPage + 1)) {
					continue;
				}
				pageContainer.appendCards(modelListSide);
			}

			IndexPageContainer pageItemView = (IndexPageContainer) pagerAdapter.getItemView(currentPage);
			IndexPageContainer prevItemView = (IndexPageContainer) pagerAdapter.getItemView(currentPage - 1);
			IndexPageContainer nextItemView = (IndexPageContainer) pagerAdapter.getItemView(currentPage + 1);
			// The identity checks above keep the visible page and its neighbours out of the first
			// loop, so each container receives exactly one list per reply.
			pageItemView.appendCards(modelList);
			prevItemView.appendCards(modelListSide);
			nextItemView.appendCards(modelListSide);
		}
	}

	/**
	 * Re-reads the baby map and asks for cards, still subject to the five-minute window.
	 */
	public void reload() {
		babyInfos = BabyStandards.getInstance().queryBabyInfoMap();
		requestTopicData();
	}

	/**
	 * Resets the shared player used by every video advert.
	 */
	public void release() {
		mediaHolder.resetMediaPlayer();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Rebinds with refresh true for the day already selected, which onPageSelected set to
		// today during inflation.
		updateDate(selectedDateline, true);
		viewPager.requestFocus();
		viewPager.performClick();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * 初始化view
	 */
	@Override
	protected void onFinishInflate() {
		// Runs once the XML children exist. The views, containers and adapter set here must exist
		// before any updateView, which dereferences pagerAdapter and returnTodayView.
		super.onFinishInflate();
		babyInfos = BabyStandards.getInstance().queryBabyInfoMap();
		signCoinView = (TextView) findViewById(R.id.sign_coin);
		signMsgView = (TextView) findViewById(R.id.sign_msg);
		searchView = findViewById(R.id.search_gloab_rl);
		viewPager = (ViewPager) findViewById(R.id.vPager);
		containerView = findViewById(R.id.container);
		// From Android M on, the header is padded by the status bar height less 12dp.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int statusBarHeigth = StatusBarUtil.getStatusBarHeight(getContext());
			containerView.setPadding(0, statusBarHeigth - MiscUtils.dpToPx(12), 0, 0);
		}
		returnTodayView = (TextView) findViewById(R.id.return_today);
		dateView = (TextView) findViewById(R.id.tv_date);
		switchModelView = findViewById(R.id.switchModel);
		// 点击签到
		signCoinView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Anonymous users are sent to login with a source marker and a back button; others
				// open the sign-in web page.
				if (!User.isAnonymouse()) {
					PageTracker.getInstance().track(new String[] { TabIndexPageView.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Mainpage_Punch.toKey() });
					intent.setClass(getContext(), PubWebActivity.class);
					intent.putExtra("com.obnolio.ubaby.action.from_type", "Usign");
					getContext().startActivity(intent);
				} else {
					intent.setClass(getContext(), LoginAndReg.class);
					intent.putExtra("login_page_source", "la");
					intent.putExtra("need_show_back_btn", true);
					MiscUtils.startActivity(intent);
				}
			}
		});
		signMsgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageTracker.getInstance().track(new String[] { TabIndexPageView.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_MainPage_Message.toKey() });
				Intent intent = new Intent(getContext(), MessageCenterActivity.class);
				MiscUtils.startActivity(intent);
			}
		});
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageTracker.getInstance().track(new String[] { TabIndexPageView.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_MainPage_Search.toKey() });
				Intent intent = new Intent();
				intent.putExtra("categoryIndex", 1);
				intent.setClass(getContext(), KnowledgeSearchActivity.class);
				MiscUtils.startActivity(intent);
			}
		});

		dateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The week calendar range ends at the period end, or at the due date when the
				// period ends today and the due date is later; day is that range's length in days.
				long last = todayDateline;
				int day = 0;
				if (currentPeriod != null) {
					last = currentPeriod.second;
					if (currentPeriod.second == todayDateline && yuchanDateline > todayDateline) {
						last = yuchanDateline;
					}
					day = (int) CalendarLogic20.daysBetween(currentPeriod.first, last);
				}
				// Week calendar for a pregnancy range over 100 days. In "chanhou" mode, stage 1,
				// or stages 3 and 4 while isPostTerm is false, the range extends 42 days past the
				// period end. Everything else opens the month calendar at the selected day.
				// Request code 37 in every case.
				if (pregnancyStage == 1 && day > 100 && !"chanhou".equals(infoMode)) {
					i.setClass(getContext(), CalendarWeekActivity.class);
					i.putExtra(CalendarWeekActivity.extraStartTime, (Serializable) currentPeriod.first);
					i.putExtra(CalendarWeekActivity.extraEndTime, last);
					i.putExtra(CalendarWeekActivity.extraDateline, selectedDateline);
					MiscUtils.startActivityForResult(i, 37);
				} else if (pregnancyStage == 1 && "chanhou".equals(infoMode)) {
					i.setClass(getContext(), CalendarWeekActivity.class);
					i.putExtra(CalendarWeekActivity.extraStartTime, (Serializable) currentPeriod.first);
					last = CalendarLogic20.addDays(currentPeriod.second, 42);
					i.putExtra(CalendarWeekActivity.extraEndTime, last);
					i.putExtra(CalendarWeekActivity.extraDateline, selectedDateline);
					MiscUtils.startActivityForResult(i, 37);
				} else if ((pregnancyStage == 3 || pregnancyStage == 4) && "chanhou".equals(infoMode) && !isPostTerm) {
					i.setClass(getContext(), CalendarWeekActivity.class);
					i.putExtra(CalendarWeekActivity.extraStartTime, (Serializable) currentPeriod.first);
					last = CalendarLogic20.addDays(currentPeriod.second, 42);
					i.putExtra(CalendarWeekActivity.extraEndTime, last);
					i.putExtra(CalendarWeekActivity.extraDateline, selectedDateline);
					MiscUtils.startActivityForResult(i, 37);
				} else {
					i.setClass(getContext(), CalendarActivity.class);
					TabCalendarView.setCurrentDateline(selectedDateline);
					i.putExtra(CalendarWeekActivity.extraStartTime, selectedDateline);
					MiscUtils.startActivityForResult(i, 37);
				}
			}
		});

		// The four pages forward card touches and empty-area touches to containerView so the
		// header still receives the gesture.
		containers = new ArrayList<IndexPageContainer>();
		for (int i = 0; i < 4; i++) {
			IndexPageContainer item = new IndexPageContainer(getContext());
			this.containers.add(item);
			item.setTouchListener(new IndexPageContainer.CardTouchListener() {

				@Override
				public void onCardTouched(View v, MotionEvent event) {
					containerView.dispatchTouchEvent(event);
				}
			});
			// 空白区域的触摸事件交给容器处理
			item.findViewById(R.id.empty).setOnTouchListener(new OnTouchListener() {
				// Returning true marks the touch as handled by this listener.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					containerView.dispatchTouchEvent(event);
					return true;
				}
			});
		}
		// Ten million positions with four containers reused by modulo give near-endless swiping
		// both ways from the middle position.
		pagerAdapter = new IndexPagerAdapter(containers, 10000000);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// Updating on the idle state defers binding until the drag or settle animation
				// ends; the flag limits it to one update per selection.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					if (pendingScrollUpdate) {
						updateDate(selectedDateline, false);
						pendingScrollUpdate = false;
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				scrollPosition = position;
			}

			@Override
			public void onPageSelected(int position) {
				// Moves the selected day by one per page: a forward swipe from 5000000 to 5000001
				// last reported scroll position 5000000, below the new page, so +1 day; a backward
				// swipe to 4999999 reported 4999999, equal to it, so -1 day. A scroll position of
				// -1 means today.
				currentPage = position;
				if (scrollPosition == -1) {
					selectedDateline = CalendarLogic20.getTodayDateline();
				} else if (scrollPosition < currentPage) {
					selectedDateline = CalendarLogic20.addDays(selectedDateline, 1);
				} else if (scrollPosition == currentPage) {
					selectedDateline = CalendarLogic20.addDays(selectedDateline, -1);
				}

				HomePageActivity.todayDateline2 = selectedDateline;
				// The pages themselves are rebound once scrolling stops.
				pendingScrollUpdate = true;
			}
		});
		// The listener is registered first, so selecting the middle position reaches
		// onPageSelected while scrollPosition is still -1 and selects today; the position is then
		// recorded as the scroll baseline.
		viewPager.setCurrentItem(5000000);
		scrollPosition = viewPager.getCurrentItem();

		returnTodayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageTracker.getInstance().track(new String[] { TabIndexPageView.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_MainPage_BackToday.toKey() });
				// Jumps the date without moving the pager; updateDate then retags the current page
				// and its neighbours with the new dates.
				selectedDateline = CalendarLogic20.getTodayDateline();
				HomePageActivity.todayDateline2 = selectedDateline;
				updateDate(selectedDateline, false);
			}
		});
		initData();
	}

	/**
	 * Loads what the first update needs: due date, today, periods, mode, day cache and tips, then
	 * fills the quote list used by postpartum days without a tip.
	 */
	private void initData() {
		yuchanDateline = PrefsHelper.getLong("info_yuchan", 0L);
		todayDateline = CalendarLogic20.getTodayDateline();
		pregnancyPeriods = CalendarLogic20.getPregnancyPeriods();
		infoMode = PrefsHelper.getString("ubaby_info_mode");
		dayIndex = CalendarRangeCache.getCache();
		currentDay = dayIndex.getDay(CalendarLogic20.getTodayDateline());

		// 加载养生提示
		tipMap = TipLogic.getInstance().getTipMap((String) null);

		updateHeadBackground();
		quotes = new SparseArray<String>();
		quotes.put(0, "你是我写过最美的情书，我愿在有限的人生里，给你无限的陪伴。");
		quotes.put(1, "草在结它的种子，风在摇它的叶子，我们站着不说话，就十分美好。");
		quotes.put(2, "我陪伴着你，就像一朵云推动另一朵云，一棵树摇动另一棵树，一个灵魂唤醒另一个灵魂。");
		quotes.put(3, "轻轻牵起你的小手，就好像牵着整个世界。");
		quotes.put(4, "幸福就是你第一次清晰地喊我妈妈，第一次蹒跚着脚步、张开双手向我走来......");
		quotes.put(5, "自从有了你，我每一个生日愿望都是“惟愿你的眼睛，只看得到笑容”。");
		quotes.put(6, "睡梦中的你，咯咯一笑，刹那间，每一个夜晚都被点亮，所有疲惫都变为值得。");
		quotes.put(7, "世界很大，生命很美，孩子，你慢慢来。");
		quotes.put(8, "和你在一起的每一个小时光，都是诗，所以啊，宝贝，请你慢点长大。");
		quotes.put(9, "最动听的话，就是你在我耳边，轻轻喊“妈妈”。");
		quotes.put(10, "你是我写过最美的情书，我愿在有限的人生里，给你无限的陪伴。");
	}

	/**
	 * headBgType records the background last loaded: 1 for home_pregnancy_bg, 2 for
	 * home_prepare_bg, 3 for home_baby_bg. Before any stage is computed the choice goes by mode;
	 * afterwards it reloads only when the stage differs from that record. Any exception is caught
	 * and ignored.
	 */
	private void updateHeadBackground() {

		View headView = TabIndexPageView.this.findViewById(R.id.tabindexview_ll);
		try {
			// pregnancyStage is 0 only until the first updateView sets it.
			if (pregnancyStage < 1) {

				ImageView top_head_bg = (ImageView) headView.findViewById(R.id.top_head_bg);
				if ("chanhou".equals(infoMode)) {
					Glide.with(getContext()).load(Integer.valueOf(R.drawable.home_baby_bg)).into(top_head_bg);
					headBgType = 3;
				} else if ("huaiyun".equals(infoMode)) {
					Glide.with(getContext()).load(Integer.valueOf(R.drawable.home_pregnancy_bg)).into(top_head_bg);
					headBgType = 1;
				} else if ("beiyun".equals(infoMode)) {
					Glide.with(getContext()).load(Integer.valueOf(R.drawable.home_prepare_bg)).into(top_head_bg);
					headBgType = 2;
				} else {

					Glide.with(getContext()).load(Integer.valueOf(R.drawable.home_prepare_bg)).into(top_head_bg);
					headBgType = 2;
				}

			} else if (headBgType != pregnancyStage) {
				ImageView top_head_bg = (ImageView) headView.findViewById(R.id.top_head_bg);
				if (pregnancyStage == 3 || pregnancyStage == 4) {
					Glide.with(getContext()).load(Integer.valueOf(R.drawable.home_baby_bg)).into(top_head_bg);
					headBgType = 3;
				} else if (pregnancyStage == 1 || pregnancyStage == 5) {
					Glide.with(getContext()).load(Integer.valueOf(R.drawable.home_pregnancy_bg)).into(top_head_bg);
					headBgType = 1;
				} else if (pregnancyStage == 2) {
					Glide.with(getContext()).load(Integer.valueOf(R.drawable.home_prepare_bg)).into(top_head_bg);
					headBgType = 2;
				} else {
					Glide.with(getContext()).load(Integer.valueOf(R.drawable.home_prepare_bg)).into(top_head_bg);
					headBgType = 2;
				}

			}

		} catch (Exception e) {
		}
	}

	/**
	 * A dateline packs year, month and day as decimal digits: dividing by 10000 leaves the year,
	 * the next two digits are the month and the last two the day. Month and day below 10 get a
	 * leading zero, and 0 stands for today.
	 */
	private String formatDate(long dateline) {
		if (dateline == 0) {
			dateline = CalendarLogic20.getTodayDateline();
		}
		long y = dateline / 10000;
		long m = (dateline % 10000) / 100;
		long d = (dateline % 10000) % 100;

		StringBuilder sb = new StringBuilder();
		sb.append(MiscUtils.toStringSafe(m < 10 ? "0" + m : m)).append(MiscUtils.getStringResource(R.string.month)).append(MiscUtils.toStringSafe(d < 10 ? "0" + d : d)).append(MiscUtils.getStringResource(R.string.day_1));
		return sb.toString();
	}

	/**
	 * 计算宝宝年龄文字
	 */
	protected String formatBabyAge(long begin, long end) {
		// Builds the label from the age breakdown, leaving out zero parts, so 0 years, 2 months
		// and 0 days prints only the months. A null breakdown returns an empty string.
		Map<String, Integer> map = BabyDateUtils.calcAgeBreakdown(begin, end);
		ageBuilder.setLength(0);
		StringBuilder ageStr = ageBuilder;
		if (map != null) {
			ageStr.append("宝宝");
			int year = map.get("yearOfAge");
			if (year > 0) {
				ageStr.append(year).append("岁");
			}
			int month = map.get("monthOfAge");
			if (month > 0) {
				ageStr.append(month).append("月");
			}
			int day = map.get("dayOfAge");
			if (day > 0) {
				ageStr.append(day).append("天");
			}
		}
		return ageStr.toString();
	}

	/**
	 * View references for the header panel, created once by bindItemView and stored as the panel's
	 * tag.
	 */
	class IndexItemHolder {
		TextView tvDate;
		TextView tvTag;
		TextView tvPeriod;
		TextView tvDes;
		TextView tvBaby;
		TextView tvChanhou;
		TextView tvChanhouDes;
		View circleView;
		ImageView babyPic;
		ImageView babyIconPic;
		TextView percentView;
		TextView tvChilds;
		TextView babyNameView;
		View babyIconRoot;
	}

	/**
	 * Maps every position onto one of the four shared containers by position % 4, so many
	 * positions share the same view.
	 */
	final class IndexPagerAdapter extends PagerAdapter {

		private List<IndexPageContainer> containers;
		private int pageCount;

		public IndexPagerAdapter(List<IndexPageContainer> containers, int pageCount) {
			this.containers = containers;
			this.pageCount = pageCount;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(containers.get(position % containers.size()));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// When all four containers are already children, the one for this position is removed
			// first so addView never receives a view that still has a parent. The container itself
			// is returned as the page key, matching isViewFromObject.
			if (((ViewPager) container).getChildCount() == containers.size()) {
				((ViewPager) container).removeView(containers.get(position % containers.size()));
			}
			((ViewPager) container).addView(containers.get(position % containers.size()), 0);
			return containers.get(position % containers.size());
		}

		/**
		 * position must not be negative for the modulo to give a valid index; the pager starts at
		 * 5000000, so currentPage - 1 stays far above 0.
		 */
		public View getItemView(int position) {
			return containers.get(position % containers.size());
		}
	}

}
