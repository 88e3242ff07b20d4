/*
 * An Android activity that shows a twelve-row postpartum check-in form for one calendar day, fills
 * it in from that day's stored records, scores the answers into progress rings and saves them.
 * onCreate reads the day from the intent, builds both title bars of rings, then initItemViews
 * creates each AddEventView row with its backing Event in a fixed order. Most rows read and write
 * one shared tag list, selectedTags, stored "||"-joined in the symptom event; row 10 also uses two
 * separate sex-related event types. Every row reports edits through onDataChanged, which
 * recomputes the scores and the selected count. saveEvents, reached from the save button or the
 * pop menu's result, turns the row states back into tags and values, writes them through
 * EventRecordWriter, returns the updated day info to the caller and starts a background sync.
 */
package com.obnolio.ubaby.activity.calendar;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.logic.event.SymptomCatalog;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.model.event.Event;
import com.obnolio.ubaby.utils.CertificationConfig;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.AddEventScrollView;
import com.obnolio.ubaby.views.AddEventView;
import com.obnolio.ubaby.views.CircleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 新增记录Activity
 *
 */
public class AfterAddEventActivity extends Main implements AddEventView.OnDataChangeListener {
	//圆环半径
	int circleRadius = 70;
	
	/**
	 * One row per item index 0 to 11, in build order; index i here must match events, itemFilled,
	 * itemSelected and the switch cases in initItemViews and saveEvents.
	 */
	private ArrayList<AddEventView> itemViews; //各个选项
	private LinearLayout itemContainer; //容器
	/**
	 * Backing event for each row, same index as itemViews; rows 0 and 10 start from stored events,
	 * every other row is a copy of baseEvent.
	 */
	private ArrayList<Event> events; //各条数据
	/**
	 * Twelve entries; only rows flagged here add to the scores in onDataChanged and in the
	 * pre-fill pass.
	 */
	private boolean[] itemFilled; //每一项是否有内容
	/**
	 * Twelve entries reported by each row; onDataChanged counts the true ones into selectedCount.
	 */
	private boolean[]itemSelected; //每一项是否选中
	
	//HashMap存放数据库中的信息
	HashMap<PeriodType, Event> existingEvents;
	/**
	 * Because rows 1 to 9 and 11 copy this event, their getData() returns the stored symptom
	 * string, so their non-empty checks really test whether any symptoms were stored for the day.
	 */
	private Event baseEvent; //症状事件，其余各项由它复制
	/**
	 * Filled from the stored symptom data when row 0 is built and read by every later row's
	 * pre-fill; saveEvents clears it and rebuilds it as the list to store.
	 */
	private ArrayList<String> selectedTags; //选中的症状标签
	
	
	/**
	 * Overwritten in onCreate with a value derived from 45dp.
	 */
	int scrollThreshold = 120; //滚动超过该值时显示第二个标题条
	
	private AddEventScrollView scrollView; //自定义的scrollview，可以监控滚动
	
	//数据
	private View noteView;
	private TextView noteText;
	/**
	 * Briefly holds the day start in milliseconds, then the dateline form used for the database
	 * lookup and fromDB.
	 */
	private long cycleDate;
	/**
	 * Stays in milliseconds; initTitleBar formats it for the title.
	 */
	private long originalDate; //originalDate 是选择的时间，不是计算后的
	private DateCalendar calendarDate;
	/**
	 * Day info received in the intent; saveEvents edits its calendarDayInfo and hands the whole
	 * object back in the result intent.
	 */
	private CalendarLogic20.DayInfo calendarData;
	
	  // 2个标题条
	private View titleView1;
	/**
	 * Floating copy of the title bar, shown only while the scroll offset is past scrollThreshold.
	 */
	private View titleView2;
	
	//四个圆环
	//第一个标题栏上的
	private CircleView titlePeriodCircle;
	private CircleView titleMoodCircle;
	private CircleView titleCheckCircle;
	private CircleView titleTotalCircle;
	//第二个标题栏上的
	private CircleView checkPeriodCircle;
	private CircleView checkMoodCircle;
	private CircleView checkInspectionCircle;
	private CircleView checkTotalCircle;
	
	//分数
	private float periodScore = 0;
	private float moodScore = 0;
	private float otherScore = 0;
	/**
	 * Shown while selectedCount is above zero, hidden again when it drops back to zero.
	 */
	private View saveButton;
	
	//数组
	private String[] exerciseDurations = { "<30分钟", "30-60分钟", "60+分钟" };
	private String[] exerciseIntensities = { "运动轻量", "运动适中", "运动充分" };
	/**
	 * Child labels of row 0; the same strings are stored as tags, so renaming one breaks matching
	 * with existing records.
	 */
	private String[] periodSymptoms = { "疲劳", "脱发", "全身发痒", "漏尿", "便秘",
	"小便疼痛", "排尿困难", "大便疼痛", "会阴疼痛" };

	/**
	 * Row 1 child labels, also stored verbatim as tags.
	 */
	private String[] moodOptions = { "心理平稳", "情绪低落", "生气易怒", "紧张焦虑",
	"莫名哭泣" };

	/**
	 * Row 10 children: index 0 maps to stored value "8", 1 to the condom tag and value "0", 2 to
	 * stored value "1", 3 to the natural tag; indexes are hard-coded in both load and save.
	 */
	private String[] contraceptionOptions = { "无", "套套", "避孕药", "自然避孕" };

	/**
	 * Labels shown by row 9; matching and saving use leucorrheaTypes at the same index, so the two
	 * arrays must keep the same length and order (seven each).
	 */
	private String[] dischargeTypes = { "无色透明粘性", "豆腐渣样", "脓性", "血性",
	"黄色水样", "异味", "发痒" };

	/**
	 * Tags stored for row 9, paired index by index with dischargeTypes.
	 */
	private String[] leucorrheaTypes = { "白带粘稠", "白带渣状", "白带发黄", "白带血色",
	"白带稀薄", "白带异味", "白带发痒" };

	private String[] waterIntakes = { "＜3杯", "3-5杯", "6-8杯", "8+杯" };

	/**
	 * Labels shown by row 3; the stored tags are written literally per index in initItemViews and
	 * saveEvents, so reordering this array shifts which tag each box means.
	 */
	private String[] postpartumMeals = { "麻油", "燕窝", "月子米酒", "生化汤" };

	/**
	 * Labels shown by row 5; breastDiscomfort at the same index is the stored tag, five entries
	 * each.
	 */
	private String[] breastSymptoms = { "乳房肿胀", "乳汁堵塞", "乳头皲裂", "乳房肿块",
	"乳房局部充血" };

	private String[] breastDiscomfort = { "乳房不适肿胀", "乳房不适堵塞", "乳房不适皲裂",
	"乳房不适肿块", "乳房不适充血" };

	/**
	 * Labels shown by row 8; the stored tags are bleedingAmounts at the same index, two each.
	 */
	private String[] lochiaAmounts = { "少量", "大量" };
	private String[] bleedingAmounts = { "阴道出血少量", "阴道出血大量" };
	/**
	 * Row 7 child labels; the stored tags are the literal strings built per index in load and
	 * save.
	 */
	private String[] lochiaColors = { "红色", "粉色", "白色" };
	private String[] postpartumAbnormal = { "发烧", "胸痛", "呕吐", "尿频", "下肢疼痛", "咳嗽",
	"腰痛", "血尿" };
	/**
	 * Recomputed from scratch in onDataChanged; decides whether the back key and the right title
	 * button open the save menu or just leave.
	 */
	int selectedCount; //选中个数 
	
	/**
	 * 视图创建
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// When an intent exists it must carry a DayInfo under "datalist"; its dateline is turned
		// back into a time for calendarDate.
		if (intent != null) {
			calendarData = (CalendarLogic20.DayInfo) intent.getSerializableExtra("datalist");
			calendarDate = new DateCalendar(CalendarLogic20.datelineToTime(calendarData.dateline));
		}
		// Without an intent the page falls back to today.
		if (calendarDate == null) {
			calendarDate = DateCalendar.now();
		}
		noteView = MiscUtils.inflateView(R.layout.addevent_item_note);
		noteText = (TextView) noteView.findViewById(R.id.content);
		// The day start in milliseconds is kept in originalDate for the title before cycleDate is
		// converted to a dateline.
		cycleDate = calendarDate.getDayStartTime();
		originalDate = cycleDate;
		cycleDate = CalendarLogic20.timeToDateline(cycleDate);
		selectedTags = new ArrayList<String>();
		// E.g. at 3 px per dp, 45dp is 135 px, so the second title bar appears past 125 px of
		// scroll.
		scrollThreshold = MiscUtils.dpToPx(45.0F) - 10;
		// One fifteenth of the screen width, e.g. 72 px on a 1080 px wide screen.
		circleRadius = MiscUtils.getScreenWidth() / 15;
		itemViews = new ArrayList<AddEventView>();
		events = new ArrayList<Event>();
		
		// One slot per row; initItemViews resets them and fills in the stored state.
		itemFilled = new boolean[12];
		itemSelected = new boolean[12];
		// Must run before initItemViews, which ends with refreshCircles and so needs every ring
		// field assigned; the scroll listener below also relies on titleView2 set here.
		initCircles();
		// Runs after originalDate is set, because the title is formatted from it.
		initTitleBar();
		itemContainer = (LinearLayout) findViewById(R.id.ll_container);
		saveButton = findViewById(R.id.save);
		saveButton.setOnClickListener(new View.OnClickListener() {  //保存事件
			@Override
			public void onClick(View v) {
				saveEvents();
			}
		});
		// Divider placed above the first section title.
		itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
		// Needs itemContainer found above, since every row and title is appended to it.
		initItemViews();
			
		// 添加滚动监听
		scrollView = (AddEventScrollView) findViewById(R.id.scrollview);
		scrollView.setScrollViewListener(new AddEventScrollView.OnScrollListener() {
			@Override
			public void onScrollChanged(ScrollView scrollView, int x, int y,
					int oldx, int oldy) {
				// At exactly the threshold neither branch runs, so the bar keeps its current
				// state.
				if (y > scrollThreshold && titleView2.getVisibility() == View.GONE) {
					titleView2.setVisibility(View.VISIBLE);
				} else if (y < scrollThreshold && titleView2.getVisibility() == View.VISIBLE) {
					titleView2.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 初始化各选项
	 */
	private void initItemViews() {
		// Stored events for this day keyed by type; rows 0 and 10 copy from it, and saveEvents
		// consults it again to reset old sex values.
		existingEvents = PeriodData.getEventsByDateline(cycleDate+"");
		for(int i = 0;i < 12; i++) {
			itemFilled[i] = false;
			itemSelected[i] = false;
			boolean[] itemYesorNo;
			boolean[] itemchilds;
			AddEventView addEventView;
			TextView yesOrNoTitleTxtview;
			SpannableString ss;
			float score;
			// Each case builds its row, appends it and any titles or dividers to itemContainer in
			// display order, and pre-fills it from selectedTags or the stored events.
			switch (i) {
			case 0: //生理
				Event ev = new Event();
				// Row 0 starts from the stored symptom event when one exists, otherwise from an
				// empty event of that type.
				if(existingEvents.containsKey(PeriodType.PERIOD_SYM)) {
					ev.copy(existingEvents.get(PeriodType.PERIOD_SYM));
				} else {
					ev.setType(PeriodType.PERIOD_SYM);
				}
				//base event拷贝后面需要用到的数据信息
				baseEvent = ev;
				events.add(ev);
				itemViews.add(new AddEventView(this, ev, i));
				//添加标题条
				addSectionTitle("生理");
				//添线
				itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
				
				// 获取第index项
				addEventView = itemViews.get(i);
				// Yes/no arrays are index 0 for yes and 1 for no throughout this class.
				addEventView.setYesOrNoTitle("是否有产后常见生理不适？"); //问题
				addEventView.setDividerContent("症状");

				itemchilds = new boolean[periodSymptoms.length];
				for (int k = 0; k < periodSymptoms.length; k++) {
					itemchilds[k] = false;
				}
				score = 0;
				// The stored string is split on "||" (pipes escaped for the regex) and every token
				// goes into selectedTags; this is the only parse, so every later row depends on
				// row 0 having run first.
				if(!TextUtils.isEmpty(ev.getData())) {
					String[] selectStrings = ev.getData().split("\\|\\|");
					for(String str : selectStrings) {
						selectedTags.add(str);
					}
					itemYesorNo = new boolean[2];  //是否有产后常见生理不适？
					// Scoring used by the detail rows: "yes" alone is 0.5, any checked child
					// raises it to 1, and "no" is 1. E.g. the yes tag plus 疲劳 gives periodScore 1;
					// the yes tag alone gives 0.5.
					if(selectedTags.contains("产后常见不适有")) {
						score = 0.5f;
						itemYesorNo[0] = true;
						itemYesorNo[1] = false;
						
						for(int k = 0; k < periodSymptoms.length; k++) {
							if(selectedTags.contains(periodSymptoms[k])) {
								itemchilds[k] = true;
								score = 1;
							} else {
								itemchilds[k] = false;
							}
						}
						itemFilled[i] = true;
					} else if(selectedTags.contains("产后常见不适无")) {
						itemYesorNo[0] = false;
						itemYesorNo[1] = true;
						itemFilled[i] = true;
						score = 1;
					} else {
						for(int k = 0; k < periodSymptoms.length; k++) {
							if(selectedTags.contains(periodSymptoms[k])) {
								itemYesorNo[0] = true;
								itemYesorNo[1] = false;
								itemchilds[k] = true;
								itemFilled[i] = true;
								score = 1;
							} else {
								itemchilds[k] = false;
							}
						}
					}
					// When no tag matches, both flags stay false and the row counts as unanswered.
					addEventView.setmYesOrNoChoose(itemYesorNo);
					periodScore += score;
				}

				// The child list is set even without stored data, as all false, so saveEvents can
				// index it.
				addEventView.setmShowItemChoose(itemchilds);
				addEventView.setShowItemContent(periodSymptoms); //设置内容
				itemContainer.addView(addEventView);
				break;

			case 1:// 情绪
				Event evMood = new Event();
				evMood.copy(baseEvent);
				events.add(evMood);
				itemViews.add(new AddEventView(this, evMood, i));

				addSectionTitle("心理");
				itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
				// 获取第index项
				addEventView = itemViews.get(i);
				addEventView.setYesOrNoTitle("是否有情绪不适？");
				addEventView.setDividerContent("表现");
				itemchilds = new boolean[moodOptions.length];
				for (int j = 0; j < moodOptions.length; j++) {
					itemchilds[j] = false;
				}
				score = 0;
				if(!TextUtils.isEmpty(evMood.getData())) {
					itemYesorNo = new boolean[2];
					// "Yes" is also inferred from any mood child tag, including 心理平稳, not only
					// from the explicit yes tag.
					if(selectedTags.contains("情绪不适有") || selectedTags.contains("情绪低落") || selectedTags.contains("生气易怒") || selectedTags.contains("紧张焦虑") || selectedTags.contains("莫名哭泣") || selectedTags.contains("心理平稳")) {
						score = 0.5f;
						itemYesorNo[0] = true;
						itemYesorNo[1] = false;
						addEventView.setmYesOrNoChoose(itemYesorNo);
						for(int j = 0; j < moodOptions.length; j++) {
							if(selectedTags.contains(moodOptions[j])) {
								itemchilds[j] = true;
								score = 1;
							} else {
								itemchilds[j] = false;
							}
						}
						itemFilled[i] = true;
					} else if(selectedTags.contains("情绪不适无")) {
						itemYesorNo[0] = false;
						itemYesorNo[1] = true;
						addEventView.setmYesOrNoChoose(itemYesorNo);
						itemFilled[i] = true;
						score = 1;
					}
					// Added even when nothing matched, in which case score is still 0.
					moodScore += score;
				}
				addEventView.setmShowItemChoose(itemchilds);
				addEventView.setShowItemContent(moodOptions);
				itemContainer.addView(addEventView);
				break;

			case 2:// DHA
				Event evDHA = new Event();
				evDHA.copy(baseEvent);
				events.add(evDHA);
				itemViews.add(new AddEventView(this, evDHA, i));
				itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
				// This section title starts rows 2 to 11, all of which add to otherScore.
				addSectionTitle("产后自查");
				itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
				
				// 获取第index项
				addEventView = itemViews.get(i);
				yesOrNoTitleTxtview = addEventView.getYesOrNoTitleTxtview();
				yesOrNoTitleTxtview.setText("是否补充了");
				// Only the span text is clickable: characters 0 to 3 cover "DHA", and a tap opens
				// an HtmlDialog with the explanation string and logs a tracker event.
				ss = new SpannableString("DHA");
				ss.setSpan(new ClickableSpan(){
					@Override
	                public void onClick(View v){
						new HtmlDialog(getCurrentActivity(), "什么是DHA？", MiscUtils.getStringResource(R.string.setubaby_93)).show();
						PageTracker.getInstance().onEvent(new String[]{getCurrentActivity().getClass().getSimpleName(),PageTracker.TrackEvent.Calendar_Event_DHA.toKey()});
	                }

					@Override
					public void updateDrawState(TextPaint paint) {
						// The span keeps the default drawing but recolours the text and drops the
						// underline.
						super.updateDrawState(paint);
						paint.setColor(getResources().getColor(R.color.ubaby_54cdd3));
						paint.setUnderlineText(false);
					}
				}, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				yesOrNoTitleTxtview.append(ss);
				yesOrNoTitleTxtview.append("?");
				// Without LinkMovementMethod the TextView would not pass taps to the
				// ClickableSpan.
				yesOrNoTitleTxtview.setMovementMethod(LinkMovementMethod.getInstance());
				if(!TextUtils.isEmpty(evDHA.getData())) {
					itemYesorNo = new boolean[2];
					if(selectedTags.contains("DHA有")) {
						itemYesorNo[0] = true;
						itemYesorNo[1] = false;
						addEventView.setmYesOrNoChoose(itemYesorNo);
						// Yes/no-only rows score a full 1 for either answer.
						otherScore++;
						itemFilled[i] = true;
					} else if(selectedTags.contains("DHA无")) {
						itemYesorNo[0] = false;
						itemYesorNo[1] = true;
						addEventView.setmYesOrNoChoose(itemYesorNo);
						otherScore++;
						itemFilled[i] = true;
					}
				}
				// Row 2 gets no child list; onDataChanged scores a row whose child list is null as
				// a full 1.
				itemContainer.addView(addEventView);
				break;
				
			case 3: //月子餐
				Event evkegel = new Event();
				evkegel.copy(baseEvent);
				events.add(evkegel);
				itemViews.add(new AddEventView(this, evkegel, i));
				itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
				addEventView = itemViews.get(i);

				yesOrNoTitleTxtview = addEventView.getYesOrNoTitleTxtview();
				yesOrNoTitleTxtview.setText("是否服用了");
				ss = new SpannableString("月子餐");
				// Span 0 to 3 covers the three characters of 月子餐.
				ss.setSpan(new ClickableSpan(){
					@Override
	                public void onClick(View v){
						new HtmlDialog(getCurrentActivity(), "什么是月子餐？", MiscUtils.getStringResource(R.string.setubaby_95)).show();
						PageTracker.getInstance().onEvent(new String[]{getCurrentActivity().getClass().getSimpleName(),PageTracker.TrackEvent.Calendar_Event_SymMeal.toKey()});
	                }

					@Override
					public void updateDrawState(TextPaint paint) {
						super.updateDrawState(paint);
						paint.setColor(getResources().getColor(R.color.ubaby_54cdd3));
						paint.setUnderlineText(false);
					}
				}, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				yesOrNoTitleTxtview.append(ss);
				yesOrNoTitleTxtview.append("?");
				yesOrNoTitleTxtview.setMovementMethod(LinkMovementMethod.getInstance());
				itemchilds = new boolean[postpartumMeals.length];
				for(int k = 0;k < postpartumMeals.length; k++) {
					itemchilds[k] = false;
				}
				score = 0;
				addEventView.setDividerContent("种类");
				if(!TextUtils.isEmpty(evkegel.getData())) {
					itemYesorNo = new boolean[2];
					if(selectedTags.contains("月子餐有")) {
						score = 0.5f;
						itemYesorNo[0] = true;
						itemYesorNo[1] = false;
						addEventView.setmYesOrNoChoose(itemYesorNo);
						// Each meal tag is matched literally against its index in postpartumMeals.
						if(selectedTags.contains("月子餐麻油")) {
							itemchilds[0] = true;
							score = 1;
						} else {
							itemchilds[0] = false;
						}
						if(selectedTags.contains("月子餐燕窝")) {
							itemchilds[1] = true;
							score = 1;
						} else {
							itemchilds[1] = false;
						}
						if(selectedTags.contains("月子餐米酒")) {
							itemchilds[2] = true;
							score = 1;
						} else {
							itemchilds[2] = false;
						}
						if(selectedTags.contains("月子餐生化汤")) {
							itemchilds[3] = true;
							score = 1;
						} else {
							itemchilds[3] = false;
						}
						// Here otherScore is updated inside each answer branch, so a row with data
						// but no matching tag adds nothing.
						otherScore += score;
						itemFilled[i] = true;
					} else if(selectedTags.contains("月子餐无")) {
						itemYesorNo[0] = false;
						itemYesorNo[1] = true;
						addEventView.setmYesOrNoChoose(itemYesorNo);
						otherScore++;
						itemFilled[i] =  true;
					}
				}
				addEventView.setmShowItemChoose(itemchilds);
				addEventView.setShowItemContent(postpartumMeals);
				itemContainer.addView(addEventView);
				break;
			case 4: // 母乳喂养
				Event evState = new Event();
				evState.copy(baseEvent);
				events.add(evState);
				itemViews.add(new AddEventView(this, evState, i));
				itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));			  
				addEventView = itemViews.get(i);
				addEventView.setYesOrNoTitle("是否有母乳喂养？");
				
				// Row 4 is a plain yes/no question with no child list.
				if(!TextUtils.isEmpty(evState.getData())) {
					itemYesorNo = new boolean[2];
					if(selectedTags.contains("母乳喂养有")) {
						itemYesorNo[0] = true;
						itemYesorNo[1] = false;
						addEventView.setmYesOrNoChoose(itemYesorNo);
						otherScore++;
						itemFilled[i] = true;
					} else if(selectedTags.contains("母乳喂养无")) {
						itemYesorNo[0] = false;
						itemYesorNo[1] = true;
						addEventView.setmYesOrNoChoose(itemYesorNo);
						otherScore++;
						itemFilled[i] = true;
					}
				}
			  itemContainer.addView(addEventView);
			  
			  break;
				
				
			case 5://乳房不适
				Event evState2 = new Event();
				evState2.copy(baseEvent);
				events.add(evState2);
				itemViews.add(new AddEventView(this, evState2, i));
				itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
				addEventView = itemViews.get(i);
				addEventView.setYesOrNoTitle("是否有乳房不适？");
				
				//设置初始值
				itemchilds = new boolean[breastSymptoms.length];
				for(int k = 0;k < breastSymptoms.length; k++) {
					itemchilds[k] = false;
				}
				score = 0;
				addEventView.setDividerContent("症状");
				if(!TextUtils.isEmpty(evState2.getData()))  {
					itemYesorNo = new boolean[2];
					if(selectedTags.contains("乳房不适有")) {
						score = 0.5f;
						itemYesorNo[0] = true;
						itemYesorNo[1] = false;
						addEventView.setmYesOrNoChoose(itemYesorNo);
						// Matching uses the stored breastDiscomfort tags but fills the array sized
						// by breastSymptoms; both have five entries.
						for(int k = 0; k < breastDiscomfort.length; k++) {
							if(selectedTags.contains(breastDiscomfort[k])) {
								itemchilds[k] = true;
								score = 1;
							} else {
								itemchilds[k] = false;
							}
						}
						itemFilled[i] = true;
					} else if(selectedTags.contains("乳房不适无")) {
						itemYesorNo[0] = false;
						itemYesorNo[1] = true;
						addEventView.setmYesOrNoChoose(itemYesorNo);
						itemFilled[i] = true;
						score = 1;
					}
					otherScore += score;
				}
				addEventView.setmShowItemChoose(itemchilds);
				addEventView.setShowItemContent(breastSymptoms);
				itemContainer.addView(addEventView);
				break;
				
			case 6: //凯格尔运动
				Event evLung = new Event();
				evLung.copy(baseEvent);
				events.add(evLung);
				itemViews.add(new AddEventView(this, evLung, i));
				addEventView = itemViews.get(i);
				
				yesOrNoTitleTxtview = addEventView.getYesOrNoTitleTxtview();
				yesOrNoTitleTxtview.setText("是否做了");
				ss = new SpannableString("凯格尔运动");
				ss.setSpan(new ClickableSpan(){
					@Override
	                public void onClick(View v){
						new HtmlDialog(getCurrentActivity(), "什么是凯格尔运动？", MiscUtils.getStringResource(R.string.setubaby_94)).show();
						PageTracker.getInstance().onEvent(new String[]{getCurrentActivity().getClass().getSimpleName(),PageTracker.TrackEvent.Calendar_Event_Kegel.toKey()});
	                }

					@Override
					public void updateDrawState(TextPaint paint) {
						super.updateDrawState(paint);
						paint.setColor(getResources().getColor(R.color.ubaby_54cdd3));
						paint.setUnderlineText(false);
					}
				}, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				yesOrNoTitleTxtview.append(ss);
				yesOrNoTitleTxtview.append("?");
				yesOrNoTitleTxtview.setMovementMethod(LinkMovementMethod.getInstance());
				if(!TextUtils.isEmpty(evLung.getData())) {
					itemYesorNo = new boolean[2];
					if(selectedTags.contains("凯格尔有")) {
						itemYesorNo[0] = true;
						itemYesorNo[1] = false;
						addEventView.setmYesOrNoChoose(itemYesorNo);
						otherScore++;
						itemFilled[i] = true;
					} else if(selectedTags.contains("凯格尔无")) {
						itemYesorNo[0] = false;
						itemYesorNo[1] = true;
						addEventView.setmYesOrNoChoose(itemYesorNo);
						otherScore++;
						itemFilled[i] = true;
					}
				}
				// Here the divider is appended after building but before the row, giving the same
				// on-screen order as the other rows.
				itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
				itemContainer.addView(addEventView);
				break;
				
			case 7: //恶露的颜色
				Event evOutPut = new Event();  //恶露
				evOutPut.copy(baseEvent);
				events.add(evOutPut);
				itemViews.add(new AddEventView(this, evOutPut, i));
				itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
				addEventView = itemViews.get(i);

				yesOrNoTitleTxtview = addEventView.getYesOrNoTitleTxtview();
				yesOrNoTitleTxtview.setText("是否有");
				ss = new SpannableString("恶露");
				ss.setSpan(new ClickableSpan(){
					@Override
	                public void onClick(View v){
						new HtmlDialog(getCurrentActivity(), "什么是恶露？", MiscUtils.getStringResource(R.string.setubaby_96)).show();
						PageTracker.getInstance().onEvent(new String[]{getCurrentActivity().getClass().getSimpleName(),PageTracker.TrackEvent.Calendar_Event_Lochia.toKey()});
	                }

					@Override
					public void updateDrawState(TextPaint paint) {
						super.updateDrawState(paint);
						paint.setColor(getResources().getColor(R.color.ubaby_54cdd3));
						paint.setUnderlineText(false);
					}
				}, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				yesOrNoTitleTxtview.append(ss);
				yesOrNoTitleTxtview.append("?");
				yesOrNoTitleTxtview.setMovementMethod(LinkMovementMethod.getInstance());
				itemchilds = new boolean[lochiaColors.length];
				for(int k = 0;k < lochiaColors.length; k++) {
					itemchilds[k] = false;
				}
				score = 0;
				addEventView.setDividerContent("程度");
				if(!TextUtils.isEmpty(evOutPut.getData())) {
					itemYesorNo = new boolean[2];
					// "Yes" is also inferred from any of the three colour tags.
					if(selectedTags.contains("恶露有") || selectedTags.contains("恶露红色") || selectedTags.contains("恶露粉色") || selectedTags.contains("恶露白色")) {
						score = 0.5f;
						itemYesorNo[0] = true;
						itemYesorNo[1] = false;
						addEventView.setmYesOrNoChoose(itemYesorNo);
						if(selectedTags.contains("恶露红色")) {
							itemchilds[0] = true;
							score = 1;
						} else {
							itemchilds[0] = false;
						}
						if(selectedTags.contains("恶露粉色")) {
							itemchilds[1] = true;
							score = 1;
						} else {
							itemchilds[1] = false;
						}
						if(selectedTags.contains("恶露白色")) {
							itemchilds[2] = true;
							score = 1;
						} else {
							itemchilds[2] = false;
						}
						itemFilled[i] = true;
					} else if(selectedTags.contains("恶露无")) {
						itemYesorNo[0] = false;
						itemYesorNo[1] = true;
						addEventView.setmYesOrNoChoose(itemYesorNo);
						itemFilled[i] = true;
						score = 1;
					}
					otherScore += score;
				}
				addEventView.setmIsSingle(true);
				addEventView.setmShowItemChoose(itemchilds);
				addEventView.setShowItemContent(lochiaColors);
				itemContainer.addView(addEventView);
				break;
				
			case 8://阴道出血-------------------------->>>
				Event evWater = new Event();
				evWater.copy(baseEvent);
				events.add(evWater);
				itemViews.add(new AddEventView(this, evWater, i));
				itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
				addEventView = itemViews.get(i);
				addEventView.setYesOrNoTitle("是否有阴道出血？");
	
				// The array is sized by the displayed lochiaAmounts while bleedingAmounts holds
				// the stored tags; both have two entries.
				itemchilds = new boolean[lochiaAmounts.length];  
				for(int k = 0;k < lochiaAmounts.length; k++) {
					itemchilds[k] = false;
				}
				score = 0;
				addEventView.setDividerContent("程度");
				if(!TextUtils.isEmpty(evWater.getData())) {
					itemYesorNo = new boolean[2];
					if(selectedTags.contains("阴道出血有")) {
						score = 0.5f;
						itemYesorNo[0] = true;
						itemYesorNo[1] = false;
						for(int k = 0; k < bleedingAmounts.length; k++) {
							if(selectedTags.contains(bleedingAmounts[k])) {
								itemchilds[k] = true;
								score = 1;
							} else {
								itemchilds[k] = false;
							}
						}
						itemFilled[i] = true;
					} else if(selectedTags.contains("阴道出血无")) {
						itemYesorNo[0] = false;
						itemYesorNo[1] = true;
						itemFilled[i] = true;
						score = 1;
					} else {
						// Older data with an amount tag but no yes/no tag implies "yes".
						for(int k = 0; k < bleedingAmounts.length; k++) {
							if(selectedTags.contains(bleedingAmounts[k])) {
								itemYesorNo[0] = true;
								itemYesorNo[1] = false;
								itemchilds[k] = true;
								itemFilled[i] = true;
								score = 1;
							} else {
								itemchilds[k] = false;
							}
						}
					}
					addEventView.setmYesOrNoChoose(itemYesorNo);
					otherScore += score;
				}
				addEventView.setmIsSingle(true);
				addEventView.setmShowItemChoose(itemchilds);
				addEventView.setShowItemContent(lochiaAmounts);
				itemContainer.addView(addEventView);
				
				break;
				
			case 9: //阴道分泌物----------------------->>>>
				Event evSleep = new Event();
				evSleep.copy(baseEvent);
				events.add(evSleep);
				itemViews.add(new AddEventView(this, evSleep, i));
				itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
				addEventView = itemViews.get(i);

				addEventView.setYesOrNoTitle("是否有阴道分泌物？");
				// Sized by the displayed dischargeTypes, matched on the stored leucorrheaTypes at
				// the same index.
				itemchilds = new boolean[dischargeTypes.length];
				for(int k = 0;k < dischargeTypes.length; k++) {
					itemchilds[k] = false;
				}
				score = 0;
				addEventView.setDividerContent("性状");
				if(!TextUtils.isEmpty(evSleep.getData())) {
					itemYesorNo = new boolean[2];
					if(selectedTags.contains("白带有")) {
						score = 0.5f;
						itemYesorNo[0] = true;
						itemYesorNo[1] = false;
						for(int k = 0; k < leucorrheaTypes.length; k++) {
							if(selectedTags.contains(leucorrheaTypes[k])) {
								itemchilds[k] = true;
								score = 1;
							} else {
								itemchilds[k] = false;
							}
						}
						itemFilled[i] = true;
					} else if(selectedTags.contains("白带无")) {
						itemYesorNo[0] = false;
						itemYesorNo[1] = true;
						itemFilled[i] = true;
						score = 1;
					} else {
						for(int k = 0; k < leucorrheaTypes.length; k++) {
							if(selectedTags.contains(leucorrheaTypes[k])) {
								itemYesorNo[0] = true;
								itemYesorNo[1] = false;
								itemchilds[k] = true;
								itemFilled[i] = true;
								score = 1;
							} else {
								itemchilds[k] = false;
							}
						}
					}
					addEventView.setmYesOrNoChoose(itemYesorNo);
					otherScore += score;
				}
				addEventView.setmShowItemChoose(itemchilds);
				addEventView.setShowItemContent(dischargeTypes);
				itemContainer.addView(addEventView);
				break;
				
			case 10:// 同房----------------------------------------->>>>>>
				Event evChange = new Event();
				// Row 10 does not copy baseEvent; its yes/no comes from the stored sex event,
				// where data "1" means yes.
				if(existingEvents.containsKey(PeriodType.PERIOD_SEX)) {
					evChange.copy(existingEvents.get(PeriodType.PERIOD_SEX));
				} else {
					evChange.setType(PeriodType.PERIOD_SEX);
				}
				
				events.add(evChange);
				itemViews.add(new AddEventView(this, evChange, i));
				itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));			  
				
				addEventView = itemViews.get(i);
				addEventView.setYesOrNoTitle("是否有爱爱？");
				addEventView.setDividerContent("避孕措施");
				itemchilds = new boolean[contraceptionOptions.length];
				// Allocated up front so the row always receives a yes/no array, even without
				// stored data.
				itemYesorNo = new boolean[]{false, false};
				for(int k = 0;k < contraceptionOptions.length; k++) {
					itemchilds[k] = false;
				}
				score = 0;
				if(!TextUtils.isEmpty(evChange.getData())) {
					if(evChange.getData().equals("1")) {
						itemYesorNo[0] = true;
						itemYesorNo[1] = false;
						score = 0.5f;
						// The natural and condom choices live as tags in the symptom list, at
						// child indexes 3 and 1.
						if(selectedTags.contains("自然避孕")) {
							itemchilds[3] = true;  //自然避孕
							score = 1;
						}
						if(selectedTags.contains("安全套有")){
							itemchilds[1] = true;
							score = 1;
						}
						
						itemFilled[i] = true;
					} 
				}
				// Pill and no-contraception choices come from a second event type: stored "1"
				// checks index 2 and "8" checks index 0.
				Event evChange2 = new Event();
				if(existingEvents.containsKey(PeriodType.PERIOD_SEX_OLD)) {
					evChange2.copy(existingEvents.get(PeriodType.PERIOD_SEX_OLD));
				} else {
					evChange2.setType(PeriodType.PERIOD_SEX_OLD);
				}
				evChange2.fromDB(cycleDate, PeriodType.PERIOD_SEX_OLD);
				if(!TextUtils.isEmpty(evChange2.getData())) {
					if(evChange2.getData().equals("1")) {   
						itemchilds[2] = true; //避孕药
						itemFilled[i] = true;
						score = 1;
					} else if(evChange2.getData().equals("8")) {
						itemchilds[0] = true;
						itemFilled[i] = true;
						score = 1;
					}
				}
				
				// The "同房无" tag sets the answer to "no" whatever the sex event said, and scores
				// the row 1.
				if(selectedTags.contains("同房无")) {
					itemYesorNo[0] = false;
					itemYesorNo[1] = true;
					itemFilled[i] = true;
					score = 1;
				}
				// Score here is the last value assigned above, e.g. 0.5 for "yes" with no
				// contraception found.
				otherScore += score;
				
				
				addEventView.setmIsSingle(true);
				addEventView.setmYesOrNoChoose(itemYesorNo);
				addEventView.setmShowItemChoose(itemchilds);
				addEventView.setShowItemContent(contraceptionOptions);
				itemContainer.addView(addEventView);
				break;
				

			case 11: //产后异常生理不适
				Event evFeel = new Event();
				evFeel.copy(baseEvent);
				events.add(evFeel);
				itemViews.add(new AddEventView(this, evFeel, i));
				itemContainer.addView(MiscUtils.inflateView(R.layout.setubaby_item_long_line));
				addEventView = itemViews.get(i);
				addEventView.setYesOrNoTitle("是否有产后异常生理不适？");
				
				itemchilds = new boolean[postpartumAbnormal.length];
				for(int k = 0;k < postpartumAbnormal.length; k++) {
					itemchilds[k] = false;
				}
				score = 0;
				addEventView.setDividerContent("症状");
				
				if(!TextUtils.isEmpty(evFeel.getData()))  {
					itemYesorNo = new boolean[2];
					if(selectedTags.contains("产后异常不适有")) {
						score = 0.5f;
						itemYesorNo[0] = true;
						itemYesorNo[1] = false;
						addEventView.setmYesOrNoChoose(itemYesorNo);
						for(int k = 0; k < postpartumAbnormal.length; k++) {
							if(selectedTags.contains(postpartumAbnormal[k])) {
								itemchilds[k] = true;
								score = 1;
							} else {
								itemchilds[k] = false;
							}
						}
						itemFilled[i] = true;
					} else if(selectedTags.contains("产后异常不适无")) {
						itemYesorNo[0] = false;
						itemYesorNo[1] = true;
						addEventView.setmYesOrNoChoose(itemYesorNo);
						itemFilled[i] = true;
						score = 1;
					} else {
						for(int k = 0; k < postpartumAbnormal.length; k++) {
							if(selectedTags.contains(postpartumAbnormal[k])) {
								itemYesorNo[0] = true;
								itemYesorNo[1] = false;
								itemchilds[k] = true;
								itemFilled[i] = true;
								score = 1;
							} else {
								itemchilds[k] = false;
							}
						}
					}
					addEventView.setmYesOrNoChoose(itemYesorNo);
				}
				// Outside the data check, so an empty row adds 0.
				otherScore += score;
				addEventView.setmShowItemChoose(itemchilds);
				addEventView.setShowItemContent(postpartumAbnormal);
				itemContainer.addView(addEventView);
				break;
				
		}
	
		// 设置监听
		addEventView = itemViews.get(i);
		addEventView.setOnDataChangeListener(this);
		
		// Even rows get the tinted background and odd rows white, so adjacent rows alternate.
		if(i % 2 == 0) {
			addEventView.setBackgroundColor(getResources().getColor(R.color.ubaby_fbfaf7));
			addEventView.setDividerTxtBackgroud(getResources().getColor(R.color.ubaby_fbfaf7));
		}else {
			addEventView.setBackgroundColor(getResources().getColor(R.color.white));
			addEventView.setDividerTxtBackgroud(getResources().getColor(R.color.white));
		}
	}
		//设置圆环分数
		refreshCircles();
	}
	
	
	//设置两个标题条上的圆环
	private void initCircles() {
		// Ring height is the diameter plus 10 px, e.g. 154 px for a 72 px radius.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, circleRadius * 2 + 10);

		//找到标题栏，第二个标题栏因为有包裹的容器，需要设置这个容器可见
		titleView1 = findViewById(R.id.view_title1);
		titleView2 = findViewById(R.id.view_title2);
		// Both bars share one layout; the second ring group sits in this container and is shown on
		// both.
		titleView1.findViewById(R.id.circle2_container).setVisibility(View.VISIBLE);
		titleView2.findViewById(R.id.circle2_container).setVisibility(View.VISIBLE);
		//找到第一个标题栏的4个圆环
		titlePeriodCircle = (CircleView) titleView1.findViewById(R.id.circleview1);
		titleMoodCircle = (CircleView) titleView1.findViewById(R.id.circleview2);
		titleCheckCircle = (CircleView) titleView1.findViewById(R.id.circleview3);
		titleTotalCircle = (CircleView) titleView1.findViewById(R.id.circleview4);
		
		//设置两个标题栏的自查文字
		((TextView) titleView1.findViewById(R.id.tv_check)).setText("产后自查");
		((TextView) titleView2.findViewById(R.id.tv_check)).setText("产后自查");
		// Clearing the listener keeps taps on the floating bar from triggering any click handler
		// it had.
		titleView2.setOnClickListener(null);
		
		// Placeholder progress until refreshCircles sets the real percentages.
		titlePeriodCircle.setProgress(10);
		titlePeriodCircle.setLayoutParams(layoutParams);
		//圆环的半径
		titlePeriodCircle.setmRadius(circleRadius);
		titlePeriodCircle.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_physiology));
		// Called after the radius and bitmap are set, as refreshCircles also does after every
		// change.
		titlePeriodCircle.updatePaints();

		titlePeriodCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//去除第一个标题栏的距离,由顶部开始
				int y = itemViews.get(0).getTop() - titleView1.getHeight() - scrollThreshold;
				scrollView.smoothScrollTo(0, y);
			}
		});
		
		titleMoodCircle.setProgress(10);
		titleMoodCircle.setLayoutParams(layoutParams);
		titleMoodCircle.setmRadius(circleRadius);
		titleMoodCircle.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_psychology));
		titleMoodCircle.updatePaints();
		titleMoodCircle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int y = itemViews.get(1).getTop() - titleView1.getHeight() - scrollThreshold;
				scrollView.smoothScrollTo(0, y);
			}
		});
		
		titleCheckCircle.setProgress(10);
		titleCheckCircle.setLayoutParams(layoutParams);
		titleCheckCircle.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_inspection));
		titleCheckCircle.setmRadius(circleRadius);
		titleCheckCircle.updatePaints();
		titleCheckCircle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Scrolls to row index 1, the same target as the mood ring.
				int y = itemViews.get(1).getTop() - titleView1.getHeight() - scrollThreshold;
				scrollView.smoothScrollTo(0, y);
			}
		});
		
		titleTotalCircle.setProgress(10);
		titleTotalCircle.setLayoutParams(layoutParams);
		titleTotalCircle.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_total));
		titleTotalCircle.setmRadius(circleRadius);
		// The first bar's total ring gets no click listener.
		titleTotalCircle.updatePaints();
		
		
		//设置第二个标题栏的
		checkPeriodCircle = (CircleView) titleView2.findViewById(R.id.circleview1);
		checkMoodCircle = (CircleView) titleView2.findViewById(R.id.circleview2);
		checkInspectionCircle = (CircleView) titleView2.findViewById(R.id.circleview3);
		checkTotalCircle = (CircleView) titleView2.findViewById(R.id.circleview4);
		
		checkPeriodCircle.setProgress(10);
		checkPeriodCircle.setLayoutParams(layoutParams);
		checkPeriodCircle.setmRadius(circleRadius);
		checkPeriodCircle.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_physiology));
		checkPeriodCircle.updatePaints();
		checkPeriodCircle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int y = itemViews.get(0).getTop() - titleView1.getHeight() - scrollThreshold;
				scrollView.smoothScrollTo(0, y);
			}
		});
		
		checkMoodCircle.setProgress(10);
		checkMoodCircle.setLayoutParams(layoutParams);
		checkMoodCircle.setmRadius(circleRadius);
		checkMoodCircle.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_psychology));
		checkMoodCircle.updatePaints();
		checkMoodCircle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int y = itemViews.get(1).getTop() - titleView1.getHeight() - scrollThreshold;
				scrollView.smoothScrollTo(0, y);
			}
		});
		
		checkInspectionCircle.setProgress(10);
		checkInspectionCircle.setLayoutParams(layoutParams);
		checkInspectionCircle.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_inspection));	
		checkInspectionCircle.setmRadius(circleRadius);
		checkInspectionCircle.updatePaints();
		checkInspectionCircle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int y = itemViews.get(1).getTop() - titleView1.getHeight() - scrollThreshold;
				scrollView.smoothScrollTo(0, y);
			}
		});
		
		checkTotalCircle.setProgress(10);
		checkTotalCircle.setLayoutParams(layoutParams);
		checkTotalCircle.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_total));
		checkTotalCircle.setmRadius(circleRadius);
		checkTotalCircle.updatePaints();
		// The total ring on the second bar has no scroll target.
		checkTotalCircle.setOnClickListener(null);
		
	}
	
	/**
	 * 添加小标题
	 */
	private void addSectionTitle(String title) {
		// Appended at the current end of itemContainer, so the call order in initItemViews decides
		// where the title appears.
		View sectionTitle = MiscUtils.inflateView(R.layout.setubaby_item_title);
		TextView tv = (TextView) sectionTitle.findViewById(R.id.title11);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setText(title);
		itemContainer.addView(sectionTitle);
	}
	
	private void initTitleBar() {
		findViewById(R.id.right_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With anything selected the pop menu asks whether to save; request code 100 comes
				// back through onActivityResult.
				if (selectedCount > 0) {
					Intent intent = new Intent(AfterAddEventActivity.this,AddEventPopMenu.class);
					startActivityForResult(intent, 100);
				} else {
					finish();
				}
			}
		});

		TextView ctv = (TextView) findViewById(R.id.center_view);
		String title = null;
		try {
			//标题显示所选日期
			title = MiscUtils.formatDateCompact(originalDate);
			if (TextUtils.isEmpty(title)) {
				title = MiscUtils.getStringResource(R.string.activity_addevent_title);
			}
		} catch (Exception e) {
			title = MiscUtils.getStringResource(R.string.activity_addevent_title);
		}
		ctv.setText(title);	
		
	}

	/* (non-Javadoc)
	 * @see com.obnolio.ubaby.Main#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 有选中项时按返回键弹出菜单
		if (keyCode == KeyEvent.KEYCODE_BACK && selectedCount > 0) {
			// Returning false after starting the menu keeps the back key from reaching super and
			// closing the page.
			Intent intent = new Intent(AfterAddEventActivity.this,AddEventPopMenu.class);
			startActivityForResult(intent, 100);
			return false;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 更新圆环的数据
	 */
	private void refreshCircles() {
		// Percent is score over its maximum times 100, truncated to int; e.g. periodScore 0.5
		// gives 50%.
		titlePeriodCircle.setmContent((int) (periodScore / 1 * 100) + "%");
		titlePeriodCircle.setProgress((int) (periodScore / 1 * 100));
		titleMoodCircle.setmContent((int) (moodScore * 100) + "%");
		titleMoodCircle.setProgress((int) (moodScore * 100));
		// otherScore is out of 10, e.g. 7.5 gives 75%.
		titleCheckCircle.setmContent((int) (otherScore / 10 * 100) + "%");
		titleCheckCircle.setProgress((int) (otherScore / 10 * 100));
		//最高总分12
		titleTotalCircle.setmContent((int) ((periodScore + otherScore + moodScore) / 12 * 100) + "%");		
		titleTotalCircle.setProgress((int) ((periodScore + otherScore + moodScore) / 12 * 100));
		titlePeriodCircle.updatePaints();
		titleMoodCircle.updatePaints();
		titleCheckCircle.updatePaints();
		titleTotalCircle.updatePaints();

		// The second bar mirrors the first with the same values.
		checkPeriodCircle.setmContent((int) (periodScore / 1 * 100) + "%");
		checkPeriodCircle.setProgress((int) (periodScore / 1 * 100));
		
		checkMoodCircle.setmContent((int) (moodScore * 100) + "%");
		checkMoodCircle.setProgress((int) (moodScore * 100)); 
		
		checkInspectionCircle.setmContent((int) (otherScore / 10 * 100) + "%");
		checkInspectionCircle.setProgress((int) (otherScore / 10 * 100));
		
		checkTotalCircle.setmContent((int) ((periodScore + otherScore + moodScore) / 12 * 100) + "%");		
		checkTotalCircle.setProgress((int) ((periodScore + otherScore + moodScore) / 12 * 100));
		
		checkPeriodCircle.updatePaints();
		checkMoodCircle.updatePaints();
		checkInspectionCircle.updatePaints();
		checkTotalCircle.updatePaints();
	}
	

	/**
	 * 选项变化时重新计算分数和选中个数
	 */
	@Override  //isChoose是选中isContent是否填写了内容
	public void onDataChanged( boolean isChoose,int index, boolean isContent) {
		// Stores the reporting row's flags, then rebuilds every score and the count from all
		// twelve rows.
		itemSelected[index] = isChoose;
		itemFilled[index] = isContent;
		
		periodScore = 0;
		moodScore = 0;
		otherScore = 0;
		selectedCount = 0;
		for (int i = 0; i < 12; i++) {
			float score;
			// A null child list scores 1. If "no" is not chosen the score is 0.5, raised to 1 by
			// any checked child; if "no" is chosen it is 1.
			boolean[] contentChoose = itemViews.get(i).getmShowItemChoose();
			if (contentChoose == null) {
				score = 1;
			} else if (!itemViews.get(i).getmYesOrNoChoose()[1]) {
				// 选了"有"但没有选任何子项时只得一半分
				score = 0.5f;
				for (boolean choose : contentChoose) {
					if (choose) {
						score = 1;
						break;
					}
				}
			}else {
				score = 1;
			}
			if (itemSelected[i]) {
				selectedCount++;
			}
			
			// Row 0 feeds periodScore, row 1 moodScore and rows 2 to 11 otherScore, each only when
			// the row is filled.
			if (i < 1) {
				if (itemFilled[i]) {
					periodScore += score;
				}
			} else if (i == 1) {
				if (itemFilled[i]) {
					moodScore += score;
				}
			} else if (i < 12) {
				if (itemFilled[i]) {
					otherScore += score;
				}
			}
		}

		refreshCircles();
		// The visibility checks avoid resetting the save button when its state already matches.
		if (selectedCount > 0 && saveButton.getVisibility() != View.VISIBLE) {
			saveButton.setVisibility(View.VISIBLE);
		} else if (selectedCount == 0 && saveButton.getVisibility() == View.VISIBLE) {
			saveButton.setVisibility(View.GONE);
		}

	}
	
	/**
	 * 保存
	 */
	private void saveEvents() {
		long beginTime = System.currentTimeMillis();
		// Keyed by event type id; case 10 writes keys 4 and 5 literally, and the symptom string
		// goes in under the PERIOD_SYM id.
		Map<Long, String> eventsTosave = new HashMap<Long, String>();
		
		// 原有标签，本页未处理的会保留
		ArrayList<String> saveTags = new ArrayList<String>(selectedTags);
		// Cleared so the cases below rebuild the list from the current row states.
		selectedTags.clear();

		// The day info is edited in place and handed back in the result intent.
		CalendarLogic20.CalendarDayInfo dayinfo = calendarData.calendarDayInfo;

		// 遍历12个项目
		for (int i = 0; i < 12; i++) {
			boolean[]isChecks = null;
			boolean[] isChildChecks = null;
			Event event = events.get(i);
			
			AddEventView addEventView = itemViews.get(i);
			// Index 0 is "yes" and 1 is "no" in every row's array.
			isChecks = addEventView.getmYesOrNoChoose();
			isChildChecks = addEventView.getmShowItemChoose();
			
			String dataString = event.getData();
			switch (i) {
			case 0://生理
				saveTags.remove("产后常见不适有");
				saveTags.remove("产后常见不适有");   //产后常见不适有
				if(isChecks[0]) {
					selectedTags.add("产后常见不适有");
					
					// Every child tag is dropped from the carried-over list whether checked or
					// not; only checked ones are added back.
					for(int k = 0; k< periodSymptoms.length; k++) {
						if (isChildChecks[k])
							selectedTags.add(periodSymptoms[k]);
						saveTags.remove(periodSymptoms[k]);
					}
				} else if(isChecks[1]) {
					selectedTags.add("产后常见不适无");
				}
				break;
				
			case 1: // 情绪
				
				// The mood and lochia cases remove nothing from saveTags, so whether their old
				// tags survive depends on the catalog filter below.
				if(isChecks[0]) {
					selectedTags.add("情绪不适有");
					for(int k = 0; k < moodOptions.length; k++) {
						if(isChildChecks[k]) {
							selectedTags.add(moodOptions[k]);
						}
					}
				} else if(isChecks[1]) {
					selectedTags.add("情绪不适无");
				} 
				
				break;
				
			case 2://DHA
				saveTags.remove("DHA有");
				saveTags.remove("DHA无");
				if(isChecks[0]) {
					selectedTags.add("DHA有");
				} else if(isChecks[1]) {
					selectedTags.add("DHA无");
				}   
				break;
				
			case 3: //月子餐
				saveTags.remove("月子餐有");
				saveTags.remove("月子餐麻油");
				saveTags.remove("月子餐燕窝");
				saveTags.remove("月子餐米酒");
				saveTags.remove("月子餐生化汤");
				saveTags.remove("月子餐无");
				if(isChecks[0]) {
					selectedTags.add("月子餐有");
					if(isChildChecks[0])
						selectedTags.add("月子餐麻油");
					if(isChildChecks[1])
						selectedTags.add("月子餐燕窝");
					if(isChildChecks[2])
						selectedTags.add("月子餐米酒");
					if(isChildChecks[3])
						selectedTags.add("月子餐生化汤");
				} else if(isChecks[1]) {
					selectedTags.add("月子餐无");
				} 
				break;
				
			case 4: //母乳喂养
				saveTags.remove("母乳喂养有");
				saveTags.remove("母乳喂养无");
				if(isChecks[0]) {
					selectedTags.add("母乳喂养有");
				} else if(isChecks[1]) {
					selectedTags.add("母乳喂养无");
				}
				break;
				
			case 5://乳房不适
				saveTags.remove("乳房不适有");
				saveTags.remove("乳房不适无");
				if(isChecks[0]) {
					selectedTags.add("乳房不适有");
					for(int k = 0;k < breastDiscomfort.length; k++) {
						if(isChildChecks[k])
							selectedTags.add(breastDiscomfort[k]);
						saveTags.remove(breastDiscomfort[k]);
					}
				} else if(isChecks[1]) {
					selectedTags.add("乳房不适无");
				}
				break;

			case 6:
				saveTags.remove("凯格尔有");
				saveTags.remove("凯格尔无");
				if(isChecks[0]) {
					selectedTags.add("凯格尔有");
				} else if(isChecks[1]) {
					selectedTags.add("凯格尔无");
				}
				break;
				
			case 7:
				if(isChecks[0]) {
					selectedTags.add("恶露有");
					if(isChildChecks[0]) {
						selectedTags.add("恶露红色");
					}
					if(isChildChecks[1]) {
						selectedTags.add("恶露粉色");
					}
					if(isChildChecks[2]) {
						selectedTags.add("恶露白色");
					}
				} else if(isChecks[1]) {
					selectedTags.add("恶露无");
				}
				break;
				
			case 8: //阴道出血
				saveTags.remove("阴道出血有");
				saveTags.remove("阴道出血无");
			    if(isChecks[0]) {
				    selectedTags.add("阴道出血有");//阴道出血有
					for(int k = 0;k < bleedingAmounts.length; k++) {
						if(isChildChecks[k])
							selectedTags.add(bleedingAmounts[k]);  //添加程度
						saveTags.remove(bleedingAmounts[k]);  
					}
				} else if(isChecks[1]) {
					selectedTags.add("阴道出血无");//阴道出血无
            	}
				break;
				
			case 9: //阴道分泌物
				saveTags.remove("白带有");
				saveTags.remove("白带无");  //白带无
				if(isChecks[0]) {
					selectedTags.add("白带有");
					for(int k = 0;k < leucorrheaTypes.length; k++) {
						if(isChildChecks[k])
							selectedTags.add(leucorrheaTypes[k]);
						saveTags.remove(leucorrheaTypes[k]);
					}
				} else if(isChecks[1]) {
					selectedTags.add("白带无");
            	}
				break;
				
			case 10://同房 
				saveTags.remove("安全套有");
				saveTags.remove("自然避孕");
				saveTags.remove("同房无");
			
				// "Yes" writes "1" under key 4 and appends to sexRecord; the child checks run in
				// order 0 to 3 and only the first checked one writes key 5.
				if(isChecks[0]) {
					eventsTosave.put(4L, "1");
					dayinfo.hasSex = true;
					dayinfo.sexRecord +="同房有||";
					
					if(isChildChecks[0]) {
						eventsTosave.put(5L, "8");
						dayinfo.sexRecord +="避孕无||";
					} else if (isChildChecks[1]) {
						selectedTags.add("安全套有");  //记录时含有安全套
						eventsTosave.put(5L, "0");
						dayinfo.sexRecord +="安全套有||";
					} else if (isChildChecks[2]) {
						eventsTosave.put(5L, "1");
						dayinfo.sexRecord +="避孕药||";
					} else if (isChildChecks[3]) {
						selectedTags.add("自然避孕");  //记录时含有自然避孕
						dayinfo.sexRecord +="自然避孕||";
						eventsTosave.put(5L, "0");
					} else if(existingEvents.containsKey(PeriodType.PERIOD_SEX_OLD) && !"0".equals(existingEvents.get(PeriodType.PERIOD_SEX_OLD).getData())) {
						eventsTosave.put(5L, "0");
					}
				} else if(isChecks[1]) {
					// "No" replaces sexRecord instead of appending and writes "0" under both keys.
					dayinfo.hasSex = true;
					dayinfo.sexRecord = "同房无";
					selectedTags.add("同房无");
					eventsTosave.put(5L, "0");   
					eventsTosave.put(4L, "0");   
				} else {
					// Unanswered: only stored values that are not already "0" are reset, and
					// hasSex becomes false.
					if(existingEvents.containsKey(PeriodType.PERIOD_SEX_OLD) && !"0".equals(existingEvents.get(PeriodType.PERIOD_SEX_OLD).getData())) {
						eventsTosave.put(5L, "0");
					}
					if(existingEvents.containsKey(PeriodType.PERIOD_SEX) && !"0".equals(existingEvents.get(PeriodType.PERIOD_SEX).getData())) {
						eventsTosave.put(4L, "0");
					}
					
					dayinfo.hasSex = false;
					dayinfo.sexRecord = "" + dayinfo.sexRecord;
				}
				break;
				
			case 11: //产后异常生理不适
				saveTags.remove("产后异常不适有");
				saveTags.remove("产后异常不适无");
				if(isChecks[0]) {
					selectedTags.add("产后异常不适有");
					
					for(int k = 0; k< postpartumAbnormal.length; k++) {
						if (isChildChecks[k])
							selectedTags.add(postpartumAbnormal[k]);
						 saveTags.remove(postpartumAbnormal[k]);
					}
				} else if(isChecks[1]) {
					selectedTags.add("产后异常不适无");
				}
				break;
				
		}
			
		}

		// Leftover tags listed in the postpartum catalog are dropped, as this page's cases
		// regenerate them from the rows.
		ArrayList<String> symptomsNoSave = SymptomCatalog.getPostpartumItems();

		for (String key : saveTags) {
			if (!symptomsNoSave.contains(key)) {
				selectedTags.add(key);
			}
		}
		
		// 症状
		String value = MiscUtils.joinWith(selectedTags.toArray(), "||");
		if (!TextUtils.isEmpty(value)) {
			if (!value.equals("无")) {
				dayinfo.symptoms = value;
				dayinfo.hasSymptoms = true;
			} else {
				dayinfo.symptoms = "";
				dayinfo.hasSymptoms = false;
			}
		} else {
			dayinfo.symptoms = "";
			dayinfo.hasSymptoms = false;
		}
	

		// 如果在不适界面有数据修改了　或 原来有数据现在修改没了　都要进行更改数据库操作
		if(existingEvents.containsKey(PeriodType.PERIOD_SYM)) {
			if(existingEvents.get(PeriodType.PERIOD_SYM).getData() != value) {
				eventsTosave.put(PeriodType.PERIOD_SYM.getId(), value);
			}
		} else if(!TextUtils.isEmpty(value)){
			eventsTosave.put(PeriodType.PERIOD_SYM.getId(), value);
		}

		// The symptom entry is always put here with the joined value, even an empty one, so the
		// symptom record is written on every save.
		eventsTosave.put(PeriodType.PERIOD_SYM.getId(), value);
		EventRecordWriter.saveEvents(eventsTosave, calendarDate);

		calendarData.calendarDayInfo = dayinfo;
		// hasRecord is only set when some score is above zero; it is never cleared here.
		boolean state = periodScore + otherScore + moodScore > 0;
		if(state) {
			calendarData.hasRecord = true;
		}
		//把日历信息传递并返回前一activity
		Intent intent = new Intent();
		intent.putExtra("resultdata", calendarData);
		// The caller receives the edited day info under "resultdata" with the result code from
		// CertificationConfig.
		setResult(CertificationConfig.certificationRequestCode, intent);
		
		// Sync runs on its own thread so finish() is not held up by it.
		new Thread(new Runnable(){
			@Override
            public void run(){
				SyncManager.getInstance().syncData(true, false);
			}        	
        }).start();
		this.finish();
	}
	//弹出菜单返回：100 保存，200 直接退出
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as the menu being dismissed, leaves the page open.
		if (resultCode == 100) {
			saveEvents();
		} else if (resultCode == 200) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
