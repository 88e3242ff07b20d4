/*
 * Builds the Android rows of a calendar day's record editor from a map of record ids to stored
 * strings, one vertical LinearLayout per section: period, ovulation monitoring, pregnancy extras,
 * sleep and habits, symptoms, plus an entrance to pregnancy mode. Callers set the context,
 * selected day, records map, callback and pregnant mode first; createPeriodView,
 * createOvulationView and createSymptomView read the records field, while the other builders take
 * the map as an argument. Each row is an EventItem whose root click either toggles its check state
 * or shows a CustomViewDialog. On confirm or clear, the row's tip is updated and the new value
 * goes to callback.onRecordChanged(id, value), often as JSON holding a "sym_data" or "leu_data"
 * array of value/flag objects. The fields currentRecord, hasValue and the wheel pickers are
 * scratch state that every builder on one instance overwrites.
 */
package com.obnolio.ubaby.utils.album;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.PageTracker.TrackEvent;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.calendar.AddeventActivity.RecordChangeListener;
import com.obnolio.ubaby.activity.calendar.RemarkActivity;
import com.obnolio.ubaby.activity.calendar.event.AddTestPaper;
import com.obnolio.ubaby.activity.calendar.event.SterilityStrip;
import com.obnolio.ubaby.activity.more.PredictPeriodActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.model.event.EventItem;
import com.obnolio.ubaby.model.event.EventItem.CheckBoxListener;
import com.obnolio.ubaby.model.event.RecordItem;
import com.obnolio.ubaby.model.event.SymEvent;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no rows of its own; each create method builds new views and dialogs and returns them, so
 * the caller owns the result and decides where it is attached.
 */
public class CalendarEventViews {
	/**
	 * Static, so one value is shared by every instance in the process; resetState is the only
	 * method here that writes it, setting it back to 1.
	 */
	public static int sStage = 1;
	/**
	 * Receives (record id, new value) for every change made in a row or dialog; every call site
	 * checks it for null first, so with no listener the tips still change but nothing is reported.
	 */
	protected RecordChangeListener callback;
	private Context context;
	/**
	 * Scratch slot: each row builder assigns a new RecordItem here just before it creates the
	 * EventItem, so after any build it refers only to the last row made.
	 */
	private RecordItem currentRecord;
	private DateCalendar selectedDay;
	/**
	 * Keyed by PeriodType ids; values are raw stored strings such as "0"/"1" flags, numbers, free
	 * text or JSON. If it is unset when a builder that reads it runs, the resulting exception is
	 * caught inside that builder, which then returns its layout with no rows.
	 */
	private Map<Long, String> records;
	/**
	 * Scratch check flag, set just before a checkbox row is built; createSymptomView passes it on
	 * unchanged, so its rows start with whatever value the previous builder on this instance left
	 * here (false on a new instance).
	 */
	private boolean hasValue;
	/**
	 * Tested only against 1, which selects the pregnancy lists, pregnancy tracking keys and the
	 * extra symptom boxes; -1 and every other value take the preparing-to-conceive branch.
	 */
	private int pregnantMode = -1;

	// 痛经程度
	private int dysmenorrheaLevel = 3;
	/**
	 * Indexed by dysmenorrheaLevel: 0, 1 and 2 are the three levels shown as the tip, and index 3
	 * is the empty string used when no level is chosen or the dialog is cleared.
	 */
	private String[] dysmenorrheaLevels = { "轻度", "中度", "重度", "" };

	/**
	 * Index-aligned with leucorrheaCbs in createLeucorrheaView (cb01, cb11 ... cb26); entry i is
	 * written as the "value" for box i, so both lists must keep the same order and the same ten
	 * entries.
	 */
	private String[] leucorrheaTypes = { "白带异味", "白带发白", "白带发黄", "白带血色", "白带拉丝", "白带粘稠", "白带量多", "白带渣状", "白带块状", "白带泡沫" };

	/**
	 * Held as fields because the dialog listeners read them when the button is pressed; building
	 * the same kind of view again on this instance replaces the field, and the listeners then read
	 * the newest wheels.
	 */
	private RollingWheelView bbtIntPicker, bbtFracPicker, weightIntPicker, weightFracPicker, fetalMovementPicker, fetalFhrPicker;
	/**
	 * Label of the last sleep range confirmed in the sleep dialog; empty when no range was
	 * checked.
	 */
	private String sleepTime = "";
	/**
	 * Each is replaced by a freshly inflated popup every time its fetal builder runs.
	 */
	private View movementPopView, fhrPopView;

	/**
	 * Falls back to the context held by ApplicationManager; all rows, wheel adapters and dialogs
	 * this instance builds are created with it.
	 */
	public CalendarEventViews() {
		context = ApplicationManager.getContext();
	}

	/**
	 * Use this form when the views should be built with a specific context, such as the hosting
	 * screen.
	 */
	public CalendarEventViews(Context context) {
		this.context = context;
	}

	/**
	 * Needed by createOvulationView: it is passed to both test-paper screens and supplies the day
	 * start that turns a stored test-paper key into a clock time.
	 */
	public void setSelectedDay(DateCalendar calendar) {
		selectedDay = calendar;
	}

	/**
	 * The map reference itself is kept, so later changes to it are seen by the remark click, which
	 * reads it at click time.
	 */
	public void setRecords(Map<Long, String> records) {
		this.records = records;
	}

	public void setCallback(RecordChangeListener listener) {
		this.callback = listener;
	}

	/**
	 * Must be set before the builders run; the symptom lists and the box visibility are chosen at
	 * build time, while the tracking keys are chosen at each click.
	 */
	public void setPregnantMode(int pregnantMode) {
		this.pregnantMode = pregnantMode;
	}

	/**
	 * 经期
	 */
	public LinearLayout createPeriodView(int type) {
		// Any exception while building is printed and swallowed, so the caller always gets a
		// layout, holding none of the three rows in that case; type 1 blocks toggling of a
		// disabled start or end item.
		LinearLayout parent = new LinearLayout(context);
		parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		parent.setOrientation(LinearLayout.VERTICAL);

		try {
			// 月经初起
			hasValue = (records.get(PeriodData.PeriodType.PERIOD_ST.getId()) != null && !records.get(PeriodData.PeriodType.PERIOD_ST.getId()).equals("0"));
			// A flag counts as set only when a stored value exists and is not "0"; for example "1"
			// starts the row checked, while "0" or an absent key starts it unchecked.
			currentRecord = new RecordItem(PeriodData.PeriodType.PERIOD_ST, hasValue, R.drawable.feedback_like);
			// In this file the mode argument 2 is given to rows toggled through doChecked, and 1
			// to rows that show a tip and open a dialog or another screen.
			final EventItem periodStartItem = new EventItem(context, currentRecord, 2);
			final View periodStartView = periodStartItem.getView(context);
			// 月经结束
			hasValue = (records.get(PeriodData.PeriodType.PERIOD_END.getId()) != null && !records.get(PeriodData.PeriodType.PERIOD_END.getId()).equals("0"));
			currentRecord = new RecordItem(PeriodData.PeriodType.PERIOD_END, hasValue, R.drawable.feedback_like);
			final EventItem periodEndItem = new EventItem(context, currentRecord, 2);
			final View periodEndView = periodEndItem.getView(context);
			// 痛经
			currentRecord = new RecordItem(PeriodData.PeriodType.PERIOD_DYS, false, R.drawable.feedback_like);
			// The dysmenorrhea row always starts unflagged; its tip is filled below from the text
			// stored under PERIOD_SYM, not from a PERIOD_DYS value.
			final EventItem dysmenorrheaItem = new EventItem(context, currentRecord, 1);
			final View dysmenorrheaView = dysmenorrheaItem.getView(context);
			// 月经初起onClick
			periodStartItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The check listener is installed on every click, just before doChecked; it
					// tracks the event and reports "1" or "0" under PERIOD_ST according to the new
					// state.
					periodStartItem.setCheckBoxCallBack(new CheckBoxListener() {

						@Override
						public void onCheckChanged(String title, Boolean isChecked) {
							PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_PERIODBEGIN.toKey() });
							if (callback != null) {
								callback.onRecordChanged(PeriodData.PeriodType.PERIOD_ST.getId(), isChecked ? "1" : "0");
							}
						}
					});
					// Both branches call doChecked; the only skipped case is a disabled item when
					// type is 1. For example, a disabled item with type 2 still toggles, while
					// with type 1 the click does nothing.
					if (periodStartItem.isEnable()) {
						periodStartItem.doChecked(periodStartView);
					} else if (type != 1) {
						periodStartItem.doChecked(periodStartView);
					}
				}
			});
			periodEndItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					periodEndItem.setCheckBoxCallBack(new CheckBoxListener() {

						@Override
						public void onCheckChanged(String title, Boolean isChecked) {
							// Same pattern as the start row, reported under PERIOD_END with its
							// own tracking key.
							PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_PERIODEND.toKey() });
							if (callback != null) {
								callback.onRecordChanged(PeriodData.PeriodType.PERIOD_END.getId(), isChecked ? "1" : "0");
							}
						}
					});
					// Same rule as the start row: only a disabled item with type 1 ignores the
					// click.
					if (periodEndItem.isEnable()) {
						periodEndItem.doChecked(periodEndView);
					} else if (type != 1) {
						periodEndItem.doChecked(periodEndView);
					}
				}
			});
			// Reuses the three-choice sleep layout as the dysmenorrhea level picker; the choice
			// labels come from the layout unchanged, since only createSleepView rewrites them.
			final View sleepLayout = MiscUtils.inflateView(R.layout.calendar_event_sleep);
			final com.obnolio.controller.dialog.CustomViewDialog dysmenorrheaDialog = new CustomViewDialog(context, sleepLayout,
					MiscUtils.getStringResource(R.string.other_button_ok), MiscUtils.getStringResource(R.string.other_button_clear), "痛经", false);

			final CheckedTextView type1 = (CheckedTextView) sleepLayout.findViewById(R.id.sleepType1);
			final CheckedTextView type2 = (CheckedTextView) sleepLayout.findViewById(R.id.sleepType2);
			final CheckedTextView type3 = (CheckedTextView) sleepLayout.findViewById(R.id.sleepType3);
			// 初始化痛经状态
			String recoder = records.get(PeriodData.PeriodType.PERIOD_SYM.getId());
			// The stored PERIOD_SYM text is searched by substring, and the first match in light,
			// medium, heavy order wins; if it contains the word for dysmenorrhea but no level
			// phrase, no box is checked and setTip gets null.
			if (recoder != null && recoder.contains("痛经")) {
				String value = null;
				if (recoder.contains("痛经轻度")) {
					type1.setChecked(true);
					value = MiscUtils.getStringResource(R.string.addevent_downlist_light);
				} else if (recoder.contains("痛经中度")) {
					type2.setChecked(true);
					value = MiscUtils.getStringResource(R.string.addevent_downlist_normal);
				} else if (recoder.contains("痛经重度")) {
					type3.setChecked(true);
					value = MiscUtils.getStringResource(R.string.addevent_downlist_heavy);
				}
				dysmenorrheaItem.setTip(dysmenorrheaView, value);
			}
			// 痛经
			dysmenorrheaItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_DYSMENORRHEA.toKey() });
					dysmenorrheaDialog.show();
				}
			});
			// Takes the first checked box in order; for example only type2 checked gives flag
			// "痛经中度", level 1 and tip "中度". With none checked the level is 3, the tip becomes
			// empty and "" is sent under PERIOD_DYS.
			dysmenorrheaDialog.setPositiveListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 0轻度，1中度，2重度
					String flag = "";
					if (type1.isChecked()) {
						flag = "痛经轻度";
						dysmenorrheaLevel = 0;
					} else if (type2.isChecked()) {
						flag = "痛经中度";
						dysmenorrheaLevel = 1;
					} else if (type3.isChecked()) {
						flag = "痛经重度";
						dysmenorrheaLevel = 2;
					} else {
						dysmenorrheaLevel = 3;
					}
					dysmenorrheaItem.setTip(dysmenorrheaView, dysmenorrheaLevels[dysmenorrheaLevel]);
					// 保存痛经信息
					if (callback != null) {
						callback.onRecordChanged(PeriodData.PeriodType.PERIOD_DYS.getId(), flag);
					}
				}
			});
			// Clearing unchecks all three levels and sends under PERIOD_SYM a sym_data array of
			// the three level phrases, each with flag false; a JSON error skips the callback
			// because the exception is swallowed.
			dysmenorrheaDialog.setNegativeListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dysmenorrheaLevel = 3;
					dysmenorrheaItem.setTip(dysmenorrheaView, dysmenorrheaLevels[dysmenorrheaLevel]);
					JSONObject obj = new JSONObject();
					JSONArray arry = new JSONArray();
					try {
						type1.setChecked(false);
						type2.setChecked(false);
						type3.setChecked(false);
						JSONObject object1 = new JSONObject();
						object1.put("value", "痛经轻度");
						object1.put("flag", false);
						JSONObject object2 = new JSONObject();
						object2.put("value", "痛经中度");
						object2.put("flag", false);
						JSONObject object3 = new JSONObject();
						object3.put("value", "痛经重度");
						object3.put("flag", false);
						arry.put(object1);
						arry.put(object2);
						arry.put(object3);
						obj.put("sym_data", arry);
						// 保存痛经信息
						if (callback != null) {
							callback.onRecordChanged(PeriodData.PeriodType.PERIOD_SYM.getId(), obj.toString());
						}
					} catch (Exception ex) {

					}

				}
			});
			// Radio-like but optional: the box toggles itself, then the other two are unchecked,
			// so clicking the checked one leaves no level selected; type2 and type3 below follow
			// the same rule.
			type1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					type1.toggle();
					if (type2.isChecked()) {
						type2.setChecked(false);
					}
					if (type3.isChecked()) {
						type3.setChecked(false);
					}
				}
			});
			type2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					type2.toggle();
					if (type1.isChecked()) {
						type1.setChecked(false);
					}
					if (type3.isChecked()) {
						type3.setChecked(false);
					}
				}
			});
			type3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					type3.toggle();
					if (type1.isChecked()) {
						type1.setChecked(false);
					}
					if (type2.isChecked()) {
						type2.setChecked(false);
					}
				}
			});
			// Rows appear as start, end, dysmenorrhea; if building failed before this point none
			// of them is added.
			parent.addView(periodStartView);
			parent.addView(periodEndView);
			parent.addView(dysmenorrheaView);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return parent;
	}

	/**
	 * 监测
	 */
	public LinearLayout createOvulationView() {
		// Builds the monitoring rows: ovulation test, sex, folic acid, body temperature and
		// leucorrhea. Reads the records field, and errors are printed and leave the layout empty.
		LinearLayout parent = new LinearLayout(context);
		parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		parent.setOrientation(LinearLayout.VERTICAL);

		try {
			// 排卵试纸测试
			currentRecord = new RecordItem(PeriodData.PeriodType.OVULATION_TEST, MiscUtils.getStringResource(R.string.addevent_other_54), false, R.drawable.feedback_like);
			// The test row's tip is set below from the newest stored test-paper entry, and its
			// click opens one of two test-paper screens.
			EventItem testItem = new EventItem(context, currentRecord, 1);
			final View testLayout = testItem.getView(context);

			// 性事
			final View qingshiView = createSexView(records);

			// 叶酸
			String tmp = records.get(PeriodData.PeriodType.PERIOD_SYM.getId());
			// Folic acid counts as checked when the PERIOD_SYM text contains "叶酸" anywhere in it.
			if (tmp != null && tmp.contains("叶酸")) {
				hasValue = true;
			} else {
				hasValue = false;
			}
			currentRecord = new RecordItem(PeriodData.PeriodType.PERIOD_SYM, MiscUtils.getStringResource(R.string.addevent_syms_24), hasValue, R.drawable.feedback_like);
			EventItem symItem = new EventItem(context, currentRecord, 2);
			final View symView = symItem.getView(context);

			// 体温
			currentRecord = new RecordItem(PeriodData.PeriodType.PERIOD_BBT, "体温", false, R.drawable.feedback_like);
			EventItem bbtItem = new EventItem(context, currentRecord, 1);
			final View bbtView = bbtItem.getView(context);

			// 白带
			final View leucorrheaView = createLeucorrheaView(records);

			// 排卵试纸测试
			final EventItem testItem2 = testItem;
			long updateTime = 0L;
			String daily_type = "";

			// Stored as a JSON object whose keys are numeric strings and whose values are JSON
			// strings carrying a "type"; the entry with the largest key above 0 is chosen. It is
			// never reassigned, so the click listener below can capture it.
			String testPaperJson = records.get(PeriodData.PeriodType.OVULATION_TEST.getId());
			if (!TextUtils.isEmpty(testPaperJson)) {
				try {
					JSONObject testObj = new JSONObject(testPaperJson);
					Iterator<String> iterator = testObj.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						String dkey = testObj.getString(key);
						if (!TextUtils.isEmpty(dkey)) {
							JSONObject data = new JSONObject(dkey);
							if (data != null && data.has("type")) {
								String json = data.getString("type");
								// A key that fails to parse counts as 0 and can never win; with
								// equal keys the first one seen stays. For example keys "3600"
								// (type "4") and "7200" (type "2") leave updateTime 7200 and
								// daily_type "2".
								if (updateTime < MiscUtils.parseLongOr(key, 0L)) {
									updateTime = MiscUtils.parseLongOr(key, 0L);
									daily_type = json;
								}
							}
						}
					}
					String back = "";
					// Types "1" to "5" map to the five result words; any other type leaves the
					// word empty, so the tip ends with a bare comma after the time.
					if (updateTime > 0) {
						if ("2".equals(daily_type)) {
							back = "阴性";
						} else if ("3".equals(daily_type)) {
							back = "弱阳";
						} else if ("4".equals(daily_type)) {
							back = "阳性";
						} else if ("5".equals(daily_type)) {
							back = "强阳";
						} else if ("1".equals(daily_type)) {
							back = "无效";
						}
						// The key is added to the day start and multiplied by 1000, so both are
						// taken as seconds; with a key of 7200 the time shown is two hours after
						// the day start, formatted as HH:mm.
						testItem2.setTip(testLayout, MiscUtils.formatDateWith((updateTime + selectedDay.getDayStartTime()) * 1000, "HH:mm") + "," + back);
					}

				} catch (Exception e2) {

				}
			} else {
				// Without stored data the tip is set explicitly to empty; a parse failure above
				// instead leaves the tip as EventItem built it.
				testItem2.setTip(testLayout, "");
			}
			// 排卵试纸测试
			testItem2.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_PLTEST.toKey() });
					// Existing data opens SterilityStrip with request code 17; no data opens
					// AddTestPaper with request code 24 and source "addevent". Both receive the
					// selected day and the stored JSON, and the code tells the two results apart.
					if (!TextUtils.isEmpty(testPaperJson)) {
						Intent intent = new Intent(context, SterilityStrip.class);
						intent.putExtra("calendar_selected_day", selectedDay);
						intent.putExtra("testpaper_old_data", testPaperJson);
						MiscUtils.startActivityForResultSafe(intent, 17);
					} else {
						Intent intent = new Intent(context, AddTestPaper.class);
						intent.putExtra("calendar_selected_day", selectedDay);
						intent.putExtra("testpaper_old_data", testPaperJson);
						intent.putExtra("editor_testpaper_source", "addevent");
						MiscUtils.startActivityForResultSafe(intent, 24);
					}
				}
			});
			symItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_FOLICACID.toKey() });
					// Sends a sym_data array holding only the "叶酸" entry, whose flag follows the
					// new check state.
					symItem.setCheckBoxCallBack(new CheckBoxListener() {

						@Override
						public void onCheckChanged(String title, Boolean isChecked) {
							if (callback != null) {
								JSONObject obj = new JSONObject();
								JSONArray arry = new JSONArray();
								try {
									JSONObject object1 = new JSONObject();
									object1.put("value", "叶酸");
									object1.put("flag", isChecked);
									arry.put(object1);
									obj.put("sym_data", arry);
								} catch (Exception ex) {

								}
								callback.onRecordChanged(PeriodData.PeriodType.PERIOD_SYM.getId(), obj.toString());
							}
						}
					});
					symItem.doChecked(symView);
				}
			});
			// The dialog's Clear button sends an empty temperature, and OK sends the value read
			// from the two wheels.
			final View bbtDialogView = MiscUtils.inflateView(R.layout.calendar_event_bbt);
			final CustomViewDialog bbtDialog = new CustomViewDialog(context, bbtDialogView, MiscUtils.getStringResource(R.string.other_button_ok),
					MiscUtils.getStringResource(R.string.other_button_clear), "体温", false);
			bbtItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_TEMPERATUREPREPARE.toKey() });
					bbtDialog.show();
				}
			});
			// 基础体温
			int lowestTemp = 34;
			int highestTemp = 41;
			// Integer wheel spans 34 to 41, so item index = degrees - 34; the fraction wheel spans
			// 0 to 99 hundredths shown as two digits. Both wrap around.
			bbtIntPicker = (RollingWheelView) bbtDialogView.findViewById(R.id.bbtPicker1);
			bbtIntPicker.setCyclic(true);
			bbtFracPicker = (RollingWheelView) bbtDialogView.findViewById(R.id.bbtPicker2);
			bbtFracPicker.setCyclic(true);
			bbtIntPicker.setViewAdapter(new NumericWheelAdapter(context, lowestTemp, highestTemp));
			bbtFracPicker.setViewAdapter(new NumericWheelAdapter(context, 0, 99, "%02d"));
			// 初始化基础体温
			float bbt = (float) MiscUtils.parseDoubleOr(records.get(PeriodData.PeriodType.PERIOD_BBT.getId()), 0);
			// Initial wheel position: a stored value above 41 selects 41.99 with no tip; a
			// positive value at or below 41 is shown raw as the tip; no value starts the wheels at
			// 36.5.
			if (bbt > (float) highestTemp) {
				// Evaluates to 41 - 34 = 7, the index of the top integer item.
				bbtIntPicker.setCurrentItem((int) ((float) highestTemp / 1.0f) - (int) ((float) lowestTemp / 1.0f));
				bbtFracPicker.setCurrentItem(99);
			} else {
				if (bbt > 0) {
					bbtItem.setTip(bbtView, "" + bbt);
				} else {
					bbt = (float) 36.5;
				}
				// Example: 36.75 gives integer index 36 - 34 = 2 and fraction item (int)(3675 %
				// 100) = 75.
				bbtIntPicker.setCurrentItem((int) (bbt / 1.0f) - lowestTemp);
				bbtFracPicker.setCurrentItem((int) ((float) (bbt * 100) % 100));
			}
			bbtDialog.setPositiveListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The literal 34 must match lowestTemp. Example: index 2 and fraction 5 give
					// 36.05, shown as "36.05℃" and sent as "36.05"; the result is at least 34, so
					// the positive check holds for every wheel position.
					float curTempr = bbtIntPicker.getCurrentItem() + 34 + ((float) (bbtFracPicker.getCurrentItem()) / 100);
					if (curTempr > 0) {
						String strTemp = new DecimalFormat("00.00").format(curTempr) + "℃";
						bbtItem.setTip(bbtView, strTemp);
						if (callback != null) {
							callback.onRecordChanged(PeriodData.PeriodType.PERIOD_BBT.getId(), curTempr + "");
						}
					}

				}
			});
			// Clearing empties the tip and sends an empty string as the temperature value.
			bbtDialog.setNegativeListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					bbtItem.setTip(bbtView, "");
					if (callback != null) {
						callback.onRecordChanged(PeriodData.PeriodType.PERIOD_BBT.getId(), "");
					}
				}
			});

			// Row order in the section: test, sex, folic acid, temperature, leucorrhea.
			parent.addView(testLayout);
			parent.addView(qingshiView);
			parent.addView(symView);
			parent.addView(bbtView);
			parent.addView(leucorrheaView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parent;
	}

	/**
	 * 创建其他信息
	 */
	public LinearLayout createEventLayout(Map<Long, String> records, RelativeLayout setPuase) {
		// Builds the pregnancy extra rows from the given map rather than the records field; if any
		// helper throws or returns null, the caught exception stops the remaining rows from being
		// added.
		LinearLayout parent = new LinearLayout(context);
		parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		parent.setOrientation(LinearLayout.VERTICAL);

		try {
			// 体重
			View vWeight = createWeightView(records);
			// 胎动
			View vFetalMovement = createFetalMovementView(records);
			// 胎心率
			View vFetalFhr = createFetalFhrView(records);
			// 性事
			View vSex = createSexView(records);
			// 白带
			View upLeucorrheaView = createLeucorrheaView(records);
			// Order is weight, fetal movement, fetal heart rate, sex, leucorrhea.
			parent.addView(vWeight);
			parent.addView(vFetalMovement);
			parent.addView(vFetalFhr);
			parent.addView(vSex);
			parent.addView(upLeucorrheaView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parent;
	}

	/**
	 * 其他方式：睡眠、排便、运动
	 */
	public LinearLayout createSleepView(Map<Long, String> records, final int type) {
		// type 1 selects the pregnancy tracking keys; any other type adds the weight row at the
		// end. The rows are sleep, defecation, exercise and optionally weight.
		LinearLayout parent = new LinearLayout(context);
		parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		parent.setOrientation(LinearLayout.VERTICAL);
		try {
			// 睡眠时间
			currentRecord = new RecordItem(PeriodData.PeriodType.PERIOD_SLEEP_TIME, MiscUtils.getStringResource(R.string.addevent_other_61), false, R.drawable.feedback_like);
			// The sleep row shows the chosen time range as its tip and opens a three-choice
			// dialog.
			EventItem sleepItem = new EventItem(context, currentRecord, 1);
			final View sleepView = sleepItem.getView(context);

			// 排便
			String tmp = records.get(PeriodData.PeriodType.PERIOD_SYM.getId());
			// Defecation and exercise both read the one PERIOD_SYM string, checked when it
			// contains "排便正常" or "运动普通" respectively.
			if (tmp != null && tmp.contains("排便正常")) {
				hasValue = true;
			} else {
				hasValue = false;
			}
			currentRecord = new RecordItem(PeriodData.PeriodType.PERIOD_DEF, "排便", hasValue, R.drawable.feedback_like);
			EventItem defItem = new EventItem(context, currentRecord, 2);
			final View defView = defItem.getView(context);

			// 运动
			if (tmp != null && tmp.contains("运动普通")) {
				hasValue = true;
			} else {
				hasValue = false;
			}
			currentRecord = new RecordItem(PeriodData.PeriodType.PERIOD_MOVEMENT, "运动", hasValue, R.drawable.feedback_like);
			EventItem moveItem = new EventItem(context, currentRecord, 2);
			final View moveView = moveItem.getView(context);

			// 睡眠时间
			final View sleepVie = MiscUtils.inflateView(R.layout.calendar_event_sleep);
			// The dialog reuses the three-choice sleep layout, with the labels rewritten below to
			// the three bedtime ranges.
			final CustomViewDialog sleepDialog = new CustomViewDialog(context, sleepVie, MiscUtils.getStringResource(R.string.other_button_ok),
					MiscUtils.getStringResource(R.string.other_button_clear), MiscUtils.getStringResource(R.string.addevent_other_61), false);

			final CheckedTextView type1 = (CheckedTextView) sleepVie.findViewById(R.id.sleepType1);
			final CheckedTextView type2 = (CheckedTextView) sleepVie.findViewById(R.id.sleepType2);
			final CheckedTextView type3 = (CheckedTextView) sleepVie.findViewById(R.id.sleepType3);
			type1.setText("23点前");
			type2.setText("23点--0点");
			type3.setText("00点后");

			// The stored sleep value is parsed as JSON with a "start_time" code "1", "2" or "3"; a
			// non-JSON value throws out of the try, and the method then returns a layout with no
			// rows.
			String sleep = records.get(PeriodData.PeriodType.PERIOD_SLEEP_TIME.getId());
			String tip = "";
			if (!TextUtils.isEmpty(sleep)) {
				// 睡眠信息
				JSONObject object = new JSONObject(sleep);
				if (object.has("start_time")) {
					tip = object.getString("start_time");
					if ("1".equals(tip)) {
						tip = "23点前";
						type1.setChecked(true);
					} else if ("2".equals(tip)) {
						tip = "23点--0点";
						type2.setChecked(true);
					} else if ("3".equals(tip)) {
						tip = "0点后";
						type3.setChecked(true);
					}
				}
			}
			// A present value with an unknown code shows that code as the tip, for example "4"; a
			// value without "start_time" shows an empty tip. With nothing stored all three choices
			// are unchecked.
			if (sleep != null && sleep.length() > 0) {
				sleepItem.setTip(sleepView, tip);
			} else {
				type1.setChecked(false);
				type2.setChecked(false);
				type3.setChecked(false);
			}

			// 点击睡眠弹出
			sleepItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {

				// Tracking only; the key depends on type, 1 for pregnancy and anything else for
				// preparing.
				@Override
				public void onClick(View v) {
					// 1.怀孕2.准备
					if (type == 1) {
						PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_SLEEPPREGNANT.toKey() });
					} else {
						PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_SLEEPPREPARE.toKey() });
					}
					sleepDialog.show();
				}
			});
			// 睡眠点击ok
			sleepDialog.setPositiveListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String time = "";
					String start_time = "";
					if (type1.isChecked()) {
						time = "23点前";
						start_time = "1";
					} else if (type2.isChecked()) {
						time = "23点--0点";
						start_time = "2";
					} else if (type3.isChecked()) {
						time = "0点后";
						start_time = "3";
					}
					sleepTime = time;
					sleepItem.setTip(sleepView, sleepTime);
					// 保存睡眠信息
					if (callback != null) {
						callback.onRecordChanged(PeriodData.PeriodType.PERIOD_SLEEP_TIME.getId(), start_time);
					}
				}
			});
			// Clearing unchecks all choices, empties the tip and sends "" as the sleep value.
			sleepDialog.setNegativeListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					type1.setChecked(false);
					type2.setChecked(false);
					type3.setChecked(false);
					sleepItem.setTip(sleepView, "");
					if (callback != null) {
						callback.onRecordChanged(PeriodData.PeriodType.PERIOD_SLEEP_TIME.getId(), "");
					}
				}
			});
			// Same optional radio behavior as the dysmenorrhea levels: toggle self, uncheck the
			// other two.
			type1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					type1.toggle();
					if (type2.isChecked()) {
						type2.setChecked(false);
					}
					if (type3.isChecked()) {
						type3.setChecked(false);
					}
				}
			});
			type2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					type2.toggle();
					if (type1.isChecked()) {
						type1.setChecked(false);
					}
					if (type3.isChecked()) {
						type3.setChecked(false);
					}
				}
			});
			type3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					type3.toggle();
					if (type1.isChecked()) {
						type1.setChecked(false);
					}
					if (type2.isChecked()) {
						type2.setChecked(false);
					}
				}
			});
			// 排便点击
			defItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (type == 1) {
						PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_DEFECATEPREGNANT.toKey() });
					} else {
						PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_DEFECATEPREPARE.toKey() });
					}
					// Sends a one-entry sym_data array for "排便正常" with the new state; the check
					// listener is installed on each click before doChecked.
					defItem.setCheckBoxCallBack(new CheckBoxListener() {

						@Override
						public void onCheckChanged(String title, Boolean isChecked) {
							if (callback != null) {
								JSONObject obj = new JSONObject();
								JSONArray arry = new JSONArray();
								try {
									JSONObject object1 = new JSONObject();
									object1.put("value", "排便正常");
									object1.put("flag", isChecked);
									arry.put(object1);
									obj.put("sym_data", arry);
								} catch (Exception ex) {

								}
								if (callback != null) {
									callback.onRecordChanged(PeriodData.PeriodType.PERIOD_SYM.getId(), obj.toString());
								}
							}
						}
					});
					defItem.doChecked(defView);
				}
			});
			// 运动点击
			moveItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlike the other rows, exercise tracking fires inside the check listener, so
					// it is recorded when the state changes rather than on the click itself.
					moveItem.setCheckBoxCallBack(new CheckBoxListener() {

						@Override
						public void onCheckChanged(String title, Boolean isChecked) {
							if (type == 1) {
								PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_SPORTPREGNANT.toKey() });
							} else {
								PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_SPORTPREPARE.toKey() });
							}
							if (callback != null) {
								JSONObject obj = new JSONObject();
								JSONArray arry = new JSONArray();
								try {
									JSONObject object1 = new JSONObject();
									object1.put("value", "运动普通");
									object1.put("flag", isChecked);
									arry.put(object1);
									obj.put("sym_data", arry);
								} catch (Exception ex) {

								}
								if (callback != null) {
									callback.onRecordChanged(PeriodData.PeriodType.PERIOD_SYM.getId(), obj.toString());
								}
							}

						}
					});
					moveItem.doChecked(moveView);
				}
			});
			parent.addView(sleepView);
			parent.addView(defView);
			parent.addView(moveView);
			// The weight row is built from the same map and appended only outside pregnancy mode.
			if (type != 1) {
				View vWeight = createWeightView(records);
				parent.addView(vWeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parent;
	}

	/**
	 * 症状
	 */
	public LinearLayout createSymptomView() {
		// Builds the symptom, taboo and remark rows from the records field; the symptom list and
		// the number of usable boxes depend on pregnantMode at build time.
		LinearLayout parent = new LinearLayout(context);
		parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		parent.setOrientation(LinearLayout.VERTICAL);
		try {
			// 症状
			currentRecord = new RecordItem(PeriodData.PeriodType.PERIOD_SYM, MiscUtils.getStringResource(R.string.addevent_other_26), hasValue, R.drawable.feedback_like);
			// Both the symptom and taboo rows use the same PERIOD_SYM record type; each tip is
			// rebuilt from the stored symptom map below.
			EventItem syptomItem = new EventItem(context, currentRecord, 1);
			final View symptomsView = syptomItem.getView(context);
			// 禁忌
			currentRecord = new RecordItem(PeriodData.PeriodType.PERIOD_SYM, MiscUtils.getStringResource(R.string.addevent_other_60), hasValue, R.drawable.feedback_like);
			EventItem forbidItem = new EventItem(context, currentRecord, 1);
			final View forbidView = forbidItem.getView(context);
			// 备注
			currentRecord = new RecordItem(PeriodData.PeriodType.PERIOD_INFO, MiscUtils.getStringResource(R.string.addevent_other_59), false, R.drawable.feedback_like);
			EventItem remarkItem = new EventItem(context, currentRecord, 1);
			final View remarkView = remarkItem.getView(context);
			// Remarks longer than 15 characters are cut: a 20-character note shows its first 15
			// characters followed by the ellipsis string.
			String tmp = records.get(PeriodData.PeriodType.PERIOD_INFO.getId());
			if (!TextUtils.isEmpty(tmp)) {
				if (tmp.length() > 15) {
					tmp = tmp.substring(0, 15) + MiscUtils.getStringResource(R.string.ellipsis);
				}
				remarkItem.setTip(remarkView, tmp);
			}
			// Opens RemarkActivity with request code 8 and passes the remark stored in the records
			// field at click time as "oldremark".
			remarkItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (pregnantMode == 1) {
						PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_MEMOPREGNANT.toKey() });
					} else {
						PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_MEMOPREPARE.toKey() });
					}
					Intent i = new Intent(context, RemarkActivity.class);
					i.putExtra("oldremark", records.get(PeriodData.PeriodType.PERIOD_INFO.getId()));
					MiscUtils.startActivityForResultSafe(i, 8);
				}
			});
			// 症状
			HashMap<String, String> symRecord = new SymEvent(records.get(PeriodData.PeriodType.PERIOD_SYM.getId())).getSymRecords();
			// 准备
			ArrayList<String> syms = PeriodData.getTryingConceiveDiscomforts();
			// symRecord maps symptom names to stored values; a box is checked only when its name
			// maps to "1".
			final View syptomsPopView = MiscUtils.inflateView(R.layout.calendar_event_syms);
			final com.obnolio.controller.dialog.CustomViewDialog symsDialog = new CustomViewDialog(context, syptomsPopView, MiscUtils.getStringResource(R.string.other_button_ok),
					MiscUtils.getStringResource(R.string.other_button_clear), MiscUtils.getStringResource(R.string.addevent_other_26), false);

			final CheckedTextView cb01 = (CheckedTextView) syptomsPopView.findViewById(R.id.cb_01);
			final CheckedTextView cb02 = (CheckedTextView) syptomsPopView.findViewById(R.id.cb_02);
			final CheckedTextView cb03 = (CheckedTextView) syptomsPopView.findViewById(R.id.cb_03);
			final CheckedTextView cb04 = (CheckedTextView) syptomsPopView.findViewById(R.id.cb_04);
			final CheckedTextView cb05 = (CheckedTextView) syptomsPopView.findViewById(R.id.cb_05);
			final CheckedTextView cb06 = (CheckedTextView) syptomsPopView.findViewById(R.id.cb_06);
			final CheckedTextView cb07 = (CheckedTextView) syptomsPopView.findViewById(R.id.cb_07);
			final CheckedTextView cb08 = (CheckedTextView) syptomsPopView.findViewById(R.id.cb_08);
			final CheckedTextView cb09 = (CheckedTextView) syptomsPopView.findViewById(R.id.cb_09);
			final CheckedTextView cb10 = (CheckedTextView) syptomsPopView.findViewById(R.id.cb_10);
			final CheckedTextView cb11 = (CheckedTextView) syptomsPopView.findViewById(R.id.cb_11);
			final CheckedTextView cb12 = (CheckedTextView) syptomsPopView.findViewById(R.id.cb_12);
			// Only the first ten of the twelve boxes take part; cb11 and cb12 are merely hidden in
			// pregnancy mode.
			final CheckedTextView[] symsCbs = { cb01, cb02, cb03, cb04, cb05, cb06, cb07, cb08, cb09, cb10 };
			int symPickerNumber = symsCbs.length;
			// Pregnancy mode shows the fourth row and uses 10 boxes; otherwise that row is gone
			// and 9 are used. The chosen list needs at least that many entries, or the loop throws
			// and no rows are added.
			if (pregnantMode == 1) {
				syms.clear();
				syms = PeriodData.getPregnancyEarlyDiscomforts();
				syptomsPopView.findViewById(R.id.syms_ll_4).setVisibility(View.VISIBLE);
				cb11.setVisibility(View.INVISIBLE);
				cb12.setVisibility(View.INVISIBLE);
			} else {
				syptomsPopView.findViewById(R.id.syms_ll_4).setVisibility(View.GONE);
				symPickerNumber--;
			}
			syptomItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (pregnantMode == 1) {
						PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_SYMTOMPREGNANT.toKey() });
					} else {
						PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_SYMPTOMPREPARE.toKey() });
					}
					symsDialog.show();
				}
			});

			// 症状显示
			StringBuilder tip = new StringBuilder();
			// For each used box: attach a toggle, check it from symRecord, label it from the list,
			// and collect the checked names for the tip.
			for (int i = 0; i < symPickerNumber; i++) {
				final CheckedTextView box = symsCbs[i];
				symsCbs[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						box.toggle();
					}
				});
				boolean checked = MiscUtils.equalsSafe(symRecord.get(syms.get(i)), "1") ? true : false;
				symsCbs[i].setChecked(checked); // 有记录显示选中状态
				symsCbs[i].setText(syms.get(i));

				if (checked) { // 选中的显示至提示中
					tip.append(syms.get(i) + ",");
				}
			}
			// Removes the trailing comma left after the last name.
			if (tip.length() > 0) { // 删除最后面的,号
				tip.replace(tip.length() - 1, tip.length(), "");
			}
			// 字数超过12个字用省略号代替
			if (tip.length() > 12) {
				// A tip over 12 characters keeps its first 13 and gains the ellipsis: 15
				// characters become 13 plus ellipsis, while exactly 13 stays whole and still gets
				// the ellipsis.
				tip.delete(13, tip.length());
				tip.append(MiscUtils.getStringResource(R.string.ellipsis));
			}
			syptomItem.setTip(symptomsView, tip.toString());
			// Recomputes the same box count from pregnantMode (10 or 9) and sends each used box's
			// label with its flag; the tip here is joined with a full-width comma and trimmed like
			// the initial tip.
			symsDialog.setPositiveListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONObject obj = new JSONObject();
					JSONArray arry = new JSONArray();
					try {
						StringBuilder tip = new StringBuilder();
						int size = 0;
						size = symsCbs.length;
						if (pregnantMode != 1) {
							size--;
						}
						for (int i = 0; i < size; i++) {
							JSONObject object1 = new JSONObject();
							object1.put("value", symsCbs[i].getText().toString());
							if (symsCbs[i].isChecked()) {
								tip.append(symsCbs[i].getText().toString());
								tip.append("，");
								object1.put("flag", true);
							} else {
								object1.put("flag", false);
							}
							arry.put(object1);
						}
						// 设置标签的显示
						if (tip.length() > 0) {
							tip.replace(tip.length() - 1, tip.length(), "");
						}

						if (tip.length() > 12) {
							tip.delete(13, tip.length());
							tip.append(MiscUtils.getStringResource(R.string.ellipsis));
						}
						syptomItem.setTip(symptomsView, tip.toString());

						obj.put("sym_data", arry);
						if (callback != null) {
							callback.onRecordChanged(PeriodData.PeriodType.PERIOD_SYM.getId(), obj.toString());
						}
					} catch (Exception ex) {

					}
				}
			});
			// Clearing unchecks every used box, empties the tip and sends all labels with flag
			// false.
			symsDialog.setNegativeListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONObject obj = new JSONObject();
					JSONArray arry = new JSONArray();
					try {
						int size = 0;
						size = symsCbs.length;
						if (pregnantMode != 1) {
							size--;
						}
						for (int i = 0; i < size; i++) {
							symsCbs[i].setChecked(false);
							JSONObject object1 = new JSONObject();
							object1.put("value", symsCbs[i].getText().toString());
							object1.put("flag", false);
							arry.put(object1);
						}
						syptomItem.setTip(symptomsView, "");
						obj.put("sym_data", arry);
						if (callback != null) {
							callback.onRecordChanged(PeriodData.PeriodType.PERIOD_SYM.getId(), obj.toString());
						}
					} catch (Exception ex) {

					}
				}
			});
			// 禁忌
			HashMap<String, String> inithuaiRecord = new SymEvent(records.get(PeriodData.PeriodType.PERIOD_SYM.getId())).getSymRecords();
			// Taboo picker: four boxes labelled from getBreastDiscomforts, which must return at
			// least four entries; rows 3 and 4 are hidden and cb05/cb06 are invisible.
			ArrayList<String> huaiyunSyms = PeriodData.getBreastDiscomforts();
			final View hauiyunSypmtomsPopView = MiscUtils.inflateView(R.layout.calendar_event_syms);
			final com.obnolio.controller.dialog.CustomViewDialog huaiyuanSymsDialog = new CustomViewDialog(context, hauiyunSypmtomsPopView,
					MiscUtils.getStringResource(R.string.other_button_ok), MiscUtils.getStringResource(R.string.other_button_clear),
					MiscUtils.getStringResource(R.string.addevent_other_60), false);

			final CheckedTextView hcb01 = (CheckedTextView) hauiyunSypmtomsPopView.findViewById(R.id.cb_01);
			final CheckedTextView hcb02 = (CheckedTextView) hauiyunSypmtomsPopView.findViewById(R.id.cb_02);
			final CheckedTextView hcb03 = (CheckedTextView) hauiyunSypmtomsPopView.findViewById(R.id.cb_03);
			final CheckedTextView hcb04 = (CheckedTextView) hauiyunSypmtomsPopView.findViewById(R.id.cb_04);
			final CheckedTextView hcb05 = (CheckedTextView) hauiyunSypmtomsPopView.findViewById(R.id.cb_05);
			final CheckedTextView hcb06 = (CheckedTextView) hauiyunSypmtomsPopView.findViewById(R.id.cb_06);
			final CheckedTextView[] hnSymsCbs = { hcb01, hcb02, hcb03, hcb04 };
			hauiyunSypmtomsPopView.findViewById(R.id.syms_ll_3).setVisibility(View.GONE);
			hauiyunSypmtomsPopView.findViewById(R.id.syms_ll_4).setVisibility(View.GONE);
			hcb05.setVisibility(View.INVISIBLE);
			hcb06.setVisibility(View.INVISIBLE);
			forbidItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (pregnantMode == 1) {
						PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_TABOOPREGNANT.toKey() });
					} else {
						PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_TABOOPREPARE.toKey() });
					}
					huaiyuanSymsDialog.show();
				}
			});
			// 禁忌显示
			StringBuilder tip2 = new StringBuilder();
			// Labels are set before the check state here; a box starts checked only when the
			// stored map holds "1" for its name.
			for (int i = 0; i < hnSymsCbs.length; i++) {
				final CheckedTextView box = hnSymsCbs[i];
				hnSymsCbs[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						box.toggle();
					}
				});
				hnSymsCbs[i].setText(huaiyunSyms.get(i));
				boolean checked = MiscUtils.equalsSafe(inithuaiRecord.get(huaiyunSyms.get(i)), "1") ? true : false;
				hnSymsCbs[i].setChecked(checked); // 有记录显示选中状态
				if (checked) {
					tip2.append(huaiyunSyms.get(i));
					tip2.append("，");
				}
			}
			// The taboo tip only loses its last comma; unlike the symptom tip it is not shortened
			// to 12 characters.
			if (tip2.length() > 0) { // 删除最后面的,号
				tip2.replace(tip2.length() - 1, tip2.length(), "");
			}
			forbidItem.setTip(forbidView, tip2.toString());
			// Sends all four taboo labels with their flags under PERIOD_SYM and rebuilds the tip
			// from the checked ones, joined by commas.
			huaiyuanSymsDialog.setPositiveListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONObject obj = new JSONObject();
					JSONArray arry = new JSONArray();
					try {
						StringBuilder tip = new StringBuilder();
						for (int i = 0; i < hnSymsCbs.length; i++) {
							JSONObject object1 = new JSONObject();
							object1.put("value", hnSymsCbs[i].getText().toString());
							if (hnSymsCbs[i].isChecked()) {
								tip.append(hnSymsCbs[i].getText().toString() + ",");
								object1.put("flag", true);
							} else {
								object1.put("flag", false);
							}
							arry.put(object1);
						}
						// 设置标签的显示
						if (tip.length() > 0) {
							tip.replace(tip.length() - 1, tip.length(), "");
						}
						forbidItem.setTip(forbidView, tip.toString());
						obj.put("sym_data", arry);
						if (callback != null) {
							callback.onRecordChanged(PeriodData.PeriodType.PERIOD_SYM.getId(), obj.toString());
						}
					} catch (Exception e) {

					}
				}
			});

			// Clearing unchecks all four, empties the tip and sends every label with flag false.
			huaiyuanSymsDialog.setNegativeListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONObject obj = new JSONObject();
					JSONArray arry = new JSONArray();
					try {
						for (int i = 0; i < hnSymsCbs.length; i++) {
							hnSymsCbs[i].setChecked(false);
							JSONObject object1 = new JSONObject();
							object1.put("value", hnSymsCbs[i].getText().toString());
							object1.put("flag", false);
							arry.put(object1);
						}
						forbidItem.setTip(forbidView, "");
						obj.put("sym_data", arry);
						if (callback != null) {
							callback.onRecordChanged(PeriodData.PeriodType.PERIOD_SYM.getId(), obj.toString());
						}
					} catch (Exception ex) {

					}

				}
			});
			// Order is symptoms, taboos, remark.
			parent.addView(symptomsView);
			parent.addView(forbidView);
			parent.addView(remarkView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parent;
	}

	/**
	 * 怀孕入口
	 */
	public View createPregnantEntrance() {
		View rtn = null;
		// Days since trying to conceive began, counting that day; -1 without a start day.
		long prepareStart = CalendarLogic20.getPrepareStartDay();
		long time = prepareStart > 0 ? CalendarLogic20.daysBetween(prepareStart, CalendarLogic20.getTodayDateline()) + 1 : -1;
		// The layout is inflated only when a start day exists; otherwise null is returned, so
		// callers must check before adding it to a parent.
		if (time > -1) {
			rtn = MiscUtils.inflateView(R.layout.calendar_record_pregnant_entrance);
			TextView preparedDays = (TextView) rtn.findViewById(R.id.preparedDays);
			preparedDays.setText("你已经备孕" + time + "天");
			rtn.findViewById(R.id.openPregnantBtn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirming opens PredictPeriodActivity with request code 32 and then
					// dismisses the dialog; no negative listener is set here.
					final ConfirmDialog dialog = new ConfirmDialog(MiscUtils.getStringResource(R.string.setubaby_40),
							MiscUtils.getStringResource(R.string.setubaby_41), MiscUtils.getStringResource(R.string.setubaby_42),
							MiscUtils.getStringResource(R.string.setubaby_46), true, context);
					dialog.setPositiveListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface di, int which) {
							Intent intent = new Intent(context, PredictPeriodActivity.class);
							MiscUtils.startActivityForResultSafe(intent, 32);
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		}
		return rtn;
	}

	/**
	 * 创建性事信息
	 */
	private View createSexView(Map<Long, String> records) {
		// Returns null instead of a row if building throws, so both callers' addView then throws
		// into their own catch blocks.
		View rtn = null;
		try {
			// Same flag rule as the period rows: present and not "0" means checked.
			hasValue = (records.get(PeriodData.PeriodType.PERIOD_SEX.getId()) != null && !records.get(PeriodData.PeriodType.PERIOD_SEX.getId()).equals("0"));
			currentRecord = new RecordItem(PeriodData.PeriodType.PERIOD_SEX, MiscUtils.getStringResource(R.string.addevent_other_23), hasValue, R.drawable.feedback_like);
			EventItem sexItem = new EventItem(context, currentRecord, 2);
			rtn = sexItem.getView(context);
			final View sexView = rtn;
			// Tracking uses pregnantMode at click time; the check listener then reports "1" or "0"
			// under PERIOD_SEX.
			sexItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 1.怀孕
					if (pregnantMode == 1) {
						PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_SEXPREGNANT.toKey() });
					} else {
						PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_SEXPREPARE.toKey() });
					}
					sexItem.setCheckBoxCallBack(new CheckBoxListener() {

						@Override
						public void onCheckChanged(String title, Boolean isChecked) {
							// 保存性事信息
							if (callback != null) {
								callback.onRecordChanged(PeriodData.PeriodType.PERIOD_SEX.getId(), isChecked ? "1" : "0");
							}
						}
					});
					sexItem.doChecked(sexView);
				}
			});

		} catch (Exception ex) {
			return null;
		}
		return rtn;
	}

	/**
	 * 创建白带
	 */
	private View createLeucorrheaView(Map<Long, String> records) {
		// Returns null if building fails before the row is assigned; the tip starts from
		// PERIOD_SYM text, while saves go to PERIOD_LEU as "leu_data".
		View rtn = null;
		try {
			currentRecord = new RecordItem(PeriodData.PeriodType.PERIOD_LEU, MiscUtils.getStringResource(R.string.addevent_other_36), false, R.drawable.feedback_like);
			EventItem leuItem = new EventItem(context, currentRecord, 1);
			final View leuView = leuItem.getView(context);

			final View leucorrheaPickerView = MiscUtils.inflateView(R.layout.calendar_event_leu);
			final com.obnolio.controller.dialog.CustomViewDialog leucorrheaDialog = new CustomViewDialog(context, leucorrheaPickerView,
					MiscUtils.getStringResource(R.string.other_button_ok), MiscUtils.getStringResource(R.string.other_button_clear),
					MiscUtils.getStringResource(R.string.addevent_other_36), false);

			final CheckedTextView cb01 = (CheckedTextView) leucorrheaPickerView.findViewById(R.id.cb_01);
			final CheckedTextView cb11 = (CheckedTextView) leucorrheaPickerView.findViewById(R.id.cb_11);
			final CheckedTextView cb12 = (CheckedTextView) leucorrheaPickerView.findViewById(R.id.cb_12);
			final CheckedTextView cb13 = (CheckedTextView) leucorrheaPickerView.findViewById(R.id.cb_13);
			final CheckedTextView cb21 = (CheckedTextView) leucorrheaPickerView.findViewById(R.id.cb_21);
			final CheckedTextView cb22 = (CheckedTextView) leucorrheaPickerView.findViewById(R.id.cb_22);
			final CheckedTextView cb23 = (CheckedTextView) leucorrheaPickerView.findViewById(R.id.cb_23);
			final CheckedTextView cb24 = (CheckedTextView) leucorrheaPickerView.findViewById(R.id.cb_24);
			final CheckedTextView cb25 = (CheckedTextView) leucorrheaPickerView.findViewById(R.id.cb_25);
			final CheckedTextView cb26 = (CheckedTextView) leucorrheaPickerView.findViewById(R.id.cb_26);

			// Order must match leucorrheaTypes: box i is saved with leucorrheaTypes[i] as its
			// value.
			final CheckedTextView[] leucorrheaCbs = { cb01, cb11, cb12, cb13, cb21, cb22, cb23, cb24, cb25, cb26 };

			String tmp = records.get(PeriodData.PeriodType.PERIOD_SYM.getId());
			// Each leucorrhea phrase found by substring in the stored text checks its box and adds
			// the matching string resource; the tip joins these with spaces.
			if (tmp != null && tmp.contains("白带")) {
				ArrayList<String> types = new ArrayList<String>();
				if (tmp.contains("白带异味")) {
					cb01.setChecked(true);
					types.add(MiscUtils.getStringResource(R.string.addevent_other_2));
				}
				if (tmp.contains("白带发白")) {
					cb11.setChecked(true);
					types.add(MiscUtils.getStringResource(R.string.addevent_other_6));
				}
				if (tmp.contains("白带发黄")) {
					cb12.setChecked(true);
					types.add(MiscUtils.getStringResource(R.string.addevent_leu_yellow));
				}
				if (tmp.contains("白带血色")) {
					cb13.setChecked(true);
					types.add(MiscUtils.getStringResource(R.string.addevent_leu_blood));
				}
				if (tmp.contains("白带拉丝")) {
					cb21.setChecked(true);
					types.add(MiscUtils.getStringResource(R.string.addevent_leu_draw));
				}
				if (tmp.contains("白带粘稠")) {
					cb22.setChecked(true);
					types.add(MiscUtils.getStringResource(R.string.addevent_other_7));
				}
				if (tmp.contains("白带量多")) {
					cb23.setChecked(true);
					types.add(MiscUtils.getStringResource(R.string.addevent_leu_large));
				}
				if (tmp.contains("白带渣状")) {
					cb24.setChecked(true);
					types.add(MiscUtils.getStringResource(R.string.addevent_other_3));
				}
				if (tmp.contains("白带块状")) {
					cb25.setChecked(true);
					types.add(MiscUtils.getStringResource(R.string.addevent_other_8));
				}
				if (tmp.contains("白带泡沫")) {
					cb26.setChecked(true);
					types.add(MiscUtils.getStringResource(R.string.addevent_leu_foam));
				}
				StringBuilder tip = new StringBuilder();
				tip.append(MiscUtils.joinWith(types.toArray(), " "));
				// Same cut as the symptom tip: over 12 characters keeps 13 and appends the
				// ellipsis.
				if (tip.length() > 12) {
					tip.delete(13, tip.length());
					tip.append(MiscUtils.getStringResource(R.string.ellipsis));
				}
				leuItem.setTip(leuView, tip.toString());
			}

			leuItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (pregnantMode == 1) {
						PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_LEUCORRHEAPREGNANT.toKey() });
					} else {
						PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_LEUCORRHEAPREPARE.toKey() });
					}
					leucorrheaDialog.show();
				}
			});

			// Boxes toggle independently, so any number of types may be chosen.
			for (int i = 0; i < leucorrheaCbs.length; i++) {
				final CheckedTextView box = leucorrheaCbs[i];
				leucorrheaCbs[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						box.toggle();
					}
				});
			}
			leucorrheaDialog.setPositiveListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					StringBuilder tip = new StringBuilder();
					// 保存白带
					JSONObject obj = new JSONObject();
					JSONArray arry = new JSONArray();
					try {
						// Every box is sent as {"value": leucorrheaTypes[i], "flag": checked}, and
						// each checked box adds its label and " ," to the tip.
						for (int i = 0; i < leucorrheaCbs.length; i++) {
							JSONObject object1 = new JSONObject();
							object1.put("value", leucorrheaTypes[i]);
							if (leucorrheaCbs[i].isChecked()) {
								tip.append(leucorrheaCbs[i].getText().toString() + " ,");
								object1.put("flag", true);
							} else {
								object1.put("flag", false);
							}
							arry.put(object1);
						}
						if (tip.length() > 0) { // 删除最后面的号
							// Only the final comma is removed; for example labels A and B give "A
							// ,B " before the 12-character cut.
							tip.replace(tip.length() - 1, tip.length(), "");
						}
						// 字数超过12个字用省略号代替
						if (tip.length() > 12) {
							tip.delete(13, tip.length());
							tip.append(MiscUtils.getStringResource(R.string.ellipsis));
						}
						leuItem.setTip(leuView, tip.toString());
						obj.put("leu_data", arry);
						if (callback != null) {
							callback.onRecordChanged(PeriodData.PeriodType.PERIOD_LEU.getId(), obj.toString());
						}
					} catch (Exception ex) {

					}
				}
			});
			// Clearing unchecks all ten boxes and sends every type with flag false under
			// PERIOD_LEU.
			leucorrheaDialog.setNegativeListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONObject obj = new JSONObject();
					JSONArray arry = new JSONArray();
					try {
						for (int i = 0; i < leucorrheaCbs.length; i++) {
							leucorrheaCbs[i].setChecked(false);
							JSONObject object1 = new JSONObject();
							object1.put("value", leucorrheaTypes[i]);
							object1.put("flag", false);
							arry.put(object1);
						}
						leuItem.setTip(leuView, "");
						obj.put("leu_data", arry);
						if (callback != null) {
							callback.onRecordChanged(PeriodData.PeriodType.PERIOD_LEU.getId(), obj.toString());
						}
					} catch (Exception ex) {

					}
				}
			});
			rtn = leuView;

		} catch (Exception ex) {
			return rtn;
		}
		return rtn;
	}

	/**
	 * 创建体重信息
	 */
	private View createWeightView(Map<Long, String> records) {
		// Returns null if building fails, which makes the callers' addView throw into their catch
		// blocks.
		View rtn = null;
		try {
			currentRecord = new RecordItem(PeriodData.PeriodType.PERIOD_WEIGHT, false, R.drawable.feedback_like);
			EventItem weightItem = new EventItem(context, currentRecord, 1);
			final View weightView = weightItem.getView(context);
			final View weightPickerView = MiscUtils.inflateView(R.layout.calendar_event_weight);
			final com.obnolio.controller.dialog.CustomViewDialog weightDialog = new CustomViewDialog(context, weightPickerView, MiscUtils.getStringResource(R.string.other_button_ok),
					MiscUtils.getStringResource(R.string.other_button_clear), MiscUtils.getStringResource(R.string.addevent_other_28), false);

			weightItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (pregnantMode == 1) {
						PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_WEIGHTPREGNANT.toKey() });
					} else {
						PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_WEIGHTPREPARE.toKey() });
					}
					weightDialog.show();
				}
			});
			// 体重范围
			final int low = (int) PeriodData.getLowestChartValue();
			// The integer wheel spans the chart limits low to high, so item index = kilograms -
			// low; the fraction wheel spans tenths 0 to 9.
			final int high = (int) PeriodData.getHighestChartValue();

			// 检测有没有体重
			Float weight = (float) MiscUtils.parseDoubleOr(records.get(PeriodData.PeriodType.PERIOD_WEIGHT.getId()), 0);
			// A positive stored weight is shown as its tip in kg; otherwise the wheels start from
			// getWeightIfAvailable(true) and the tip stays empty.
			if (weight > 0) {
				// 显示体重
				weightItem.setTip(weightView, weight + "kg");
			} else {
				// 获取体重
				weight = PeriodData.getWeightIfAvailable(true);
			}
			weightIntPicker = ((RollingWheelView) weightPickerView.findViewById(R.id.bbtPicker1));
			weightIntPicker.setViewAdapter(new NumericWheelAdapter(context, low, high, "%03d"));
			weightIntPicker.setCyclic(true);
			weightFracPicker = (RollingWheelView) weightPickerView.findViewById(R.id.bbtPicker2);
			weightFracPicker.setViewAdapter(new NumericWheelAdapter(context, 0, 9));
			weightFracPicker.setCyclic(true);
			// Example with low 30: 62.5 kg gives integer index 32 and tenth item (int)(625 % 10) =
			// 5.
			weightIntPicker.setCurrentItem((int) (weight / 1.0f) - low);
			weightFracPicker.setCurrentItem((int) ((float) (weight * 10) % 10));
			weightDialog.setPositiveListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Adds low back to the index plus tenths; for example index 32 and tenth 5
					// give 62.5, shown as "62.5kg" and sent as "62.5".
					float curWeight = weightIntPicker.getCurrentItem() + low + ((float) weightFracPicker.getCurrentItem() / 10);
					// 设置体重
					if (curWeight > 0) {
						weightItem.setTip(weightView, curWeight + "kg");
						if (callback != null) {
							callback.onRecordChanged(PeriodData.PeriodType.PERIOD_WEIGHT.getId(), curWeight + "");
						}
					}
				}
			});
			// Clearing empties the tip and sends an empty string as the weight value.
			weightDialog.setNegativeListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 设置体重
					weightItem.setTip(weightView, "");
					if (callback != null) {
						callback.onRecordChanged(PeriodData.PeriodType.PERIOD_WEIGHT.getId(), "");
					}
				}
			});
			rtn = weightView;
		} catch (Exception ex) {
			return rtn;
		}
		return rtn;
	}

	/**
	 * 创建胎动信息
	 */
	private View createFetalMovementView(Map<Long, String> records) {
		// Has no try block, so errors such as a non-numeric stored count go up to the caller,
		// which catches them in createEventLayout.
		currentRecord = new RecordItem(PeriodData.PeriodType.FETAL_MOVEMENT, false, R.drawable.feedback_like);
		EventItem fetalmItem = new EventItem(context, currentRecord, 1);
		final View fetalmView = fetalmItem.getView(context);
		movementPopView = LayoutInflater.from(context).inflate(R.layout.ex_mode_pop_menu_info, null);
		TextView movementTitleText = (TextView) movementPopView.findViewById(R.id.numberPickTitle);
		movementTitleText.setVisibility(View.VISIBLE);
		movementTitleText.setText(MiscUtils.getStringResource(R.string.addevent_other_56));
		final com.obnolio.controller.dialog.CustomViewDialog movementDialog = new CustomViewDialog(context, movementPopView, MiscUtils.getStringResource(R.string.other_button_ok),
				MiscUtils.getStringResource(R.string.other_button_clear), MiscUtils.getStringResource(R.string.addevent_other_52), false);
		fetalMovementPicker = (RollingWheelView) movementPopView.findViewById(R.id.number_st);
		// 胎动
		String fetalm = records.get(PeriodData.PeriodType.FETAL_MOVEMENT.getId());
		fetalMovementPicker.setCyclic(true);
		// Counts 0 to 12 shown with two digits, so item index equals the count.
		fetalMovementPicker.setViewAdapter(new NumericWheelAdapter(context, 0, 12, "%02d"));
		if (fetalm != null && !"".equals(fetalm)) {
			fetalmItem.setTip(fetalmView, fetalm + MiscUtils.getStringResource(R.string.addevent_other_58));
			// The stored count must be an integer string; a value like "5.0" makes parseInt throw.
			// Without a value the wheel starts at 5.
			fetalMovementPicker.setCurrentItem(Integer.parseInt(fetalm));
		} else {
			fetalMovementPicker.setCurrentItem(5);
		}
		fetalmItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_FETALMOVEMENT.toKey() });
				movementDialog.show();
			}
		});
		movementDialog.setPositiveListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends the wheel index as the count, for example 7 as "7", with the unit string
				// appended to the tip.
				fetalmItem.setTip(fetalmView, fetalMovementPicker.getCurrentItem() + MiscUtils.getStringResource(R.string.addevent_other_58));
				if (callback != null) {
					callback.onRecordChanged(PeriodData.PeriodType.FETAL_MOVEMENT.getId(), fetalMovementPicker.getCurrentItem() + "");
				}
			}
		});
		movementDialog.setNegativeListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				fetalmItem.setTip(fetalmView, "");
				if (callback != null) {
					callback.onRecordChanged(PeriodData.PeriodType.FETAL_MOVEMENT.getId(), "");
				}
			}
		});
		return fetalmView;
	}

	/**
	 * 创建胎心率
	 */
	private View createFetalFhrView(Map<Long, String> records) {
		// Also without a try block; errors propagate to the caller.
		currentRecord = new RecordItem(PeriodData.PeriodType.FETAL_FHR, false, R.drawable.feedback_like);
		EventItem fetalhItem = new EventItem(context, currentRecord, 1);
		final View fetalhView = fetalhItem.getView(context);
		fhrPopView = LayoutInflater.from(context).inflate(R.layout.ex_mode_pop_menu_info, null);
		TextView fetalhTitleText = (TextView) fhrPopView.findViewById(R.id.numberPickTitle);
		fetalhTitleText.setVisibility(View.VISIBLE);
		fetalhTitleText.setText(MiscUtils.getStringResource(R.string.addevent_other_55));
		final com.obnolio.controller.dialog.CustomViewDialog fhrDialog = new CustomViewDialog(context, fhrPopView, MiscUtils.getStringResource(R.string.other_button_ok),
				MiscUtils.getStringResource(R.string.other_button_clear), MiscUtils.getStringResource(R.string.addevent_other_53), false);
		fetalFhrPicker = (RollingWheelView) fhrPopView.findViewById(R.id.number_st);
		// 胎心率
		String fetalh = records.get(PeriodData.PeriodType.FETAL_FHR.getId());
		fetalFhrPicker.setCyclic(true);
		// Beats 0 to 200 shown with three digits, so item index equals the stored rate.
		fetalFhrPicker.setViewAdapter(new NumericWheelAdapter(context, 0, 200, "%03d"));
		if (fetalh != null && !"".equals(fetalh)) {
			fetalhItem.setTip(fetalhView, fetalh + MiscUtils.getStringResource(R.string.addevent_other_57));
			// Stored rates must be integer strings; without one the wheel starts at 140.
			fetalFhrPicker.setCurrentItem(Integer.parseInt(fetalh));
		} else {
			fetalFhrPicker.setCurrentItem(140);
		}
		fetalhItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), TrackEvent.MAINPAGE_CALENDAR_FETALHEART.toKey() });
				fhrDialog.show();
			}
		});
		fhrDialog.setPositiveListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends the selected rate as a plain integer string and shows it with its unit as
				// the tip.
				fetalhItem.setTip(fetalhView, fetalFhrPicker.getCurrentItem() + MiscUtils.getStringResource(R.string.addevent_other_57));
				if (callback != null) {
					callback.onRecordChanged(PeriodData.PeriodType.FETAL_FHR.getId(), fetalFhrPicker.getCurrentItem() + "");
				}
			}
		});
		fhrDialog.setNegativeListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				fetalhItem.setTip(fetalhView, "");
				if (callback != null) {
					callback.onRecordChanged(PeriodData.PeriodType.FETAL_FHR.getId(), "");
				}
			}
		});
		return fetalhView;
	}

	/**
	 * 重置阶段
	 */
	public void resetState() {
		// Writes the shared static field, affecting every instance.
		sStage = 1;
	}
}
