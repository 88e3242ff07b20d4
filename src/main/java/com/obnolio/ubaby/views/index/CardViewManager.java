/*
 * Builds the home page's ordered list of cards inside the container found in the inflated root
 * layout. The card order comes from a '#'-separated name list saved in the "cardSave" preferences,
 * or else from a default list chosen by the "ubaby_info_mode" preference. Each name maps to an id
 * from 1 to 12; cardIds keeps the display order and cardEnabled decides which optional widgets
 * exist. Loading, updating, and refreshing always run in this order: resolve ids, create or drop
 * widgets, rebuild the container, then push date and stage data into each shown card. Callers
 * drive later updates through handleCardEvent, which does a full reload while pendingReload is
 * set.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20.CalendarDayInfo;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20.DayInfo;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.utils.AgeUtils;
import com.obnolio.ubaby.views.home.HealthNotice;
import com.obnolio.ubaby.views.home.KnowledgePortal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 首页card管理
 */
public class CardViewManager extends RelativeLayout {
	// 绑定卡片根布局
	private LinearLayout cardContainer;

	// 卡片子控件
	private EssenceArticle essenceArticle;
	private KnowledgePortal knowledgePortal;
	private HealthNotice healthNotice;
	private IndexCardManagerWidget cardManagerWidget;
	private IndexBabyVaccine babyVaccineWidget;
	private IndexCanEatWidget canEatWidget;
	private IndexPregRecipeWidget pregRecipeWidget;
	private IndexBabyGrowWidget babyGrowWidget;
	private IndexBabyFeedWidget babyFeedWidget;
	private IndexBabyRecipeWidget babyRecipeWidget;
	private IndexTodayHotTopicWidget todayHotTopicWidget;
	private IndexDoctorOnLineWidget doctorOnLineWidget;
	private IndexShoppingGuideWidget shoppingGuideWidget;

	// 是否显示对应卡片
	private List<Integer> cardIds = new ArrayList<>();
	/**
	 * Per-id flag read by updateCardWidgets; true means the widget for that id must exist.
	 */
	private Map<Integer, Boolean> cardEnabled = new HashMap<>();

	/**
	 * Default card names for each mode, used only when no order has been saved; each name must
	 * match a case label in loadCardOrder to show up.
	 */
	private String[] beiyunCards = { "知识库", "今日热议", "囤货小助手", "专家在线", "好孕头条" };
	private String[] huaiyunCards = { "今日须知", "能不能吃", "知识库", "今日热议", "囤货小助手",
			"专家在线", "好孕头条" };
	private String[] chanhouCards = { "今日须知", "知识库", "今日热议", "囤货小助手",
			"专家在线", "好孕头条" };

	private Context context;
	/**
	 * While true, the next handleCardEvent rebuilds all cards instead of just updating data;
	 * reload clears it.
	 */
	public boolean pendingReload = false;
	public boolean loaded = false;

	// 整天的时间
	long todayDateline = CalendarLogic20.getTodayDateline();

	public CardViewManager(Context context) {
		this(context, null);
	}

	public CardViewManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(getContext()).inflate(
				R.layout.index_card_manager_root, this, true);

		setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		setPadding(0, 10, 0, 0);
		// The container must be looked up before initCards, because refreshCardViews adds children
		// to it.
		getViews();
		essenceArticle = new EssenceArticle(context);
		knowledgePortal = new KnowledgePortal(context);
		healthNotice = new HealthNotice(context);
		cardManagerWidget = new IndexCardManagerWidget(context);

		resetCardState();
		initCards();
		// 延迟一秒后刷新精选文章
		Observable.timer(1L, TimeUnit.SECONDS, Schedulers.io())
				.map(new Func1<Long, Object>() {
					@Override
					public Object call(Long aLong) {
						essenceArticle.scheduleRefresh();
						return null;
					}
				}).subscribe();
	}

	/**
	 * Restores the baseline: ids 3 and 2 shown and enabled, every optional widget id off, so that
	 * a later load only has to turn cards on.
	 */
	private void resetCardState() {
		cardIds.clear();
		cardIds.add(3);
		cardIds.add(2);
		cardEnabled.put(3, true);
		cardEnabled.put(2, true);
		cardEnabled.put(1, false);
		cardEnabled.put(8, false);
		cardEnabled.put(4, false);
		cardEnabled.put(5, false);
		cardEnabled.put(6, false);
		cardEnabled.put(9, false);
		cardEnabled.put(10, false);
		cardEnabled.put(11, false);
		cardEnabled.put(12, false);
	}

	/**
	 * 初始化卡片
	 */
	private void initCards() {
		SharedPreferences sp = ApplicationManager.getContext()
				.getSharedPreferences("cardSave", Context.MODE_PRIVATE);

		// Order matters: widgets must exist before refreshCardViews adds them to the container.
		loadCardOrder(sp);
		updateCardWidgets();
		refreshCardViews();
	}

	private void refreshCardViews() {
		cardContainer.removeAllViews();
		// An empty order, for example an unknown info mode with nothing saved, still shows the
		// notice and article cards.
		if (cardIds.size() == 0) {
			cardContainer.addView(healthNotice);
			cardContainer.addView(essenceArticle);
		} else {
			for (int i = 0; i < cardIds.size(); i++) {
				switch (cardIds.get(i)) {
				case 1:
					cardContainer.addView(knowledgePortal);
					break;
				case 2:
					cardContainer.addView(essenceArticle);
					break;
				case 3:
					cardContainer.addView(healthNotice);
					break;
				case 4:
					cardContainer.addView(canEatWidget);
					break;
				case 5:
					cardContainer.addView(pregRecipeWidget);
					break;
				case 6:
					cardContainer.addView(babyGrowWidget);
					break;
				case 7:
					cardContainer.addView(babyFeedWidget);
					break;
				case 8:
					cardContainer.addView(babyVaccineWidget);
					break;
				case 9:
					cardContainer.addView(babyRecipeWidget);
					break;
				case 10:
					cardContainer.addView(todayHotTopicWidget);
					break;
				case 11:
					cardContainer.addView(doctorOnLineWidget);
					break;
				case 12:
					cardContainer.addView(shoppingGuideWidget);
					break;
				}
			}
		}
		// The card manager widget is always appended after every other card.
		cardContainer.addView(cardManagerWidget);
	}

	/**
	 * 获取子控件
	 */
	private void getViews() {
		cardContainer = (LinearLayout) findViewById(R.id.card_manager_root);
	}

	public void reload(DayInfo info, int pageIdex, long weekTime,
			long monthTime, String keyword) {
		// Cleared first, so nothing set during this reload is lost; the rebuild below then repeats
		// the constructor's steps.
		pendingReload = false;
		SharedPreferences sp = ApplicationManager.getContext()
				.getSharedPreferences("cardSave", Context.MODE_PRIVATE);
		resetCardState();
		loadCardOrder(sp);
		updateCardWidgets();
		refreshCardViews();
		updateCardData(info, pageIdex, weekTime, monthTime, keyword);
	}

	private void dispatchUpdate(DayInfo info, int pageIdex, long weekTime,
			long monthTime, String keyword) {
		// update card and other widgets
		updateCardData(info, pageIdex, weekTime, monthTime, keyword);
	}

	/**
	 * before update any card widget, we need obtain it only once
	 */
	private void updateCardWidgets() {
		// Widgets for ids 1 to 3 are built in the constructor and never dropped; other ids are
		// created lazily when enabled and set to null when disabled, so the next enable gets a
		// fresh instance.
		for (Integer id : cardEnabled.keySet()) {
			switch (id) {
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				if (cardEnabled.get(id)) {
					if(canEatWidget == null) {
						canEatWidget = new IndexCanEatWidget(context);
					}
				} else {
					canEatWidget = null;
				}
				break;
			case 5:
				if (cardEnabled.get(id)) {
					if(pregRecipeWidget == null) {
						pregRecipeWidget = new IndexPregRecipeWidget(context);
					}
				} else {
					pregRecipeWidget = null;
				}
				break;
			case 6:
				if (cardEnabled.get(id)) {
					if(babyGrowWidget == null) {
						babyGrowWidget = new IndexBabyGrowWidget(context);
					}
				} else {
					babyGrowWidget = null;
				}
				break;
			case 7:
				if (cardEnabled.get(id)) {
					if(babyFeedWidget == null) {
						babyFeedWidget = new IndexBabyFeedWidget(context);
					}
				} else {
					babyFeedWidget = null;
				}
				// 无break,继续执行辅食食谱的处理
			case 9:
				// When reached from id 7, this tests card 7's flag, so card 7 can also create or
				// drop babyRecipeWidget.
				if (cardEnabled.get(id)) {
					if(babyRecipeWidget == null) {
						babyRecipeWidget = new IndexBabyRecipeWidget(context);
					}
				} else {
					babyRecipeWidget = null;
				}
				break;
			case 8:
				if (cardEnabled.get(id)) {
					if(babyVaccineWidget == null) {
						babyVaccineWidget = new IndexBabyVaccine(context);
					}
				} else {
					babyVaccineWidget = null;
				}
				break;
			case 10:
				if (cardEnabled.get(id)) {
					if(todayHotTopicWidget == null) {
						todayHotTopicWidget = new IndexTodayHotTopicWidget(context);
					}
				} else {
					todayHotTopicWidget = null;
				}
				break;
			case 11:
				if (cardEnabled.get(id)) {
					if(doctorOnLineWidget == null) {
						doctorOnLineWidget = new IndexDoctorOnLineWidget(context);
					}
				} else {
					doctorOnLineWidget = null;
				}
				break;
			case 12:
				if (cardEnabled.get(id)) {
					if(shoppingGuideWidget == null) {
						shoppingGuideWidget = new IndexShoppingGuideWidget(context);
					}
				} else {
					shoppingGuideWidget = null;
				}
				break;
			}
		}
	}

	/**
	 * Ids 1 to 3 get no data here. Ids 9 to 12 read info.dateline, so info must be non-null
	 * whenever any of them are shown.
	 */
	private void updateCardData(DayInfo info, int pageIdex, long weekTime,
                                long monthTime, String keyword) {
		for (int i = 0; i < cardIds.size(); i++) {
			switch (cardIds.get(i)) {
			case 1:
				break;
			case 2:
				break;
			case 3:

				break;
			case 4:
				updateCanEat();
				break;
			case 5:
				updatePregRecipe(pageIdex, weekTime);
				break;
			case 6:
				fillCardInfo(info);
				updateBabyGrow(info, pageIdex, monthTime);
				break;
			case 7:
				fillCardInfo(info);
				updateBabyFeed(info, pageIdex, monthTime);
				break;
			case 8:
				updateVaccine(info, pageIdex, monthTime);
				break;
			case 9:
				fillCardInfo(info);
				updateBabyRecipe(pageIdex, monthTime, info.dateline);
				break;
			case 10:
				updateTodayHotTopic(pageIdex, monthTime, info.dateline, weekTime,
						keyword);
				break;
			case 11:
				updateDoctorOnLine(pageIdex, monthTime, info.dateline, weekTime,
						keyword);
				break;
			case 12:
				updateShoppingGuide(pageIdex, monthTime, info.dateline, weekTime,
						keyword);
				break;
			}
		}
	}

	public void handleCardEvent(DayInfo info, int pageIdex, long weekTime,
                                long monthTime, final int actionId, String keyword) {
		// A pending reload takes priority and already refreshes all card data, so actionId is
		// ignored in that case.
		if (pendingReload) {
			reload(info, pageIdex, weekTime, monthTime, keyword);
		} else {
			// update all cards
			if (-1 == actionId) {
				dispatchUpdate(info, pageIdex, weekTime, monthTime, keyword);
			}

			// Only ids 6 to 9 have single-card updates; any other actionId besides -1 does
			// nothing.
			switch (actionId) {
			case -1:
				break;
			case 6:
				// 宝宝发育
				fillCardInfo(info);
				updateBabyGrow(info, pageIdex, monthTime);
				break;
			case 7:
				// 宝宝喂养
				fillCardInfo(info);
				updateBabyFeed(info, pageIdex, monthTime);
				break;
			case 8:
				// 宝宝疫苗
				updateVaccine(info, pageIdex, monthTime);
				break;
			case 9:
				// 辅食
				updateBabyRecipe(pageIdex, monthTime, info.dateline);
				break;
			}
		}
	}

	/**
	 * 重新读取当天的记录事件,填入info的日数据
	 */
	private void fillCardInfo(DayInfo info) {
		// A DayInfo without day data is left untouched; only days that already carry dayInfo get
		// refreshed.
		if (null == info || null == info.dayInfo) {
			return;
		}
		long startTime = info.dateline;
		ArrayList<HashMap<String, String>> fileCardData = FeedRecordLogic.defaultBabyFilter()
				.queryAllFeedEvents(startTime);
		// A fresh object drops earlier flags, so only events recorded for this date remain set.
		info.dayInfo = new CalendarDayInfo();
		if (null != fileCardData) {
			for (int i = 0; i < fileCardData.size(); i++) {
				HashMap<String, String> data = fileCardData.get(i);
				if (null == data) {
					continue;
				}
				// A missing or non-numeric event parses to 0 and matches no case; if one code
				// appears twice, the later record's data wins.
				int event = MiscUtils.parseIntOr(data.get("event"), 0);
				String eventData = data.get("data");
				CalendarDayInfo dayInfo = info.dayInfo;
				switch (event) {
				case 100:
					dayInfo.event100Data = eventData;
					dayInfo.hasEvent100 = true;
					break;
				case 101:
					dayInfo.event101Data = eventData;
					dayInfo.hasEvent101 = true;
					break;
				case 102:
					dayInfo.event102Data = eventData;
					dayInfo.hasEvent102 = true;
					break;
				case 103:
					dayInfo.event103Data = eventData;
					dayInfo.hasEvent103 = true;
					break;
				case 104:
					dayInfo.event104Data = eventData;
					dayInfo.hasEvent104 = true;
					break;
				case 105:
					dayInfo.event105Data = eventData;
					dayInfo.hasEvent105 = true;
					break;
				case 107:
					dayInfo.event107Data = eventData;
					dayInfo.hasEvent107 = true;
					break;
				}
			}
		}
	}

	/**
	 * 刷新精选文章
	 */
	public void refreshEssenceArticle() {

		if (null != essenceArticle) {
			essenceArticle.loadData();
		}
	}

	public void updateKnowledgePortal(int sysIdx, int pageIdex, long weekTime,
									  long sysTime, long pageTime) {
		if (null != knowledgePortal) {
			int stage = 0;
			if (pageIdex == 4 || pageIdex == 3) {
				// Stage is only computed for page index 3 or 4; other pages bind stage 0.
				long selectedDate = CalendarLogic20.offsetDateline(pageTime, 1 - sysTime);
				stage = getAgeInMonthsWithRounding(pageTime, selectedDate, true);
			}
			knowledgePortal.bind(1, stage, weekTime, sysIdx);
		}
	}

	public void refreshHealthNotice() {
		if (null != healthNotice) {
			healthNotice.refresh();
		}
	}

	/**
	 * 更新 index 疫苗
	 */
	public void updateVaccine(DayInfo info, int pageIdex, long weekTime) {
		if (babyVaccineWidget != null) {
			int stage = 0;
			long time = 0;
			if (pageIdex == 4 || pageIdex == 3) {
				// Callers pass monthTime as weekTime. This uses getAgeInMonths, so a whole number
				// of months with zero extra days does not round up; with page index other than 3
				// or 4, both stage and time stay 0.
				time = CalendarLogic20.offsetDateline(info.dateline, 1 - weekTime);
				stage = getAgeInMonths(info.dateline, time);
			}
			babyVaccineWidget.load("宝宝疫苗", stage, time, info);
		}
	}

	/***
	 * 能不能吃刷新
	 */
	public void updateCanEat() {
		if (null != canEatWidget) {
			canEatWidget.refresh();
		}
	}

	/**
	 * 更新 孕期食谱
	 */
	public void updatePregRecipe(int pageIdex, long weekTime) {
		if (null != pregRecipeWidget) {
			pregRecipeWidget.updateStage(pageIdex, weekTime);
		}
	}

	/**
	 * 宝宝发育
	 */
	public void updateBabyGrow(DayInfo info, int pageIdex, long monthTime) {
		if (babyGrowWidget != null) {
			long stage = 0;
			if (pageIdex == 4 || pageIdex == 3) {
				// The offset dateline itself, not a month count, is passed as the stage.
				stage = CalendarLogic20.offsetDateline(info.dateline, 1 - monthTime);
			}
			babyGrowWidget.bindData("宝宝发育", info, stage);
		}
	}

	/**
	 * 宝宝喂养
	 */
	public void updateBabyFeed(DayInfo info, int pageIdex, long monthTime) {
		if (null != babyFeedWidget) {
			long time = 0;
			if (pageIdex == 4 || pageIdex == 3) {
				time = CalendarLogic20.offsetDateline(info.dateline, 1 - monthTime);
			}
			babyFeedWidget.updateData("宝宝喂养", info, time);
		}
	}

	/***
	 * 辅食食谱
	 */
	public void updateBabyRecipe(int pageIdex, long weekTime, long todayTime) {
		if (null != babyRecipeWidget) {

			int stage = 0;
			if (pageIdex == 4 || pageIdex == 3) {
				long selectedDate = CalendarLogic20.offsetDateline(todayTime,
						1 - weekTime);
				stage = getAgeInMonthsWithRounding(todayTime, selectedDate,
						true);
			}
			// 传入输入选择的宝宝月龄
			babyRecipeWidget.loadRecipes(pageIdex, --stage);
		}
	}

	public void updateTodayHotTopic(int pageIdex, long weekTime,
                                    long todayTime, long sysTime, String keyword) {
		// The reload is skipped when the widget already holds this keyword. Stage here is measured
		// from todayDateline, not from todayTime.
		if (null != todayHotTopicWidget && !todayHotTopicWidget.isCurrent(keyword)) {
			int stage = 0;
			if (pageIdex == 4 || pageIdex == 3) {
				long selectedDate = CalendarLogic20.offsetDateline(todayDateline,
						1 - weekTime);
				stage = getAgeInMonthsWithRounding(todayDateline, selectedDate,
						true);
			}
			todayHotTopicWidget.setStage(todayTime, pageIdex, sysTime, stage, keyword);
		}
	}

	public void updateDoctorOnLine(int pageIdex, long weekTime,
                                   long todayTime, long sysTime, String keyword) {
		// Same pattern as the hot-topic card: no request when the keyword already matches.
		if (null != doctorOnLineWidget && !doctorOnLineWidget.matchesKeyword(keyword)) {
			int stage = 0;
			if (pageIdex == 4 || pageIdex == 3) {
				long selectedDate = CalendarLogic20.offsetDateline(todayDateline,
						1 - weekTime);
				stage = getAgeInMonthsWithRounding(todayDateline, selectedDate,
						true);
			}
			doctorOnLineWidget.requestData(sysTime, stage, keyword, todayTime);
		}
	}

	public void updateShoppingGuide(int pageIdex, long weekTime,
                                    long todayTime, long sysTime, String keyword) {
		if (null != shoppingGuideWidget) {
			// Returns early when the widget already shows this keyword, avoiding a repeat request.
			if (shoppingGuideWidget.isCurrent(keyword)) {
				return;
			}
			int stage = 0;
			if (pageIdex == 4 || pageIdex == 3) {
				long selectedDate = CalendarLogic20.offsetDateline(todayDateline,
						1 - weekTime);
				stage = getAgeInMonthsWithRounding(todayDateline, selectedDate,
						true);
			}
			shoppingGuideWidget.setStage(sysTime, stage, keyword, todayTime);
		}
	}

	public void showHealthNotice(String string, String typeId) {
		if (null != healthNotice) {
			// Visibility is restored before new text is set, since hideHealthNotice may have set
			// it to GONE.
			healthNotice.setVisibility(View.VISIBLE);
			healthNotice.setKeywordOfTips(string, typeId);
		}
	}

	/**
	 * 隐藏温馨提醒
	 */
	public void hideHealthNotice() {
		if (null != healthNotice) {
			healthNotice.setVisibility(View.GONE);
		}
	}

	/**
	 * 计算月龄
	 */
	protected int getAgeInMonths(long startDate, long endDate) {
		// Rounds up only when extra days are positive: 1 year, 2 months, 0 days gives 14.
		return getAgeInMonthsWithRounding(startDate, endDate, false);
	}

	/**
	 * 具体月龄计算
	 * 
	 * @param startDate
	 *            开始时间
	 * @param endDate
	 *            结束时间
	 * @param keepCurrent
	 *            为true时日龄为0也计入一个月
	 * @return 月龄
	 */
	protected int getAgeInMonthsWithRounding(long startDate, long endDate,
											 boolean keepCurrent) {
		int stage = 0;
		// A null breakdown yields 0. Each part is added only when positive, so negative parts
		// never reduce the total.
		Map<String, Integer> mapTime = AgeUtils.calcAgeBreakdown(startDate, endDate);
		if (mapTime != null) {
			// 月龄=年龄*12
			int yearOfAge = mapTime.get("yearOfAge");
			if (yearOfAge > 0) {
				stage += yearOfAge * 12;
			}
			// 加上月数
			int monthOfAge = mapTime.get("monthOfAge");
			if (monthOfAge > 0) {
				stage += monthOfAge;
			}
			// 按日龄决定是否再加一个月
			int dayOfAge = mapTime.get("dayOfAge");
			if (keepCurrent) {
				// With keepCurrent, the current month counts even at zero days: 1 year, 2 months,
				// 0 days gives 12 + 2 + 1 = 15, versus 14 without it.
				if (dayOfAge >= 0) {
					stage += 1;
				}
			} else {
				if (dayOfAge > 0) {
					stage += 1;
				}
			}
		}
		return stage;
	}

	/**
	 * Load the order of cards and make decision to display them or not
	 */
	public void loadCardOrder(SharedPreferences sp) {
		// Starts empty, so an unsaved order in an unknown mode leaves cardIds empty.
		String[] loadCards = new String[0];
		String orderValue = sp.getString("cardOrder", "");
		// A saved value like "今日须知#知识库" becomes ids [3, 1] in that order.
		if (!TextUtils.isEmpty(orderValue)) {
			loadCards = orderValue.split("#");
		} else {
			// load default cards with preference order
			String curInfoFlow = PrefsHelper.getString("ubaby_info_mode");

			if ("beiyun".equals(curInfoFlow)) {
				loadCards = beiyunCards;
			} else if ("huaiyun".equals(curInfoFlow)) {
				loadCards = huaiyunCards;
			} else if ("chanhou".equals(curInfoFlow)) {
				loadCards = chanhouCards;
			}
		}

		// Clearing here drops the baseline [3, 2] from resetCardState; flags are only ever set to
		// true, so earlier true values stay.
		cardIds.clear();
		for (int i = 0; i < loadCards.length; i++) {
			// Names not listed below are skipped without error.
			switch (loadCards[i]) {
			case "知识库":
				cardIds.add(1);
				cardEnabled.put(1, true);
				break;
			case "好孕头条":
				cardIds.add(2);
				cardEnabled.put(2, true);
				break;
			case "今日须知":
				cardIds.add(3);
				cardEnabled.put(3, true);
				break;
			case "能不能吃":
				cardIds.add(4);
				cardEnabled.put(4, true);
				break;
			case "孕期食谱":
				cardIds.add(5);
				cardEnabled.put(5, true);
				break;
			case "宝宝发育":
				cardIds.add(6);
				cardEnabled.put(6, true);
				break;
			case "宝宝喂养":
				cardIds.add(7);
				cardEnabled.put(7, true);
				break;
			case "宝宝疫苗":
				cardIds.add(8);
				cardEnabled.put(8, true);
				break;
			case "辅食食谱":
				cardIds.add(9);
				cardEnabled.put(9, true);
				break;
			case "今日热议":
				cardIds.add(10);
				cardEnabled.put(10, true);
				break;
			case "专家在线":
				cardIds.add(11);
				cardEnabled.put(11, true);
				break;
			case "囤货小助手":
				cardIds.add(12);
				cardEnabled.put(12, true);
				break;
			}
		}
	}
}
