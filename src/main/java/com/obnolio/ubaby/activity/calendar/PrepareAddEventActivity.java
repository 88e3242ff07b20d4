/*
 * Shows and edits one day's record as six question rows (pain, weight, common discomforts, mood,
 * folic acid, discharge). It reports how complete the record is in two identical sets of progress
 * circles: a top row, and a sticky row shown after scrolling. onCreate reads the day from the
 * intent, prepares the circles and title bar, then buildItems parses the stored symptom string
 * into the shared symptomList and scores each row. Each edit calls onDataChanged, which rescores
 * every row and toggles the save button. saveAndFinish rebuilds the symptom string, writes changed
 * values, starts a sync and returns the updated day.
 */
package com.obnolio.ubaby.activity.calendar;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.obnolio.ubaby.utils.health.HealthRecordHelper;
import com.obnolio.ubaby.views.AddEventScrollView;
import com.obnolio.ubaby.views.AddEventView;
import com.obnolio.ubaby.views.CircleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements the row views' change callback, so every edit lands in onDataChanged, with the row
 * index 0 to 5 passed back as the position.
 */
public class PrepareAddEventActivity extends Main implements AddEventView.OnDataChangeListener {

	/**
	 * Number of rows whose checked flag is set, recomputed in onDataChanged. Above zero it shows
	 * the save button, and back or the right title view then open AddEventPopMenu instead of
	 * closing.
	 */
	int selectedCount;
	/**
	 * Day passed in under "datalist". saveAndFinish updates its dayRecord and record map and
	 * returns the whole object as "resultdata".
	 */
	private CalendarLogic20.DayInfo recordData;
	private DateCalendar dateInfo;
	private View titleView;
	/**
	 * Second copy of the circle header, which the scroll listener in onCreate shows once the
	 * scroll passes scrollOffset, so the circles stay in view.
	 */
	private View stickyTitleView;
	private CircleView topPhysiologyCircle;// 生理
	private CircleView topPsychologyCircle;// 心理
	private CircleView topInspectionCircle;// 备孕自查
	private CircleView topTotalCircle;
	private CircleView stickyPhysiologyCircle;// 生理
	private CircleView stickyPsychologyCircle;// 心理
	private CircleView stickyInspectionCircle;// 备孕自查
	private CircleView stickyTotalCircle;// 总体
	/**
	 * Holds the day start time only until onCreate converts it to a dateline, the key buildItems
	 * passes to PeriodData.
	 */
	private long currentDate;
	/**
	 * Day start time kept from before the dateline conversion and used to format the title.
	 */
	private long originalDate;
	private View noteView;
	private TextView contentText;

	private AddEventScrollView scrollView;

	private LinearLayout containerLayout;
	private ArrayList<AddEventView> itemViews;

	private View saveButton;

	/**
	 * Row 0's event. Rows 2 to 5 copy it, so they share its stored symptom string, and its
	 * emptiness decides whether those rows parse anything.
	 */
	private Event periodEvent;
	/**
	 * One event per row, with the index matching itemViews and the row position, read back by
	 * saveAndFinish.
	 */
	private ArrayList<Event> eventList;

	/**
	 * Events already stored for this dateline, by type. saveAndFinish checks against them to
	 * decide what goes into the write map.
	 */
	HashMap<PeriodType, Event> existingEvents;

	/**
	 * Defaults only; onCreate replaces both. For example, a 1080-pixel-wide screen gives a radius
	 * of 1080 / 15 = 72 and a circle height of 72 * 2 + 10 = 154.
	 */
	int circleRadius = 70;
	int scrollOffset = 120;

	/**
	 * Row scores: physiology sums rows 0 to 2 (max 3), psychology covers row 3 (max 1) and
	 * inspection covers rows 4 and 5 (max 2). Each row adds 0, 0.5 or 1.
	 */
	private float physiologyScore = 0;
	private float psychologyScore = 0;
	private float inspectionScore = 0;

	/**
	 * Labels shown for row 0's details. Index k matches pPainIntensity, whose entries are what
	 * gets stored, so both must keep three entries in the same order.
	 */
	private String[] pIntensity = new String[] { "轻度", "中度", "重度" };
	private String[] pPainIntensity = new String[] { "痛经轻度", "痛经中度", "痛经重度" };
	private String[] pTime = new String[] { "<30分钟", "30-60分钟", "60+分钟" };
	private String[] pExercise = new String[] { "运动轻量", "运动适中", "运动充分" };
	private String[] pTiredness = new String[] { "疲劳", "恶心", "腰痛", "便秘", "乳房胀痛",
			"头痛", "头晕" };
	private String[] pEmotional = new String[] { "心理平稳", "情绪低落", "生气易怒",
			"紧张焦虑", "莫名哭泣" };
	private String[] pContraceptive = new String[] { "无", "套套", "避孕药", "自然避孕" };
	private String[] pPregnancyTest = new String[] { "无效", "阴性", "弱阳", "阳性",
			"强阳" };
	/**
	 * Labels shown for row 5's details, while pLeukorrhea holds the stored terms. Both have seven
	 * entries, matched by index.
	 */
	private String[] pDischarge = new String[] { "无色透明粘性", "豆腐渣样", "脓性", "血性",
			"黄色水样", "异味", "发痒" };
	private String[] pLeukorrhea = new String[] { "白带粘稠", "白带渣状", "白带发黄",
			"白带血色", "白带稀薄", "白带异味", "白带发痒" };
	private String[] pWater = new String[] { "＜3杯", "3-5杯", "6-8杯", "8+杯" };

	/**
	 * Per-row flags with six entries each: whether the row holds an answer (only those rows add to
	 * scores) and whether the view reported it as checked (counted into selectedCount).
	 */
	private boolean[] itemHasData;
	private boolean[] itemChecked;
	private String defaultFlower = "-1";
	private String currentFlower = "-1";
	private boolean isFirstInput = false;
	private boolean isReadOnly = false;
	/**
	 * Symptom terms split from the stored string. Row 0 fills it in buildItems, rows 2 to 5 read
	 * it, and saveAndFinish rebuilds it.
	 */
	private ArrayList<String> symptomList;



	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		noteView = MiscUtils.inflateView(R.layout.addevent_item_note);
		contentText = (TextView) noteView.findViewById(R.id.content);
		isFirstInput = false;
		isReadOnly = false;

		if (null != intent) {
			recordData = (CalendarLogic20.DayInfo)intent.getSerializableExtra("datalist");
			dateInfo = new DateCalendar(CalendarLogic20.datelineToTime(recordData.dateline));
			if(null != recordData){
				// The status code picks the mode: -2 sets the read-only flag and -1 the
				// first-input flag. Other values leave both false.
				switch(HealthRecordHelper.periodStatus(recordData.getPeriodState())){
				case -2:
					isReadOnly = true;
					break;
				case -1:
					isFirstInput = true;
					break;
				default:
					break;
				}
			}
		}
		// Falls back to today when no day was read from the intent.
		if(null == dateInfo){
			dateInfo = DateCalendar.now();
		}
		currentDate = dateInfo.getDayStartTime();
		originalDate = currentDate;
		// originalDate must be taken before this line, because currentDate is reused to hold the
		// dateline rather than a time.
		currentDate = CalendarLogic20.timeToDateline(currentDate);
		symptomList = new ArrayList<String>();
		// Sticky header threshold is 45 dp in pixels minus 10; if 45 dp is 90 pixels, the header
		// appears past 80.
		scrollOffset = MiscUtils.dpToPx(45.0F) - 10;
		circleRadius = MiscUtils.getScreenWidth() / 15;
		itemViews = new ArrayList<AddEventView>();
		eventList = new ArrayList<Event>();
		// Both flag arrays must exist before buildItems, which writes one entry per row.
		itemHasData = new boolean[6];
		itemChecked = new boolean[6];
		// Circles are set up before buildItems because buildItems ends with refreshCircleProgress,
		// which writes to all eight circles.
		setupCircles();
		setupTitleBar();

		containerLayout = (LinearLayout) findViewById(R.id.ll_container);


		saveButton = findViewById(R.id.save);

		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAndFinish();
			}
		});

		// Top divider line; each row adds its own divider before itself.
		containerLayout.addView(MiscUtils
				.inflateView(R.layout.setubaby_item_long_line));

		buildItems();
		scrollView = (AddEventScrollView) findViewById(R.id.scrollview);
		scrollView.setScrollViewListener(new AddEventScrollView.OnScrollListener() {

			@Override
			public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx,
					int oldy) {
				// Shows the sticky header past the threshold and hides it below. At exactly
				// scrollOffset nothing changes, and the visibility checks avoid repeated calls.
				if (y > scrollOffset) {
					if (stickyTitleView.getVisibility() == View.GONE) {
						stickyTitleView.setVisibility(View.VISIBLE);
					}
				} else if (y < scrollOffset) {
					if (stickyTitleView.getVisibility() == View.VISIBLE) {
						stickyTitleView.setVisibility(View.GONE);
					}
				}

			}
		});
	}

	/**
	 * Builds the six rows in order 0 to 5, each from a stored or new event. It sets their initial
	 * yes/no and detail choices from symptomList, adds section titles and dividers to the
	 * container, and accumulates starting scores before refreshing the circles. Row 0 must run
	 * first because it fills symptomList for the rows after it.
	 */
	private void buildItems() {

		// The dateline is passed as a string key; the map holds at most one event per type.
		existingEvents = PeriodData.getEventsByDateline(currentDate + "");
		for (int i = 0; i < 6; i++) {

			AddEventView view;
			itemHasData[i] = false;
			itemChecked[i] = false;
			switch (i) {
			case 0:
				Event event1 = new Event();

				// Copying keeps the stored event unchanged, so saveAndFinish can compare against
				// it. Otherwise a fresh event only gets the type.
				if (existingEvents.containsKey(PeriodType.PERIOD_SYM)) {
					event1.copy(existingEvents.get(PeriodType.PERIOD_SYM));
				} else {
					event1.setType(PeriodType.PERIOD_SYM);
				}

				periodEvent = event1;
				eventList.add(periodEvent);
				// The row index is given to the view so its callbacks report it as the position in
				// onDataChanged.
				view = new AddEventView(this, periodEvent, i);
				itemViews.add(view);
				addSectionTitle("生理");

				containerLayout.addView(MiscUtils
						.inflateView(R.layout.setubaby_item_long_line));
				itemViews.get(i).setYesOrNoTitle("是否有痛经？");
				itemViews.get(i).setDividerContent("程度");
				itemViews.get(i).setmIsSingle(true);

				boolean[] pItemChoose = new boolean[pIntensity.length];
				for (int p = 0; p < pIntensity.length; p++) {
					pItemChoose[p] = false;
				}
				float tempCount = 0;

				// For example, stored "痛经有||痛经中度" splits into two terms. The yes marker selects
				// yes, the loop marks index 1, and the row scores 1. With only the yes marker it
				// scores 0.5, and with the no marker 痛经无 it scores 1.
				if (!TextUtils.isEmpty(event1.getData())) {

					boolean[] yChoose = new boolean[2];
					// The separator is escaped because split takes a regular expression, and a
					// bare | would match empty strings.
					String[] tmp = event1.getData().split("\\|\\|");
					for (String symp : tmp) {
						symptomList.add(symp);
					}

					if (symptomList.contains("痛经有")) {
						tempCount = 0.5f;
						yChoose[0] = true;
						yChoose[1] = false;
						for (int k = 0; k < pPainIntensity.length; k++) {

							if (symptomList.contains(pPainIntensity[k])) {
								pItemChoose[k] = true;
								tempCount = 1.0f;
							} else {
								pItemChoose[k] = false;
							}
						}
						itemHasData[i] = true;
					} else if (symptomList.contains("痛经无")) {
						yChoose[0] = false;
						yChoose[1] = true;
						itemHasData[i] = true;
						tempCount = 1.0f;
					} else {

						// No yes/no marker: an intensity term alone implies yes and a full score.
						// With none, the row stays without data and yChoose stays all false.
						for (int k = 0; k < pPainIntensity.length; k++) {
							if (symptomList.contains(pPainIntensity[k])) {
								pItemChoose[k] = true;
								itemHasData[i] = true;
								yChoose[0] = true;
								yChoose[1] = false;
								tempCount = 1.0f;
							} else {
								pItemChoose[k] = false;
							}

						}

					}

					itemViews.get(i).setmYesOrNoChoose(yChoose);
					physiologyScore += tempCount;

				}
				itemViews.get(i).setmShowItemChoose(pItemChoose);
				itemViews.get(i).setShowItemContent(pIntensity);

				containerLayout.addView(itemViews.get(i));

				break;
			case 1:
				Event event2 = new Event();

				if (existingEvents.containsKey(PeriodType.PERIOD_WEIGHT)) {
					event2.copy(existingEvents.get(PeriodType.PERIOD_WEIGHT));
				} else {
					event2.setType(PeriodType.PERIOD_WEIGHT);
				}

				eventList.add(event2);
				view = new AddEventView(this, event2, i);
				itemViews.add(view);

				containerLayout.addView(MiscUtils
						.inflateView(R.layout.setubaby_item_long_line));

				itemViews.get(i).setNormalTitle("更新体重");
				// A stored weight is shown with a kg suffix and counts a full point. An empty one
				// leaves the row without data.
				if (!TextUtils.isEmpty(event2.getData())) {
					itemViews.get(i).setNormalContent(event2.getData() + "kg");
					physiologyScore += 1;
					itemHasData[i] = true;
				}
				containerLayout.addView(itemViews.get(i));
				break;
			case 2:
				Event event3 = new Event();
				// Copies row 0's event, so this row reads the same symptom string rather than an
				// event of its own.
				event3.copy(periodEvent);
				eventList.add(event3);
				view = new AddEventView(this, event3, i);
				itemViews.add(view);

				containerLayout.addView(MiscUtils
						.inflateView(R.layout.setubaby_item_long_line));
				itemViews.get(i).setYesOrNoTitle("是否有备孕常见生理不适？");
				itemViews.get(i).setDividerContent("症状");
				boolean[] pItemChoose3 = new boolean[pTiredness.length];
				for (int p = 0; p < pTiredness.length; p++) {
					pItemChoose3[p] = false;
				}

				float tempCount3 = 0;
				if (!TextUtils.isEmpty(event3.getData())) {

					boolean[] yChoose3 = new boolean[2];

					if (symptomList.contains("备孕常见不适有")) {
						tempCount3 = 0.5f;
						yChoose3[0] = true;
						yChoose3[1] = false;
						itemViews.get(i).setmYesOrNoChoose(yChoose3);
						for (int k = 0; k < pTiredness.length; k++) {

							if (symptomList.contains(pTiredness[k])) {
								pItemChoose3[k] = true;
								tempCount3 = 1.0f;
							} else {
								pItemChoose3[k] = false;
							}
						}
						itemHasData[i] = true;
					} else if (symptomList
							.contains("备孕常见不适无")) {
						yChoose3[0] = false;
						yChoose3[1] = true;
						itemViews.get(i).setmYesOrNoChoose(yChoose3);
						itemHasData[i] = true;
						tempCount3 = 1.0f;
					} else {
						// Same fallback as row 0: any discomfort term alone implies yes and scores
						// 1.
						for (int k = 0; k < pTiredness.length; k++) {
							if (symptomList.contains(pTiredness[k])) {
								yChoose3[0] = true;
								yChoose3[1] = false;
								pItemChoose3[k] = true;
								itemHasData[i] = true;

								tempCount3 = 1.0f;
							} else {
								pItemChoose3[k] = false;
							}
						}
						itemViews.get(i).setmYesOrNoChoose(yChoose3);
					}
					physiologyScore += tempCount3;

				}
				itemViews.get(i).setmShowItemChoose(pItemChoose3);
				itemViews.get(i).setShowItemContent(pTiredness);
				containerLayout.addView(itemViews.get(i));
				break;
				
			case 3:
				Event event4 = new Event();
				event4.copy(periodEvent);
				eventList.add(event4);
				view = new AddEventView(this, event4, i);
				itemViews.add(view);
				addSectionTitle("心理");

				containerLayout.addView(MiscUtils
						.inflateView(R.layout.setubaby_item_long_line));
				itemViews.get(i).setYesOrNoTitle("是否有情绪不适？");
				itemViews.get(i).setDividerContent("表现");
				boolean[] pItemChoose4 = new boolean[pEmotional.length];
				for (int p = 0; p < pEmotional.length; p++) {
					pItemChoose4[p] = false;
				}
				float tempCount4 = 0;
				if (!TextUtils.isEmpty(event4.getData())) {

					boolean[] yChoose4 = new boolean[2];
					boolean isYiyu = false;
					if (!symptomList.contains("情绪不适有")) {
						// any known mood term implies the "yes" answer
						Iterator<String> iterator = SymptomCatalog
								.getMoodTerms().iterator();
						while (iterator.hasNext()) {
							if (symptomList.contains(iterator.next())) {
								isYiyu = true;
								break;
							}
						}
						if (isYiyu) {
							symptomList.add("情绪不适有");
						}
					} else {
						isYiyu = true;
					}
					// Yes scores 0.5, raised to 1 when any term in pEmotional is present. The no
					// marker scores 1. Neither leaves the row at 0 without data.
					if (isYiyu) {
						tempCount4 = 0.5f;
						yChoose4[0] = true;
						yChoose4[1] = false;
						itemViews.get(i).setmYesOrNoChoose(yChoose4);
						for (int k = 0; k < pEmotional.length; k++) {

							if (symptomList.contains(pEmotional[k])) {
								pItemChoose4[k] = true;
								tempCount4 = 1.0f;
							} else {
								pItemChoose4[k] = false;
							}
						}
						itemHasData[i] = true;
					} else if (symptomList
							.contains("情绪不适无")) {
						yChoose4[0] = false;
						yChoose4[1] = true;
						itemViews.get(i).setmYesOrNoChoose(yChoose4);
						itemHasData[i] = true;
						tempCount4 = 1.0f;
					} 
					psychologyScore += tempCount4;

				}
				itemViews.get(i).setmShowItemChoose(pItemChoose4);
				itemViews.get(i).setShowItemContent(pEmotional);
				containerLayout.addView(itemViews.get(i));
				break;

			case 4:
				Event event5 = new Event();
				event5.copy(periodEvent);
				eventList.add(event5);
				view = new AddEventView(this, event5, i);
				itemViews.add(view);
				addSectionTitle("备孕自查");
				containerLayout.addView(MiscUtils
						.inflateView(R.layout.setubaby_item_long_line));

				itemViews.get(i).setYesOrNoTitle("是否服用了叶酸？");

				if (!TextUtils.isEmpty(event5.getData())) {

					boolean[] yChoose5 = new boolean[2];
					// Either the yes marker or the bare 叶酸 term counts as yes. Yes and no both
					// score a full point, since this row has no details.
					if (symptomList.contains("叶酸有")
							|| symptomList.contains("叶酸")) {
						yChoose5[0] = true;
						yChoose5[1] = false;
						itemViews.get(i).setmYesOrNoChoose(yChoose5);
						inspectionScore += 1;
						itemHasData[i] = true;
					} else if (symptomList.contains("叶酸无")) {
						yChoose5[0] = false;
						yChoose5[1] = true;
						itemViews.get(i).setmYesOrNoChoose(yChoose5);
						inspectionScore += 1;
						itemHasData[i] = true;
					}
				}
				containerLayout.addView(itemViews.get(i));
				break;
			case 5:
				Event event6 = new Event();

				event6.copy(periodEvent);
				eventList.add(event6);
				view = new AddEventView(this, event6, i);
				itemViews.add(view);

				containerLayout.addView(MiscUtils
						.inflateView(R.layout.setubaby_item_long_line));
				itemViews.get(i).setYesOrNoTitle("是否有阴道分泌物？");

				// Sized by the labels but indexed against pLeukorrhea below; the two arrays have
				// equal length.
				boolean[] pItemChoose6 = new boolean[pDischarge.length];
				for (int p = 0; p < pDischarge.length; p++) {
					pItemChoose6[p] = false;
				}
				float tempCount6 = 0;
				itemViews.get(i).setDividerContent("性状");
				if (!TextUtils.isEmpty(event6.getData())) {

					boolean[] yChoose6 = new boolean[2];
					if (symptomList.contains("白带有")) {
						tempCount6 = 0.5f;
						yChoose6[0] = true;
						yChoose6[1] = false;
						for (int k = 0; k < pLeukorrhea.length; k++) {

							if (symptomList.contains(pLeukorrhea[k])) {
								pItemChoose6[k] = true;
								tempCount6 = 1.0f;
							} else {
								pItemChoose6[k] = false;
							}
						}
						itemHasData[i] = true;
					} else if (symptomList.contains("白带无")) {
						yChoose6[0] = false;
						yChoose6[1] = true;
						itemHasData[i] = true;
						tempCount6 = 1.0f;
					} else {

						for (int k = 0; k < pLeukorrhea.length; k++) {
							if (symptomList.contains(pLeukorrhea[k])) {
								pItemChoose6[k] = true;
								yChoose6[0] = true;
								yChoose6[1] = false;
								itemHasData[i] = true;
								tempCount6 = 1.0f;
							} else {
								pItemChoose6[k] = false;
							}
						}

					}

					itemViews.get(i).setmYesOrNoChoose(yChoose6);
					inspectionScore += tempCount6;

				}
				itemViews.get(i).setmShowItemChoose(pItemChoose6);
				itemViews.get(i).setShowItemContent(pDischarge);

				containerLayout.addView(itemViews.get(i));
				break;

			}

			// Every row gets the change listener. Rows alternate background, with even indexes
			// tinted and odd ones white, and the divider text matches.
			view = itemViews.get(i);
			view.setOnDataChangeListener(this);
			if (i % 2 == 0) {
				view.setBackgroundColor(getResources().getColor(
						R.color.ubaby_fbfaf7));
				view.setDividerTxtBackgroud(getResources().getColor(
						R.color.ubaby_fbfaf7));
			} else {
				view.setBackgroundColor(getResources().getColor(R.color.white));
				view.setDividerTxtBackgroud(getResources().getColor(
						R.color.white));
			}
		}
		refreshCircleProgress();
	}

	/**
	 * Configures the top and sticky sets the same way: a fixed height of twice the radius plus 10,
	 * the radius, an icon and a starting progress of 10. Taps on the three section circles scroll
	 * to rows 0, 3 and 4. Both sets look up the same ids inside their own title view, so those ids
	 * must exist in each.
	 */
	private void setupCircles() {

		LinearLayout.LayoutParams circleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, circleRadius * 2 + 10);
		titleView = findViewById(R.id.view_title1);
		stickyTitleView = findViewById(R.id.view_title2);
		// Setting any listener makes the view clickable, so taps on the sticky header are consumed
		// instead of reaching the rows beneath it.
		stickyTitleView.setOnClickListener(null);
		topPhysiologyCircle = (CircleView) titleView.findViewById(R.id.circleview1);
		topPsychologyCircle = (CircleView) titleView.findViewById(R.id.circleview2);
		topInspectionCircle = (CircleView) titleView.findViewById(R.id.circleview3);
		topTotalCircle = (CircleView) titleView.findViewById(R.id.circleview4);

		topPhysiologyCircle.setProgress(10);
		topPhysiologyCircle.setLayoutParams(circleParams);
		topPhysiologyCircle.setmRadius(circleRadius);
		topPhysiologyCircle.setmBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.record_physiology));
		topPhysiologyCircle.updatePaints();
		topPhysiologyCircle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolls so the row sits just below the header: a row top of 900, header height
				// of 200 and offset of 80 give a target of 620. itemViews is read at tap time,
				// after buildItems has filled it.
				int y = itemViews.get(0).getTop() - titleView.getHeight()
						- scrollOffset;
				scrollView.smoothScrollTo(0, y);
			}
		});

		topPsychologyCircle.setProgress(10);
		topPsychologyCircle.setLayoutParams(circleParams);
		topPsychologyCircle.setmRadius(circleRadius);
		topPsychologyCircle.setmBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.record_psychology));
		topPsychologyCircle.updatePaints();
		topPsychologyCircle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int y = itemViews.get(3).getTop()
						- titleView.getHeight() - scrollOffset;
				scrollView.smoothScrollTo(0, y);
			}
		});

		topInspectionCircle.setProgress(10);
		topInspectionCircle.setLayoutParams(circleParams);
		topInspectionCircle.setmBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.record_inspection));
		topInspectionCircle.setmRadius(circleRadius);
		topInspectionCircle.updatePaints();
		topInspectionCircle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int y = itemViews.get(4).getTop()
						- titleView.getHeight() - scrollOffset;
				scrollView.smoothScrollTo(0, y);
			}
		});

		topTotalCircle.setProgress(10);
		topTotalCircle.setLayoutParams(circleParams);
		topTotalCircle.setmBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.record_total));
		topTotalCircle.setmRadius(circleRadius);
		topTotalCircle.updatePaints();

		stickyPhysiologyCircle = (CircleView) stickyTitleView.findViewById(R.id.circleview1);
		stickyPsychologyCircle = (CircleView) stickyTitleView.findViewById(R.id.circleview2);
		stickyInspectionCircle = (CircleView) stickyTitleView.findViewById(R.id.circleview3);
		stickyTotalCircle = (CircleView) stickyTitleView.findViewById(R.id.circleview4);
		
		stickyPhysiologyCircle.setProgress(10);
		stickyPhysiologyCircle.setLayoutParams(circleParams);
		stickyPhysiologyCircle.setmRadius(circleRadius);
		stickyPhysiologyCircle.setmBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.record_physiology));
		stickyPhysiologyCircle.updatePaints();
		stickyPhysiologyCircle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int y = itemViews.get(0).getTop() - titleView.getHeight()
						- scrollOffset;
				scrollView.smoothScrollTo(0, y);
			}
		});

		stickyPsychologyCircle.setProgress(10);
		stickyPsychologyCircle.setLayoutParams(circleParams);
		stickyPsychologyCircle.setmRadius(circleRadius);
		stickyPsychologyCircle.setmBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.record_psychology));
		stickyPsychologyCircle.updatePaints();
		stickyPsychologyCircle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int y = itemViews.get(3).getTop()
						- titleView.getHeight() - scrollOffset;
				scrollView.smoothScrollTo(0, y);
			}
		});

		stickyInspectionCircle.setProgress(10);
		stickyInspectionCircle.setLayoutParams(circleParams);
		stickyInspectionCircle.setmBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.record_inspection));
		stickyInspectionCircle.setmRadius(circleRadius);
		stickyInspectionCircle.updatePaints();
		stickyInspectionCircle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int y = itemViews.get(4).getTop()
						- titleView.getHeight() - scrollOffset;
				scrollView.smoothScrollTo(0, y);
			}
		});

		// Empty handler: the total circle only absorbs taps.
		stickyTotalCircle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		stickyTotalCircle.setProgress(10);
		stickyTotalCircle.setLayoutParams(circleParams);
		stickyTotalCircle.setmBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.record_total));
		stickyTotalCircle.setmRadius(circleRadius);
		stickyTotalCircle.updatePaints();
	}

	

	/**
	 * Appends a bold section heading at the current end of the container, so call order decides
	 * where it appears.
	 */
	private void addSectionTitle(String normalTitle) {
		View view = MiscUtils.inflateView(R.layout.setubaby_item_title);
		TextView text = (TextView) view.findViewById(R.id.title11);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		text.setText(normalTitle);
		containerLayout.addView(view);
	}



	/**
	 * The right title view asks for confirmation through AddEventPopMenu when any row is checked,
	 * and closes directly otherwise.
	 */
	private void setupTitleBar() {
		View rightView = findViewById(R.id.right_view);
		rightView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedCount > 0) {
					Intent intent = new Intent(PrepareAddEventActivity.this,
							AddEventPopMenu.class);
					startActivityForResult(intent, 100);
				} else {
					finish();
				}
			}

		});
		TextView titleText = (TextView) findViewById(R.id.center_view);
		String today = null;
		// Falls back to the default title string when formatting yields an empty string or throws.
		try {
			today = MiscUtils.formatDateCompact(originalDate);
			if (TextUtils.isEmpty(today)) {
				today = MiscUtils
						.getStringResource(R.string.activity_addevent_title);
			}

		} catch (Exception e) {
			today = MiscUtils
					.getStringResource(R.string.activity_addevent_title);
		}
		titleText.setText(today);
	}

	/**
	 * Result codes from AddEventPopMenu: 100 saves the record and closes, and 200 closes without
	 * saving. Any other code keeps the screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 100) {
			saveAndFinish();
			finish();
		} else if (resultCode == 200) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With checked rows, back opens the confirmation menu and returns false, so the activity
		// stays. Otherwise default back handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && selectedCount > 0) {
			Intent intent = new Intent(this, AddEventPopMenu.class);
			startActivityForResult(intent, 100);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Turns scores into integer percentages against each maximum, truncating. Physiology 1.5 of 3
	 * gives 50%, psychology 0.5 of 1 gives 50%, inspection 1 of 2 gives 50%, and a total of 3 of 6
	 * gives 50%. Both circle sets get the same values and are repainted.
	 */
	private void refreshCircleProgress() {

		topPhysiologyCircle.setmContent((int) (physiologyScore / 3 * 100) + "%");
		topPhysiologyCircle.setProgress((int) (physiologyScore / 3 * 100));
		topPsychologyCircle
				.setmContent((int) (psychologyScore * 100) + "%");
		topPsychologyCircle.setProgress((int) (psychologyScore * 100));
		topInspectionCircle.setmContent((int) (inspectionScore / 2 * 100) + "%");
		topInspectionCircle.setProgress((int) (inspectionScore / 2 * 100));
		topTotalCircle.setmContent((int) ((physiologyScore + inspectionScore + psychologyScore)
				/ 6 * 100)
				+ "%");
		topTotalCircle.setProgress((int) ((physiologyScore + inspectionScore + psychologyScore)
				/ 6 * 100));
		topPhysiologyCircle.updatePaints();
		topPsychologyCircle.updatePaints();
		topInspectionCircle.updatePaints();
		topTotalCircle.updatePaints();

		stickyPhysiologyCircle.setmContent((int) (physiologyScore / 3 * 100) + "%");
		stickyPhysiologyCircle.setProgress((int) (physiologyScore / 3 * 100));
		stickyPsychologyCircle.setmContent((int) (psychologyScore * 100) + "%");
		stickyPsychologyCircle.setProgress((int) (psychologyScore * 100));
		stickyInspectionCircle.setmContent((int) (inspectionScore / 2 * 100) + "%");
		stickyInspectionCircle.setProgress((int) (inspectionScore / 2 * 100));
		stickyTotalCircle.setmContent((int) ((physiologyScore + inspectionScore + psychologyScore)
				/ 6 * 100)
				+ "%");
		stickyTotalCircle.setProgress((int) ((physiologyScore + inspectionScore + psychologyScore)
				/ 6 * 100));
		stickyPhysiologyCircle.updatePaints();
		stickyPsychologyCircle.updatePaints();
		stickyInspectionCircle.updatePaints();
		stickyTotalCircle.updatePaints();
	}

	/**
	 * Called by a row on each edit. It stores that row's flags, then rescores all six rows from
	 * the views' current choices instead of adjusting the scores step by step.
	 */
	@Override
	public void onDataChanged(boolean checked, int position, boolean hasData) {

		itemChecked[position] = checked;
		itemHasData[position] = hasData;
		physiologyScore = 0;
		psychologyScore = 0;
		inspectionScore = 0;
		selectedCount = 0;
		for (int p = 0; p < 6; p++) {
			boolean[] pChild = itemViews.get(p).getmShowItemChoose();
			// an item counts fully when answered "no" or a detail is chosen, otherwise half
			float addCount = 0;
			// A row with no detail array counts 1.
			if (null == pChild) {
				addCount = 1;
			} else {
				// Reads index 1, the no answer. When neither answer is chosen this branch runs
				// too, and a row without a chosen detail scores 0.5.
				if (!itemViews.get(p).getmYesOrNoChoose()[1]) {
					for (boolean flag : pChild) {
						if (flag) {
							addCount = 1;
							break;
						}
					}
					if (addCount == 0) {
						addCount = 0.5f;
					}
				} else {
					addCount = 1;
				}
			}

			if (itemChecked[p]) {
				selectedCount++;
			}
			// Rows 0 to 2 feed physiology, row 3 psychology, and rows 4 and 5 inspection. Rows
			// without data add nothing, whatever their choices.
			if (p < 3) {
				if (itemHasData[p]) {
					physiologyScore += addCount;
				}
			} else if (p < 4) {

				if (itemHasData[p]) {
					psychologyScore += addCount;
				}
			} else if (p < 6) {
				if (itemHasData[p]) {
					inspectionScore += addCount;
				}
			}

		}
		refreshCircleProgress();
		// The save button is visible only while at least one row is checked.
		if (selectedCount > 0) {
			if (saveButton.getVisibility() != View.VISIBLE) {
				saveButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (saveButton.getVisibility() == View.VISIBLE) {
				saveButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Rebuilds the symptom string from the row choices, adds back earlier terms this screen does
	 * not manage, and updates the day record. It then writes changed values, starts a background
	 * sync and returns the day to the caller.
	 */
	private void saveAndFinish() {

		Map<Long, String> waitSave = new HashMap<Long, String>();

		// The old terms are set aside before clearing, because symptomList is refilled in row
		// order from the views.
		ArrayList<String> tempsymptomList = new ArrayList<String>(symptomList);
		symptomList.clear();

		CalendarLogic20.DayRecord record = recordData.dayRecord;
		for (int i = 0; i < 6; i++) {
			Event event = eventList.get(i);
			AddEventView view = itemViews.get(i);
			boolean[] yChoose = view.getmYesOrNoChoose();
			boolean[] items = view.getmShowItemChoose();

			String data = event.getData();

			switch (i) {
			case 0:
				// Yes and no both mark a pain record; it is cleared only when neither is chosen.
				if (yChoose[0]) {
					record.hasPainRecord = true;
					symptomList.add("痛经有");
					for (int k = 0; k < pPainIntensity.length; k++) {
						if (items[k]) {
							symptomList.add(pPainIntensity[k]);

						}
					}
				} else if (yChoose[1]) {
					symptomList.add("痛经无");
					record.hasPainRecord = true;
				} else {
					record.hasPainRecord = false;
				}
				break;
			case 1:
				if (existingEvents.containsKey(event.getEventType())) {

					if (existingEvents.get(event.getEventType()).getData() != data) {
						waitSave.put(event.getEventTypeId(), data);
					}
				} else {
					// With no stored weight, an empty value is left out of the write map.
					if (!TextUtils.isEmpty(data)) {
						waitSave.put(event.getEventTypeId(), data);
					}
				}

				// For example, "52.5" parses to 52.5 and sets hasWeight. A value that parses to 0
				// or below, or an empty one, clears it.
				if (!TextUtils.isEmpty(data)) {
					record.weight = MiscUtils.parseDoubleOr(data, 0.0);
					if (record.weight > 0) {
						record.hasWeight = true;
					} else {
						record.hasWeight = false;
					}
				} else {
					record.hasWeight = false;
				}

				break;
			case 2:
				if (yChoose[0]) {

					symptomList.add("备孕常见不适有");
					for (int k = 0; k < pTiredness.length; k++) {
						if (items[k]) {
							symptomList.add(pTiredness[k]);

						}
					}
				} else if (yChoose[1]) {
					symptomList.add("备孕常见不适无");
				}
				break;
			
			case 3:
				if (yChoose[0]) {

					symptomList.add("情绪不适有");
					for (int k = 0; k < pEmotional.length; k++) {
						if (items[k]) {
							symptomList.add(pEmotional[k]);

						}
					}
				} else if (yChoose[1]) {
					symptomList.add("情绪不适无");
				}
				break;
			case 4:
				if (yChoose[0]) {

					symptomList.add("叶酸有");
				} else if (yChoose[1]) {
					symptomList.add("叶酸无");
				}
				break;
			case 5:
				if (yChoose[0]) {
					symptomList.add("白带有");
					for (int k = 0; k < pLeukorrhea.length; k++) {
						if (items[k]) {
							symptomList.add(pLeukorrhea[k]);

						}
					}
				} else if (yChoose[1]) {
					symptomList.add("白带无");
				}
				break;

			default:
				break;
			}// end switch
		}// end for

		// Earlier terms outside the preparation items list are appended after the rebuilt ones, so
		// they survive the save. Terms in that list come only from the current choices.
		ArrayList<String> tempArray = SymptomCatalog.getPreparationItems();
		for(String item : tempsymptomList) {
			if(!tempArray.contains(item)) {
				symptomList.add(item);
			}
		}
		
		// Joins the terms with ||, the same separator buildItems splits on. A result equal to 无
		// counts as no symptoms.
		String item = MiscUtils.joinWith(symptomList.toArray(), "||");
		if (!TextUtils.isEmpty(item)) {
			if (!item.equals("无")) {
				record.symptoms = item;
				record.hasSymptoms = true;
			} else {
				record.symptoms = "";
				record.hasSymptoms = false;
			}

		} else {
			record.symptoms = "";
			record.hasSymptoms = false;
		}

		if (existingEvents.containsKey(PeriodType.PERIOD_SYM)) {
			if (item != existingEvents.get(PeriodType.PERIOD_SYM).getData()) {

				waitSave.put(PeriodType.PERIOD_SYM.getId(), item);
			}
		} else {
			if (!TextUtils.isEmpty(item)) {

				waitSave.put(PeriodType.PERIOD_SYM.getId(), item);
			}
		}

		// Writes all collected values for this day in one call.
		EventRecordWriter.saveEvents(waitSave, dateInfo);

		// Sync runs on its own thread so the save path does not wait for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SyncManager.getInstance().startSync(true, false);
			}
		}).start();
		Intent intent = new Intent();

		recordData.dayRecord = record;
		// Mirrors the written values into the returned day's record map, narrowing each type id to
		// int.
		for (Long id : waitSave.keySet()) {
			recordData.getRecordData().put(id.intValue(), waitSave.get(id));
		}
		// Uses the scores from the last onDataChanged or from buildItems. This code only sets the
		// flag and never clears it.
		if (physiologyScore + inspectionScore + psychologyScore > 0) {
			recordData.hasRecord = true;
		}

		intent.putExtra("resultdata", recordData);
		// Returns the day under "resultdata" with a result code taken from CertificationConfig.
		setResult(CertificationConfig.certificationRequestCode, intent);
		finish();
	}
}
