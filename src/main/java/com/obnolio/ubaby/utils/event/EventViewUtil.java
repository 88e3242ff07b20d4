/*
 * Builds the rows of the calendar day's record-entry screen and reports each edit to a callback.
 * Each public builder returns a vertical LinearLayout of EventItem rows. It prefills them from the
 * oldRecords map, which is keyed by EventLogic.TYPE ids, and wires each row either to toggle its
 * checkbox or to open a DialogWap picker. The OK and Clear handlers call
 * resultCallBack.onResult(typeId, value) with a plain string or a JSON object holding a "sym_data"
 * or "leu_data" array. The setters must run before the builders that read fields, and the state
 * field (1 for pregnancy mode) picks analytics events and dialog layouts.
 */
package com.obnolio.ubaby.utils.event;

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

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.mydialog.DialogTips;
import com.obnolio.controller.mydialog.DialogWap;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.calendar.AddeventActivity;
import com.obnolio.ubaby.activity.calendar.RemarkActivity;
import com.obnolio.ubaby.activity.calendar.event.AddTestPaper;
import com.obnolio.ubaby.activity.calendar.event.SterilityStrip;
import com.obnolio.ubaby.activity.more.PredictPeriodActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventLogic;
import com.obnolio.ubaby.model.event.EventItem;
import com.obnolio.ubaby.model.event.RecordItem;
import com.obnolio.ubaby.model.event.SymEvent;
import com.obnolio.ubaby.utils.BabyUtil;
import com.obnolio.ubaby.utils.extend.ExCalendar;
import com.obnolio.ubaby.views.menu.MenuPopView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventViewUtil {
	/**
	 * Day being edited. The ovulation-paper tip uses its dateline in seconds to print the test
	 * time, and it is passed as the "calendar_selected_day" extra to the test-paper screens.
	 */
	private ExCalendar selectedDay;

	/**
	 * Saved values for the day, keyed by EventLogic.TYPE id. getPeriodViewList,
	 * getNopregnancyViewList and getOtherViewList read this field, so setRecordsData must be
	 * called before them; the other two list builders take the map as a parameter.
	 */
	private Map<Long, String> oldRecords;
	/**
	 * Receives every change as (type id, value). Each handler checks it for null before calling,
	 * so the views still work without a callback but report nothing.
	 */
	protected AddeventActivity.RecordResultCallBack resultCallBack;

	private int state = -1;// -1 --> 个性模式 ,1 --> 孕期模式

	/**
	 * Scratch holder overwritten by each row construction; only the EventItem built from it right
	 * afterwards uses it.
	 */
	private RecordItem recordItem;
	/**
	 * Passed to EventItem to pick a plain row (1) or a row with a checkbox (2) that doChecked
	 * toggles.
	 */
	public final static int VIEW_TYPE_NON_CHECKBOX = 1;
	public final static int VIEW_TYPE_HAVE_CHECKBOX = 2;
	/**
	 * Request codes for Misc.startActivityForResult: 17 when the ovulation screen opens with
	 * existing data, 8 for the remark editor.
	 */
	public final static int paperRequestCode = 17;
	public final static int remarkRequestCode = 8;
	/**
	 * Static, so every instance shares it; destory resets it to 1.
	 */
	public static int icon_index = 1;

	/**
	 * Shared across all builders and reassigned before most checkbox rows. getOtherViewList passes
	 * whatever value it last held.
	 */
	private boolean enable;// 是否可用

	/**
	 * Picker wheels for the weight and temperature dialogs. They are fields, so building a second
	 * weight or temperature view replaces the references, and the dialogs' OK handlers then read
	 * the newer wheels.
	 */
	private RollingWheelView weightNum1, weightNum2;
	private RollingWheelView bbtNum1;
	private RollingWheelView bbtNum2;

	/**
	 * Pop-up used only by createFetalView. viewInfo, viewInfo1 and viewInfo2 are the picker
	 * layouts for the pop-up, the fetal movement dialog and the fetal heart rate dialog.
	 */
	private MenuPopView popMenu;
	private View viewInfo;
	private View viewInfo1;
	private View viewInfo2;
	/**
	 * Number wheels matching viewInfo, viewInfo1 and viewInfo2.
	 */
	private RollingWheelView numberPicker;
	private RollingWheelView numberPicker1;
	private RollingWheelView numberPicker2;
	/**
	 * Confirm handler for the fetal pop-up. It is created in createFetalView and attached to the
	 * pop-up's back button on each row click.
	 */
	private View.OnClickListener fetalNumberListener;

	// 新状态保存，主要针对大部分弹窗内容
	private int selectedRadioPosition = 3;// 经期痛经类型
	/**
	 * Tip text indexed by selectedRadioPosition: 0 to 2 for the three levels, 3 for none, which
	 * gives an empty tip.
	 */
	private String[] dysmenorrheaStr = { "轻度", "中度", "重度", "" };
	/**
	 * JSON "value" labels for the white-discharge dialog, in the same order as the checkViewList
	 * in createLenuView (cb_01, cb_11 to cb_13, cb_21 to cb_26). The JSON therefore carries these
	 * fixed labels whatever text the views show.
	 */
	private String[] lenuData = { "白带异味", "白带发白", "白带发黄", "白带血色", "白带拉丝",
			"白带粘稠", "白带量多", "白带渣状", "白带块状",
			"白带泡沫" };
	/**
	 * Last sleep label confirmed in the sleep dialog, used as that row's tip.
	 */
	private String sleepResult = "";

	public void setSelectedDay(ExCalendar selectedDay) {
		this.selectedDay = selectedDay;
	}

	/**
	 * Stores the map by reference, so later changes to it are visible to click handlers that read
	 * it, such as the remark row.
	 */
	public void setRecordsData(Map<Long, String> oldRecords) {
		this.oldRecords = oldRecords;
	}

	public void setCallBack(AddeventActivity.RecordResultCallBack callBack) {
		resultCallBack = callBack;
	}

	/**
	 * 1 selects pregnancy mode. Any other value, including the default -1, takes the preparation
	 * branches.
	 */
	public void setState(int state) {
		this.state = state;
	}

	private Context mcontext;

	/**
	 * Falls back to the application-wide context from ApplicationManager for building views and
	 * dialogs.
	 */
	public EventViewUtil() {
		mcontext = ApplicationManager.getContext();
	}

	public EventViewUtil(Context context) {
		mcontext = context;
	}

	/**
	 * Builds the period start, period end and dysmenorrhea rows. The state parameter shadows the
	 * field, so the start and end click rules use this argument and not setState's value. If
	 * anything throws before the three addView calls, the exception is printed and an empty layout
	 * is returned.
	 */
	public LinearLayout getPeriodViewList(final int state) {
		final LinearLayout root = new LinearLayout(mcontext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(params);
		root.setOrientation(LinearLayout.VERTICAL);

		try {
			// The start and end rows use an enable flag derived just before each RecordItem: a
			// missing value or "0" shows unchecked, and anything else shows checked.
			View periodStartView, periodEndView, periodOtherView;

			// 月经初期view 有checkbox
			enable = (oldRecords.get(EventLogic.TYPE.PERIOD_ST.getId()) == null || oldRecords.get(EventLogic.TYPE.PERIOD_ST.getId()).equals("0")) ? false : true;
			recordItem = new RecordItem(EventLogic.TYPE.PERIOD_ST, enable, R.drawable.feedback_like);
			final EventItem periodStartItem = new EventItem(mcontext, recordItem, VIEW_TYPE_HAVE_CHECKBOX);
			periodStartView = periodStartItem.getView(mcontext);

			// 月经末期view 有checkbox
			enable = (oldRecords.get(EventLogic.TYPE.PERIOD_END.getId()) == null || oldRecords.get(EventLogic.TYPE.PERIOD_END.getId()).equals("0")) ? false : true;
			recordItem = new RecordItem(EventLogic.TYPE.PERIOD_END, enable, R.drawable.feedback_like);
			final EventItem periodEndItem = new EventItem(mcontext, recordItem, VIEW_TYPE_HAVE_CHECKBOX);
			periodEndView = periodEndItem.getView(mcontext);

			// 痛经 无checkbox 可选择默认不选择
			recordItem = new RecordItem(EventLogic.TYPE.PERIOD_DYS, false, R.drawable.feedback_like);
			// The dysmenorrhea row always starts unchecked and has no checkbox; its level appears
			// only as tip text.
			final EventItem periodOtheItem = new EventItem(mcontext, recordItem, VIEW_TYPE_NON_CHECKBOX);
			periodOtherView = periodOtheItem.getView(mcontext);

			// The checkbox callback is set again on every click, just before doChecked, so the
			// latest callback reports the toggled value as "1" or "0" under PERIOD_ST.
			periodStartItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					periodStartItem.setCheckBoxCallBack(new EventItem.CheckBoxClickCallBack() {
						@Override
						public void onResult(String result, Boolean value) {
							UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_PERIODBEGIN.getTotalEvent() });
							if (resultCallBack != null) {
								resultCallBack.onResult(EventLogic.TYPE.PERIOD_ST.getId(), value ? "1" : "0");
							}
						}
					});
					// Once the item is enabled it toggles on every click. While it is not enabled,
					// it toggles only when state is not 1, so in pregnancy mode the start row
					// cannot be switched on from here. The end row follows the same rule.
					if (periodStartItem.isEnable())
						periodStartItem.doChecked(periodStartView);
					else {
						if (state != 1)
							periodStartItem.doChecked(periodStartView);
					}
				}
			});

			periodEndItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					periodEndItem.setCheckBoxCallBack(new EventItem.CheckBoxClickCallBack() {
						@Override
						public void onResult(String result, Boolean value) {
							UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_PERIODEND.getTotalEvent() });
							if (resultCallBack != null) {
								resultCallBack.onResult(EventLogic.TYPE.PERIOD_END.getId(), value ? "1" : "0");
							}
						}
					});
					if (periodEndItem.isEnable())
						periodEndItem.doChecked(periodEndView);
					else {
						if (state != 1)
							periodEndItem.doChecked(periodEndView);
					}
				}
			});

			// Reuses the sleep layout's three CheckedTextViews as the mild, moderate and severe
			// choices; the layout's own texts are kept.
			View dialogContent = Misc.inflate(R.layout.calendar_event_sleep);
			final DialogWap sleepDialog = new DialogWap(mcontext, dialogContent, Misc.getStrValue(R.string.other_button_ok), Misc.getStrValue(R.string.other_button_clear), "痛经", false);

			final CheckedTextView cb_1 = (CheckedTextView) dialogContent.findViewById(R.id.sleepType1);
			final CheckedTextView cb_2 = (CheckedTextView) dialogContent.findViewById(R.id.sleepType2);
			final CheckedTextView cb_3 = (CheckedTextView) dialogContent.findViewById(R.id.sleepType3);

			// 回显
			String symString = oldRecords.get(EventLogic.TYPE.PERIOD_SYM.getId());
			// Prefill reads the PERIOD_SYM string by substring match and checks the first level
			// found. If it contains "痛经" but none of the three levels, tip stays null and is
			// passed to setTip as is.
			if (symString != null && symString.contains("痛经")) {
				String tip = null;
				if (symString.contains("痛经轻度")) {
					cb_1.setChecked(true);
					tip = Misc.getStrValue(R.string.addevent_downlist_light);
				} else if (symString.contains("痛经中度")) {
					cb_2.setChecked(true);
					tip = Misc.getStrValue(R.string.addevent_downlist_normal);
				} else if (symString.contains("痛经重度")) {
					cb_3.setChecked(true);
					tip = Misc.getStrValue(R.string.addevent_downlist_heavy);
				}
				periodOtheItem.setTip(periodOtherView, tip);
			}

			// Only logs the analytics event and shows the dialog. The checked state from the
			// prefill or the last confirm stays in the views between openings.
			periodOtheItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_DYSMENORRHEA.getTotalEvent() });
					sleepDialog.show();
				}
			});

			sleepDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Maps the single checked view to its level string and index. For example,
					// with cb_2 checked, sym is "痛经中度", the index is 1, and the tip is
					// dysmenorrheaStr[1]. With none checked, the index is 3, the tip is empty, and
					// an empty string is sent under PERIOD_DYS.
					String sym = "";
					if (cb_1.isChecked()) {
						sym = "痛经轻度";
						selectedRadioPosition = 0;
					} else if (cb_2.isChecked()) {
						sym = "痛经中度";
						selectedRadioPosition = 1;
					} else if (cb_3.isChecked()) {
						sym = "痛经重度";
						selectedRadioPosition = 2;
					} else
						selectedRadioPosition = 3;

					periodOtheItem.setTip(periodOtherView, dysmenorrheaStr[selectedRadioPosition]);
					if (resultCallBack != null) {
						resultCallBack.onResult(EventLogic.TYPE.PERIOD_DYS.getId(), sym);
					}
				}
			});

			/**
			 * 清空痛经
			 */
			sleepDialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
				// Clear unchecks all three and sends a PERIOD_SYM JSON, not a PERIOD_DYS one,
				// listing all three level strings with flag false, so the symptom store drops any
				// saved level. JSON errors are swallowed, and the callback is then skipped.
				public void onClick(DialogInterface dialog, int which) {
					selectedRadioPosition = 3;
					periodOtheItem.setTip(periodOtherView, dysmenorrheaStr[selectedRadioPosition]);
					JSONObject outData = new JSONObject();
					JSONArray resultArray = new JSONArray();

					try {
						cb_1.setChecked(false);
						cb_2.setChecked(false);
						cb_3.setChecked(false);

						JSONObject node1 = new JSONObject();
						node1.put("value", "痛经轻度");
						node1.put("flag", false);
						JSONObject node2 = new JSONObject();
						node2.put("value", "痛经中度");
						node2.put("flag", false);
						JSONObject node3 = new JSONObject();
						node3.put("value", "痛经重度");
						node3.put("flag", false);
						resultArray.put(node1);
						resultArray.put(node2);
						resultArray.put(node3);
						outData.put("sym_data", resultArray);
						if (resultCallBack != null)
							resultCallBack.onResult(EventLogic.TYPE.PERIOD_SYM.getId(), outData.toString());
					} catch (Exception e) {
					}
				}
			});

			// Each view first toggles itself, then unchecks the other two, so at most one level is
			// checked and clicking the checked one clears it. The same pattern repeats for cb_2
			// and cb_3.
			cb_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cb_1.toggle();
					if (cb_2.isChecked())
						cb_2.setChecked(false);
					if (cb_3.isChecked())
						cb_3.setChecked(false);
				}
			});

			cb_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cb_2.toggle();
					if (cb_1.isChecked())
						cb_1.setChecked(false);
					if (cb_3.isChecked())
						cb_3.setChecked(false);
				}
			});

			cb_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cb_3.toggle();
					if (cb_1.isChecked())
						cb_1.setChecked(false);
					if (cb_2.isChecked())
						cb_2.setChecked(false);
				}
			});

			// Rows are added only after all wiring succeeds, in the order start, end,
			// dysmenorrhea.
			root.addView(periodStartView);
			root.addView(periodEndView);
			root.addView(periodOtherView);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * Builds the preparation-mode rows: ovulation test, intercourse, folic acid, temperature and
	 * white discharge. It reads the oldRecords and selectedDay fields, so both setters must run
	 * first. An exception before the addView calls leaves the returned layout empty.
	 */
	public LinearLayout getNopregnancyViewList() {
		LinearLayout root = new LinearLayout(mcontext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(params);
		root.setOrientation(LinearLayout.VERTICAL);

		try {
			View ovulationView, intercourseView, folateView, temperatureView, vaginalView;

			// A plain row; its tip is filled below from the saved test-paper JSON, and tapping it
			// opens a test-paper screen.
			recordItem = new RecordItem(EventLogic.TYPE.OVULATION_TEST, Misc.getStrValue(R.string.addevent_other_54), false, R.drawable.feedback_like);
			final EventItem ovulationItem = new EventItem(mcontext, recordItem, VIEW_TYPE_NON_CHECKBOX);
			ovulationView = ovulationItem.getView(mcontext);

			// 房事
			intercourseView = createSexView(oldRecords);

			// 叶酸
			String symString = oldRecords.get(EventLogic.TYPE.PERIOD_SYM.getId());
			// Folic acid has no type of its own. Its checkbox state comes from "叶酸" appearing
			// anywhere in the PERIOD_SYM string, and changes are written back as a PERIOD_SYM
			// symptom node.
			if (symString != null && symString.contains("叶酸")) {
				enable = true;
			} else {
				enable = false;
			}

			recordItem = new RecordItem(EventLogic.TYPE.PERIOD_SYM, Misc.getStrValue(R.string.addevent_syms_24), enable, R.drawable.feedback_like);
			final EventItem folateItem = new EventItem(mcontext, recordItem, VIEW_TYPE_HAVE_CHECKBOX);
			folateView = folateItem.getView(mcontext);

			// 体温
			recordItem = new RecordItem(EventLogic.TYPE.PERIOD_BBT, "体温", false, R.drawable.feedback_like);
			// The temperature row starts unchecked; its tip is set from the saved value further
			// down.
			final EventItem temperatureItem = new EventItem(mcontext, recordItem, VIEW_TYPE_NON_CHECKBOX);
			temperatureView = temperatureItem.getView(mcontext);

			// 白带
			vaginalView = createLenuView(oldRecords);

			// 排卵试纸 oldData解析
			long maxKey = 0;
			// The saved value is a JSON object whose keys are second offsets within the day and
			// whose values are JSON strings holding a "type". Entries that are empty, or that have
			// no "type", are skipped.
			String maxkeyOfValue = "";
			final String ovulationString = oldRecords.get(EventLogic.TYPE.OVULATION_TEST.getId());
			if (!TextUtils.isEmpty(ovulationString)) {
				JSONObject dataJson;
				try {
					dataJson = new JSONObject(ovulationString);
					Iterator<String> keys = dataJson.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						String value = dataJson.getString(key);
						if (TextUtils.isEmpty(value))
							continue;
						JSONObject valueJson = new JSONObject(value);
						if (valueJson == null || !valueJson.has("type"))
							continue;
						String content = valueJson.getString("type");
						// Keeps the entry with the largest offset; a key that does not parse
						// counts as 0 and never wins. For example, keys "3600" and "7200" give
						// maxKey 7200 and that entry's type.
						if (maxKey < Misc.parseLong(key, 0)) {
							maxKey = Misc.parseLong(key, 0);
							maxkeyOfValue = content;
						}
					}
					// The type codes "1" to "5" map to fixed labels; any other code leaves the
					// label empty. maxKey must be above 0, so no tip is set when no valid entry
					// was found.
					if (maxKey > 0) {
						String content = "";
						if ("2".equals(maxkeyOfValue)) {
							content = "阴性";
						} else if ("3".equals(maxkeyOfValue)) {
							content = "弱阳";
						} else if ("4".equals(maxkeyOfValue)) {
							content = "阳性";
						} else if ("5".equals(maxkeyOfValue)) {
							content = "强阳";
						} else if ("1".equals(maxkeyOfValue)) {
							content = "无效";
						}
						// The tip shows the time at selectedDay's dateline plus maxKey seconds,
						// converted to milliseconds and formatted as HH:mm, followed by a comma
						// and the label. Any parsing failure, including a null selectedDay, is
						// swallowed here and leaves the tip unset.
						ovulationItem.setTip(ovulationView, Misc.dateFormat((selectedDay.getDateline() + maxKey) * 1000, "HH:mm") + "," + content);
					}

				} catch (Exception e) {
					// ignore
				}

			} else {
				// No saved data clears the tip.
				ovulationItem.setTip(ovulationView, "");
			}

			// 排卵试纸
			ovulationItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_PLTEST.getTotalEvent() });
					// With existing data, the strip screen opens under paperRequestCode and gets
					// the old JSON. Otherwise the add screen opens under request code 24, with the
					// "addevent" source extra. Both screens get the selected day.
					if (!TextUtils.isEmpty(ovulationString)) {
						Intent intent = new Intent(mcontext, SterilityStrip.class);
						intent.putExtra("calendar_selected_day", selectedDay);
						intent.putExtra("testpaper_old_data", ovulationString);
						Misc.startActivityForResult(intent, paperRequestCode);
					} else {
						Intent intent = new Intent(mcontext, AddTestPaper.class);
						intent.putExtra("calendar_selected_day", selectedDay);
						intent.putExtra("testpaper_old_data", ovulationString);
						intent.putExtra("editor_testpaper_source", "addevent");
						Misc.startActivityForResult(intent, 24);
					}
				}
			});

			// 叶酸
			folateItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_FOLICACID.getTotalEvent() });
					// The callback sends a one-node sym_data array {value "叶酸", flag}, so only
					// that symptom changes.
					folateItem.setCheckBoxCallBack(new EventItem.CheckBoxClickCallBack() {
						@Override
						public void onResult(String result, Boolean value) {
							if (resultCallBack != null) {
								JSONObject outData = new JSONObject();
								JSONArray resultArray = new JSONArray();

								try {
									JSONObject node = new JSONObject();
									node.put("value", "叶酸");
									node.put("flag", value);
									resultArray.put(node);
									outData.put("sym_data", resultArray);
								} catch (Exception e) {
								}
								resultCallBack.onResult(EventLogic.TYPE.PERIOD_SYM.getId(), outData.toString());
							}
						}
					});

					folateItem.doChecked(folateView);
				}
			});

			// Confirm reads the two wheels. Clear blanks the tip and sends an empty PERIOD_BBT.
			View bbtDialogView = Misc.inflate(R.layout.calendar_event_bbt);
			final DialogWap bbtDialog = new DialogWap(mcontext, bbtDialogView, Misc.getStrValue(R.string.other_button_ok), Misc.getStrValue(R.string.other_button_clear), "体温", false);

			// 体温
			temperatureItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_TEMPERATUREPREPARE.getTotalEvent() });
					bbtDialog.show();
				}
			});

			// Both wheels wrap around. The first wheel shows whole degrees 34 to 41, so index =
			// degrees minus 34. The second wheel shows hundredths 00 to 99.
			bbtNum1 = (RollingWheelView) bbtDialogView.findViewById(R.id.bbtPicker1);
			bbtNum1.setCyclic(true);
			bbtNum2 = (RollingWheelView) bbtDialogView.findViewById(R.id.bbtPicker2);
			bbtNum2.setCyclic(true);

			bbtNum1.setViewAdapter(new NumericWheelAdapter(mcontext, 34, 41));
			bbtNum2.setViewAdapter(new NumericWheelAdapter(mcontext, 0, 99, "%02d"));

			// check回显
			float needValue = (float) Misc.parseDouble(oldRecords.get(EventLogic.TYPE.PERIOD_BBT.getId()), 0.f);
			// A saved value above 41 puts the wheels at 41.99. A positive value is shown as the
			// tip unformatted. A missing, unparsable or non-positive value gives no tip, and the
			// wheels default to 36.5.
			if (needValue > 41f) {
				bbtNum1.setCurrentItem(41 - 34);
				bbtNum2.setCurrentItem(99);
			} else {
				if (needValue > 0) {
					temperatureItem.setTip(temperatureView, "" + needValue);
				} else {
					needValue = 36.5f;
				}
				// Both parts come from integer truncation. For 36.5: s1 = 36, so the first wheel's
				// index is 2; s2 = 3650 % 100 = 50.
				int s1 = (int) ((needValue) / 1.f);
				int s2 = (int) (needValue * 100) % 100;
				bbtNum1.setCurrentItem(s1 - 34);
				bbtNum2.setCurrentItem(s2);
			}

			bbtDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Wheel indexes turn back into degrees. For indexes 2 and 50, 2 + 34 + 0.5 =
					// 36.5, which shows as "36.50℃" and is sent as "36.5".
					float number = bbtNum1.getCurrentItem() + 34 + (float) bbtNum2.getCurrentItem() / 100.f;
					if (number > 0) {
						temperatureItem.setTip(temperatureView, new DecimalFormat("00.00").format(number) + "℃");
						if (resultCallBack != null)
							resultCallBack.onResult(EventLogic.TYPE.PERIOD_BBT.getId(), "" + number);
					}

				}
			});

			/**
			 * 清空体温
			 */
			bbtDialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
				// Clear only blanks the tip and reports an empty value; the wheels keep their
				// positions.
				public void onClick(DialogInterface dialog, int which) {
					temperatureItem.setTip(temperatureView, "");
					if (resultCallBack != null)
						resultCallBack.onResult(EventLogic.TYPE.PERIOD_BBT.getId(), "");
				}
			});

			// If a helper returned null, addView throws. The catch below then stops further rows
			// from being added.
			root.addView(ovulationView);
			root.addView(intercourseView);
			root.addView(folateView);
			root.addView(temperatureView);
			root.addView(vaginalView);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * Builds the pregnancy-mode rows from the map passed in, not from the field. The rootView
	 * parameter is not read here. A failure in any helper, such as a non-numeric fetal value,
	 * stops the rows after it from being added.
	 */
	public LinearLayout getPregnancyViewList(Map<Long, String> oldRecords, RelativeLayout rootView) {
		LinearLayout root = new LinearLayout(mcontext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(params);
		root.setOrientation(LinearLayout.VERTICAL);
		try {
			View weightView, fetalView, intercourseView, vaginalView, fetalfhrView;
			// 体重
			weightView = createWeightView(oldRecords);
			// 胎动
			fetalView = createFetalMovementView(oldRecords);
			// 胎心
			fetalfhrView = createFetalFhrView(oldRecords);
			// 房事
			intercourseView = createSexView(oldRecords);
			// 白带
			vaginalView = createLenuView(oldRecords);

			root.addView(weightView);
			root.addView(fetalView);
			root.addView(fetalfhrView);
			root.addView(intercourseView);
			root.addView(vaginalView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * Builds the sleep, defecation and exercise rows, plus weight when state is not 1. The state
	 * parameter shadows the field, for both the analytics choice and the weight rule.
	 */
	public LinearLayout getDailyViewList(Map<Long, String> oldRecords, final int state) {
		LinearLayout root = new LinearLayout(mcontext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(params);
		root.setOrientation(LinearLayout.VERTICAL);
		try {
			View sleepView, defecationView, sportView;

			// 睡眠
			recordItem = new RecordItem(EventLogic.TYPE.PERIOD_SLEEP_TIME, Misc.getStrValue(R.string.addevent_other_61), false, R.drawable.feedback_like);
			final EventItem sleepItem = new EventItem(mcontext, recordItem, VIEW_TYPE_NON_CHECKBOX);
			sleepView = sleepItem.getView(mcontext);

			// 排便
			String symString = oldRecords.get(EventLogic.TYPE.PERIOD_SYM.getId());
			// Defecation and exercise share the PERIOD_SYM string. Each one is checked only if its
			// exact symptom text appears in it, and each toggle writes back a single symptom node.
			if (symString != null && symString.contains("排便正常")) {
				enable = true;
			} else {
				enable = false;
			}
			recordItem = new RecordItem(EventLogic.TYPE.PERIOD_DEF, "排便", enable, R.drawable.feedback_like);
			final EventItem defecationItem = new EventItem(mcontext, recordItem, VIEW_TYPE_HAVE_CHECKBOX);
			defecationView = defecationItem.getView(mcontext);

			// 运动
			if (symString != null && symString.contains("运动普通")) {
				enable = true;
			} else {
				enable = false;
			}
			recordItem = new RecordItem(EventLogic.TYPE.PERIOD_MOVEMENT, "运动", enable, R.drawable.feedback_like);
			final EventItem sportItem = new EventItem(mcontext, recordItem, VIEW_TYPE_HAVE_CHECKBOX);
			sportView = sportItem.getView(mcontext);

			// Same layout as the dysmenorrhea dialog, relabelled as three bedtime ranges. A saved
			// start_time code of "1", "2" or "3" selects one of them.
			View dialogContent = Misc.inflate(R.layout.calendar_event_sleep);
			final DialogWap sleepDialog = new DialogWap(mcontext, dialogContent, Misc.getStrValue(R.string.other_button_ok), Misc.getStrValue(R.string.other_button_clear), Misc.getStrValue(R.string.addevent_other_61), false);

			final CheckedTextView cb_1 = (CheckedTextView) dialogContent.findViewById(R.id.sleepType1);
			final CheckedTextView cb_2 = (CheckedTextView) dialogContent.findViewById(R.id.sleepType2);
			final CheckedTextView cb_3 = (CheckedTextView) dialogContent.findViewById(R.id.sleepType3);
			cb_1.setText("23点前");
			cb_2.setText("23点--0点");
			cb_3.setText("00点后");

			// Malformed saved JSON throws here. It is caught by the outer catch, which returns the
			// layout with no rows added.
			String sleepTime = oldRecords.get(EventLogic.TYPE.PERIOD_SLEEP_TIME.getId());
			String sleepdateline = "";
			if (!TextUtils.isEmpty(sleepTime)) {
				JSONObject sleepJson = new JSONObject(sleepTime);
				if (sleepJson.has("start_time")) {
					sleepdateline = sleepJson.getString("start_time");
					if ("1".equals(sleepdateline)) {
						sleepdateline = "23点前";
						cb_1.setChecked(true);
					} else if ("2".equals(sleepdateline)) {
						sleepdateline = "23点--0点";
						cb_2.setChecked(true);
					} else if ("3".equals(sleepdateline)) {
						sleepdateline = "0点后";
						cb_3.setChecked(true);
					}
				}
			}
			// Any non-empty saved value sets the tip, and that tip is blank when start_time is
			// missing or unknown. An empty value unchecks all three.
			if (sleepTime != null && sleepTime.length() > 0)
				sleepItem.setTip(sleepView, sleepdateline);
			else {
				cb_1.setChecked(false);
				cb_2.setChecked(false);
				cb_3.setChecked(false);
			}

			sleepItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The analytics event differs by mode; the handler always ends by showing the
					// dialog.
					if (state == 1)
						UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_SLEEPPREGNANT.getTotalEvent() });
					else
						UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_SLEEPPREPARE.getTotalEvent() });
					sleepDialog.show();
				}
			});

			sleepDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirm sends the code "1" to "3" for the checked range, or an empty string
					// when nothing is checked. The label goes to sleepResult and the tip.
					String result = "";
					if (cb_1.isChecked()) {
						sleepResult = "23点前";
						result = "1";
					} else if (cb_2.isChecked()) {
						sleepResult = "23点--0点";
						result = "2";
					} else if (cb_3.isChecked()) {
						sleepResult = "0点后";
						result = "3";
					} else
						sleepResult = "";
					sleepItem.setTip(sleepView, sleepResult);
					if (resultCallBack != null)
						resultCallBack.onResult(EventLogic.TYPE.PERIOD_SLEEP_TIME.getId(), result);
				}
			});

			/**
			 * 清空睡眠
			 */
			sleepDialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
				// Clear unchecks all ranges, blanks the tip and sends an empty PERIOD_SLEEP_TIME.
				public void onClick(DialogInterface dialog, int which) {
					cb_1.setChecked(false);
					cb_2.setChecked(false);
					cb_3.setChecked(false);
					sleepItem.setTip(sleepView, "");
					if (resultCallBack != null)
						resultCallBack.onResult(EventLogic.TYPE.PERIOD_SLEEP_TIME.getId(), "");
				}
			});
			// Same single-choice toggling as in the dysmenorrhea dialog.
			cb_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cb_1.toggle();
					if (cb_2.isChecked())
						cb_2.setChecked(false);
					if (cb_3.isChecked())
						cb_3.setChecked(false);
				}
			});

			cb_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cb_2.toggle();
					if (cb_1.isChecked())
						cb_1.setChecked(false);
					if (cb_3.isChecked())
						cb_3.setChecked(false);
				}
			});

			cb_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cb_3.toggle();
					if (cb_1.isChecked())
						cb_1.setChecked(false);
					if (cb_2.isChecked())
						cb_2.setChecked(false);
				}
			});

			// 排便
			defecationItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (state == 1)
						UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_DEFECATEPREGNANT.getTotalEvent() });
					else
						UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_DEFECATEPREPARE.getTotalEvent() });
					// The callback returns early without a listener. Otherwise it sends a
					// PERIOD_SYM node for "排便正常" with the new flag.
					defecationItem.setCheckBoxCallBack(new EventItem.CheckBoxClickCallBack() {
						@Override
						public void onResult(String result, Boolean value) {
							if (resultCallBack == null)
								return;
							JSONObject outData = new JSONObject();
							JSONArray resultArray = new JSONArray();

							try {
								JSONObject node = new JSONObject();
								node.put("value", "排便正常");
								node.put("flag", value);
								resultArray.put(node);
								outData.put("sym_data", resultArray);
							} catch (Exception e) {
							}
							if (resultCallBack != null)
								resultCallBack.onResult(EventLogic.TYPE.PERIOD_SYM.getId(), outData.toString());
						}
					});
					defecationItem.doChecked(defecationView);
				}
			});

			// 运动
			sportItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Unlike defecation, the analytics event for exercise is sent from the
					// checkbox callback, after doChecked, not on the click itself.
					sportItem.setCheckBoxCallBack(new EventItem.CheckBoxClickCallBack() {
						@Override
						public void onResult(String result, Boolean value) {
							if (state == 1)
								UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_SPORTPREGNANT.getTotalEvent() });
							else
								UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_SPORTPREPARE.getTotalEvent() });
							if (resultCallBack != null) {
								JSONObject outData = new JSONObject();
								JSONArray resultArray = new JSONArray();

								try {
									JSONObject node = new JSONObject();
									node.put("value", "运动普通");
									node.put("flag", value);
									resultArray.put(node);
									outData.put("sym_data", resultArray);
								} catch (Exception e) {
								}
								if (resultCallBack != null)
									resultCallBack.onResult(EventLogic.TYPE.PERIOD_SYM.getId(), outData.toString());
							}
						}
					});
					sportItem.doChecked(sportView);
				}
			});

			root.addView(sleepView);
			root.addView(defecationView);
			root.addView(sportView);

			// 体重
			if (state != 1) {
				// Weight is added only outside pregnancy mode; in pregnancy mode the weight row
				// comes from getPregnancyViewList instead.
				View weightView = createWeightView(oldRecords);
				root.addView(weightView);
				// 怀孕无体重

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * Builds the symptom, taboo and remark rows. It reads the oldRecords and state fields, so
	 * setRecordsData and setState must run first. An exception before the addView calls returns an
	 * empty layout.
	 */
	public LinearLayout getOtherViewList() {
		LinearLayout root = new LinearLayout(mcontext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(params);
		root.setOrientation(LinearLayout.VERTICAL);

		try {
			View symView, eschewView, remarkView;

			// 症状 （在弹窗中根据模式不同分别实现)
			recordItem = new RecordItem(EventLogic.TYPE.PERIOD_SYM, Misc.getStrValue(R.string.addevent_other_26), enable, R.drawable.feedback_like);
			// Both the symptom and taboo rows get the shared enable field's current value; as
			// plain rows, only their tips are set here.
			final EventItem symItem = new EventItem(mcontext, recordItem, VIEW_TYPE_NON_CHECKBOX);
			symView = symItem.getView(mcontext);

			// 禁忌
			recordItem = new RecordItem(EventLogic.TYPE.PERIOD_SYM, Misc.getStrValue(R.string.addevent_other_60), enable, R.drawable.feedback_like);
			final EventItem escehewItem = new EventItem(mcontext, recordItem, VIEW_TYPE_NON_CHECKBOX);
			eschewView = escehewItem.getView(mcontext);

			// 备注 回显
			recordItem = new RecordItem(EventLogic.TYPE.PERIOD_INFO, Misc.getStrValue(R.string.addevent_other_59), false, R.drawable.feedback_like);
			final EventItem remarkItem = new EventItem(mcontext, recordItem, VIEW_TYPE_NON_CHECKBOX);
			remarkView = remarkItem.getView(mcontext);
			// The tip shows at most 15 characters of the remark plus the ellipsis resource; a
			// 20-character remark shows its first 15.
			String remarkvalue = oldRecords.get(EventLogic.TYPE.PERIOD_INFO.getId());
			if (!TextUtils.isEmpty(remarkvalue)) {
				if (remarkvalue.length() > 15) {
					remarkvalue = remarkvalue.substring(0, 15) + Misc.getStrValue(R.string.ellipsis);
				}
				remarkItem.setTip(remarkView, remarkvalue);
			}

			// The click passes the full saved remark from the field map, read at click time, to
			// RemarkActivity under remarkRequestCode.
			remarkItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (state == 1)
						UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_MEMOPREGNANT.getTotalEvent() });
					else
						UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_MEMOPREPARE.getTotalEvent() });
					Intent intent = new Intent(mcontext, RemarkActivity.class);
					intent.putExtra("oldremark", oldRecords.get(EventLogic.TYPE.PERIOD_INFO.getId()));
					Misc.startActivityForResult(intent, remarkRequestCode);
				}
			});

			// symRecords maps each symptom label to its saved flag; a label counts as checked when
			// its value matches "1".
			HashMap<String, String> symRecords = new SymEvent(oldRecords.get(EventLogic.TYPE.PERIOD_SYM.getId())).getSymRecords();
			ArrayList<String> lists = EventLogic.getNormalSymRecord();

			View symDialogView = Misc.inflate(R.layout.calendar_event_syms);
			// 弹窗
			final DialogWap symDialog = new DialogWap(mcontext, symDialogView, Misc.getStrValue(R.string.other_button_ok), Misc.getStrValue(R.string.other_button_clear), Misc.getStrValue(R.string.addevent_other_26), false);
			final CheckedTextView cb_01 = (CheckedTextView) symDialogView.findViewById(R.id.cb_01);
			final CheckedTextView cb_02 = (CheckedTextView) symDialogView.findViewById(R.id.cb_02);
			final CheckedTextView cb_03 = (CheckedTextView) symDialogView.findViewById(R.id.cb_03);
			final CheckedTextView cb_04 = (CheckedTextView) symDialogView.findViewById(R.id.cb_04);
			final CheckedTextView cb_05 = (CheckedTextView) symDialogView.findViewById(R.id.cb_05);
			final CheckedTextView cb_06 = (CheckedTextView) symDialogView.findViewById(R.id.cb_06);
			final CheckedTextView cb_07 = (CheckedTextView) symDialogView.findViewById(R.id.cb_07);
			final CheckedTextView cb_08 = (CheckedTextView) symDialogView.findViewById(R.id.cb_08);
			final CheckedTextView cb_09 = (CheckedTextView) symDialogView.findViewById(R.id.cb_09);
			final CheckedTextView cb_10 = (CheckedTextView) symDialogView.findViewById(R.id.cb_10);
			final CheckedTextView cb_11 = (CheckedTextView) symDialogView.findViewById(R.id.cb_11);
			final CheckedTextView cb_12 = (CheckedTextView) symDialogView.findViewById(R.id.cb_12);

			// Only cb_01 to cb_10 carry symptoms. cb_11 and cb_12 are only hidden in pregnancy
			// mode.
			final CheckedTextView[] checkViewList = new CheckedTextView[] { cb_01, cb_02, cb_03, cb_04, cb_05, cb_06, cb_07, cb_08, cb_09, cb_10 };
			int listLength = checkViewList.length;

			// 根据模式调整dialog布局
			if (state == 1) {
				// Pregnancy mode swaps in the pregnancy symptom labels, shows the fourth row and
				// hides its two extra cells. Other modes hide that row and use only the first nine
				// views, so lists must hold at least listLength labels.
				lists.clear();
				lists = EventLogic.getPregnantSymRecord(); // 孕期症状内容调整
				symDialogView.findViewById(R.id.syms_ll_4).setVisibility(View.VISIBLE);
				cb_11.setVisibility(View.INVISIBLE);
				cb_12.setVisibility(View.INVISIBLE);

			} else { // 个性模式隐藏
				symDialogView.findViewById(R.id.syms_ll_4).setVisibility(View.GONE);
				listLength -= 1;
			}
			symItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (state == 1)
						UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_SYMTOMPREGNANT.getTotalEvent() });
					else {
						UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_SYMPTOMPREPARE.getTotalEvent() });
					}
					symDialog.show();
				}
			});

			StringBuilder sb = new StringBuilder();

			// For each view in use, this sets a toggle-on-click handler, the saved check state and
			// the label text. It also collects the checked labels, joined by ASCII commas, for the
			// tip.
			for (int i = 0; i < listLength; i++) {
				final CheckedTextView tmp = checkViewList[i];
				checkViewList[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tmp.toggle();
					}
				});

				boolean isChecked = Misc.isTrue(symRecords.get(lists.get(i)), "1");
				checkViewList[i].setChecked(isChecked);
				checkViewList[i].setText(lists.get(i));// 补充每一个checkview文字
				if (isChecked) {
					sb.append(lists.get(i) + ",");
				}
			}
			// Drops the trailing separator, so "a,b," becomes "a,b".
			if (sb.length() > 0) {
				sb.replace(sb.length() - 1, sb.length(), "");
			}
			// A summary longer than 12 characters keeps its first 13 and gets the ellipsis
			// resource appended; a 20-character summary becomes 13 characters plus the ellipsis.
			if (sb.length() > 12) {
				sb.delete(13, sb.length());
				sb.append(Misc.getStrValue(R.string.ellipsis));
			}
			symItem.setTip(symView, sb.toString());

			// Confirm builds one node per view in use, with its current text and check state, so
			// the saved record lists every symptom with a flag. The tip is rebuilt with full-width
			// commas and trimmed the same way.
			symDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONObject outData = new JSONObject();
					JSONArray resultArray = new JSONArray();
					try {
						StringBuilder sb = new StringBuilder();
						// This length must match the listLength rule above (10 in pregnancy mode,
						// 9 otherwise); otherwise the hidden tenth view would be reported.
						int length = checkViewList.length;
						if (state != 1)
							length -= 1;
						for (int i = 0; i < length; i++) {
							JSONObject node = new JSONObject();
							node.put("value", checkViewList[i].getText().toString());
							if (checkViewList[i].isChecked()) {
								sb.append(checkViewList[i].getText().toString());
								sb.append("，");
								node.put("flag", true);
							} else {
								node.put("flag", false);
							}
							resultArray.put(node);
						}
						if (sb.length() > 0) {
							sb.replace(sb.length() - 1, sb.length(), "");
						}
						if (sb.length() > 12) {
							sb.delete(13, sb.length());
							sb.append(Misc.getStrValue(R.string.ellipsis));
						}
						symItem.setTip(symView, sb.toString());
						outData.put("sym_data", resultArray);
						if (resultCallBack != null)
							resultCallBack.onResult(EventLogic.TYPE.PERIOD_SYM.getId(), outData.toString());
					} catch (Exception e) {
					}
				}
			});

			/**
			 * 清空症状
			 */
			symDialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
				// Clear unchecks the same range of views and sends every label with flag false.
				public void onClick(DialogInterface dialog, int which) {

					JSONObject outData = new JSONObject();
					JSONArray resultArray = new JSONArray();
					try {
						int length = checkViewList.length;
						if (state != 1)
							length -= 1;
						for (int i = 0; i < length; i++) {
							checkViewList[i].setChecked(false);
							JSONObject node = new JSONObject();
							node.put("value", checkViewList[i].getText().toString());
							node.put("flag", false);
							resultArray.put(node);
						}
						symItem.setTip(symView, "");
						outData.put("sym_data", resultArray);
						if (resultCallBack != null)
							resultCallBack.onResult(EventLogic.TYPE.PERIOD_SYM.getId(), outData.toString());
					} catch (Exception e) {
					}

				}
			});

			// 禁忌 回显 逻辑
			symRecords = new SymEvent(oldRecords.get(EventLogic.TYPE.PERIOD_SYM.getId())).getSymRecords();
			// symRecords is parsed again from the same PERIOD_SYM string; the taboo dialog uses
			// the first four labels of the normal taboo list.
			lists = EventLogic.getNormalTabooRecord();

			View escehewDialogView = Misc.inflate(R.layout.calendar_event_syms);
			final DialogWap sescehewDialog = new DialogWap(mcontext, escehewDialogView, Misc.getStrValue(R.string.other_button_ok), Misc.getStrValue(R.string.other_button_clear), Misc.getStrValue(R.string.addevent_other_60), false);

			final CheckedTextView cb_011 = (CheckedTextView) escehewDialogView.findViewById(R.id.cb_01);
			final CheckedTextView cb_021 = (CheckedTextView) escehewDialogView.findViewById(R.id.cb_02);
			final CheckedTextView cb_031 = (CheckedTextView) escehewDialogView.findViewById(R.id.cb_03);
			final CheckedTextView cb_041 = (CheckedTextView) escehewDialogView.findViewById(R.id.cb_04);
			final CheckedTextView cb_051 = (CheckedTextView) escehewDialogView.findViewById(R.id.cb_05);
			final CheckedTextView cb_061 = (CheckedTextView) escehewDialogView.findViewById(R.id.cb_06);

			// A second inflation of the symptom layout is used, with only its first four cells.
			// Rows 3 and 4 are hidden, and cells 5 and 6 are made invisible.
			final CheckedTextView[] checkViewList1 = new CheckedTextView[] { cb_011, cb_021, cb_031, cb_041 };

			escehewDialogView.findViewById(R.id.syms_ll_3).setVisibility(View.GONE);
			escehewDialogView.findViewById(R.id.syms_ll_4).setVisibility(View.GONE);
			cb_051.setVisibility(View.INVISIBLE);
			cb_061.setVisibility(View.INVISIBLE);

			escehewItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (state == 1)
						UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_TABOOPREGNANT.getTotalEvent() });
					else
						UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_TABOOPREPARE.getTotalEvent() });
					sescehewDialog.show();
				}
			});
			StringBuilder sb1 = new StringBuilder();
			// Text is set before the check state, from lists.get(i), so the taboo list needs at
			// least four entries. The summary uses full-width commas and is not truncated.
			for (int i = 0; i < checkViewList1.length; i++) {
				final CheckedTextView tmp = checkViewList1[i];
				checkViewList1[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tmp.toggle();
					}
				});
				checkViewList1[i].setText(lists.get(i));// 补充每一个checkview文字
				boolean isChecked = Misc.isTrue(symRecords.get(lists.get(i)), "1");
				checkViewList1[i].setChecked(isChecked);
				if (isChecked) {
					sb1.append(lists.get(i));
					sb1.append("，");
				}
			}
			if (sb1.length() > 0) {
				sb1.replace(sb1.length() - 1, sb1.length(), "");
			}
			escehewItem.setTip(eschewView, sb1.toString());

			// Confirm sends all four taboo labels with flags under PERIOD_SYM, the same type the
			// symptom dialog writes.
			sescehewDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONObject outData = new JSONObject();
					JSONArray resultArray = new JSONArray();
					try {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < checkViewList1.length; i++) {
							JSONObject node = new JSONObject();
							node.put("value", checkViewList1[i].getText().toString());
							if (checkViewList1[i].isChecked()) {
								sb.append(checkViewList1[i].getText().toString() + ",");
								node.put("flag", true);
							} else {
								node.put("flag", false);
							}
							resultArray.put(node);
						}
						if (sb.length() > 0) {
							sb.replace(sb.length() - 1, sb.length(), "");
						}
						escehewItem.setTip(eschewView, sb.toString());
						outData.put("sym_data", resultArray);
						if (resultCallBack != null)
							resultCallBack.onResult(EventLogic.TYPE.PERIOD_SYM.getId(), outData.toString());
					} catch (Exception e) {
					}
				}
			});

			/**
			 * 清空禁忌
			 */
			sescehewDialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
				// Clear unchecks all four and sends them with flag false.
				public void onClick(DialogInterface dialog, int which) {
					JSONObject outData = new JSONObject();
					JSONArray resultArray = new JSONArray();
					try {
						for (int i = 0; i < checkViewList1.length; i++) {
							checkViewList1[i].setChecked(false);
							JSONObject node = new JSONObject();
							node.put("value", checkViewList1[i].getText().toString());
							node.put("flag", false);
							resultArray.put(node);
						}
						escehewItem.setTip(eschewView, "");
						outData.put("sym_data", resultArray);
						if (resultCallBack != null)
							resultCallBack.onResult(EventLogic.TYPE.PERIOD_SYM.getId(), outData.toString());
					} catch (Exception e) {
					}

				}
			});

			// Rows are added as symptom, taboo, remark.
			root.addView(symView);
			root.addView(eschewView);
			root.addView(remarkView);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	// 白带
	private View createLenuView(Map<Long, String> oldRecords) {
		// Builds the white-discharge row and its ten-choice dialog. On any exception it returns
		// null, which makes the caller's addView throw inside the caller's own catch.
		View view;
		try {
			// 无checkbox
			recordItem = new RecordItem(EventLogic.TYPE.PERIOD_LEU, Misc.getStrValue(R.string.addevent_other_36), false, R.drawable.feedback_like);
			final EventItem vaginalItem = new EventItem(mcontext, recordItem, VIEW_TYPE_NON_CHECKBOX);
			view = vaginalItem.getView(mcontext);
			final View vaginalView = view;

			View vaginalDialogView = Misc.inflate(R.layout.calendar_event_leu);
			// 弹窗
			final DialogWap vaginalDialog = new DialogWap(mcontext, vaginalDialogView, Misc.getStrValue(R.string.other_button_ok), Misc.getStrValue(R.string.other_button_clear), Misc.getStrValue(R.string.addevent_other_36), false);
			final CheckedTextView cb_01 = (CheckedTextView) vaginalDialogView.findViewById(R.id.cb_01);
			final CheckedTextView cb_11 = (CheckedTextView) vaginalDialogView.findViewById(R.id.cb_11);
			final CheckedTextView cb_12 = (CheckedTextView) vaginalDialogView.findViewById(R.id.cb_12);
			final CheckedTextView cb_13 = (CheckedTextView) vaginalDialogView.findViewById(R.id.cb_13);
			final CheckedTextView cb_21 = (CheckedTextView) vaginalDialogView.findViewById(R.id.cb_21);
			final CheckedTextView cb_22 = (CheckedTextView) vaginalDialogView.findViewById(R.id.cb_22);
			final CheckedTextView cb_23 = (CheckedTextView) vaginalDialogView.findViewById(R.id.cb_23);
			final CheckedTextView cb_24 = (CheckedTextView) vaginalDialogView.findViewById(R.id.cb_24);
			final CheckedTextView cb_25 = (CheckedTextView) vaginalDialogView.findViewById(R.id.cb_25);
			final CheckedTextView cb_26 = (CheckedTextView) vaginalDialogView.findViewById(R.id.cb_26);

			// Order matters: index i pairs each view with lenuData[i] when the JSON is written.
			final CheckedTextView[] checkViewList = new CheckedTextView[] { cb_01, cb_11, cb_12, cb_13, cb_21, cb_22, cb_23, cb_24, cb_25, cb_26 };

			String symLeu = oldRecords.get(EventLogic.TYPE.PERIOD_SYM.getId());

			// 回显
			if (symLeu != null && symLeu.contains("白带")) {
				// Prefill matches each fixed phrase as a substring of PERIOD_SYM, checks its view
				// and collects a resource label for the tip; several can match at once.
				ArrayList<String> result = new ArrayList<String>();
				if (symLeu.contains("白带异味")) {
					cb_01.setChecked(true);
					result.add(Misc.getStrValue(R.string.addevent_other_2));
				}
				if (symLeu.contains("白带发白")) {
					cb_11.setChecked(true);
					result.add(Misc.getStrValue(R.string.addevent_other_6));
				}
				if (symLeu.contains("白带发黄")) {
					cb_12.setChecked(true);
					result.add(Misc.getStrValue(R.string.addevent_leu_yellow));
				}
				if (symLeu.contains("白带血色")) {
					cb_13.setChecked(true);
					result.add(Misc.getStrValue(R.string.addevent_leu_blood));
				}
				if (symLeu.contains("白带拉丝")) {
					cb_21.setChecked(true);
					result.add(Misc.getStrValue(R.string.addevent_leu_draw));
				}
				if (symLeu.contains("白带粘稠")) {
					cb_22.setChecked(true);
					result.add(Misc.getStrValue(R.string.addevent_other_7));
				}
				if (symLeu.contains("白带量多")) {
					cb_23.setChecked(true);
					result.add(Misc.getStrValue(R.string.addevent_leu_large));
				}
				if (symLeu.contains("白带渣状")) {
					cb_24.setChecked(true);
					result.add(Misc.getStrValue(R.string.addevent_other_3));
				}
				if (symLeu.contains("白带块状")) {
					cb_25.setChecked(true);
					result.add(Misc.getStrValue(R.string.addevent_other_8));
				}
				if (symLeu.contains("白带泡沫")) {
					cb_26.setChecked(true);
					result.add(Misc.getStrValue(R.string.addevent_leu_foam));
				}

				// Labels are joined with spaces, then cut to 13 characters plus the ellipsis
				// resource when longer than 12.
				StringBuilder sbStr = new StringBuilder();
				sbStr.append(Misc.join(result.toArray(), " "));// 以空格分隔

				if (sbStr.length() > 12) {
					sbStr.delete(13, sbStr.length());
					sbStr.append(Misc.getStrValue(R.string.ellipsis));
				}

				vaginalItem.setTip(vaginalView, sbStr.toString());
			}

			vaginalItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (state == 1)
						UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_LEUCORRHEAPREGNANT.getTotalEvent() });
					else
						UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_LEUCORRHEAPREPARE.getTotalEvent() });
					vaginalDialog.show();
				}
			});

			// Every choice toggles on its own, so any number can be checked.
			for (int i = 0; i < checkViewList.length; i++) {
				final CheckedTextView tmp = checkViewList[i];
				checkViewList[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tmp.toggle();
					}
				});
			}

			// Confirm sends all ten lenuData labels with flags, as "leu_data" under PERIOD_LEU.
			// The tip uses the views' own texts instead.
			vaginalDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					JSONObject outData = new JSONObject();
					JSONArray resultArray = new JSONArray();
					try {
						StringBuilder sbStr = new StringBuilder();
						for (int i = 0; i < checkViewList.length; i++) {
							JSONObject node = new JSONObject();
							node.put("value", lenuData[i]);
							if (checkViewList[i].isChecked()) {
								sbStr.append(checkViewList[i].getText().toString() + " ,");
								node.put("flag", true);
							} else {
								node.put("flag", false);
							}
							resultArray.put(node);
						}
						// Each checked label was followed by " ,". Removing the last character
						// drops the final comma but keeps the space before it.
						if (sbStr.length() > 0) {
							sbStr.replace(sbStr.length() - 1, sbStr.length(), "");
						}

						if (sbStr.length() > 12) {
							sbStr.delete(13, sbStr.length());
							sbStr.append(Misc.getStrValue(R.string.ellipsis));
						}
						vaginalItem.setTip(vaginalView, sbStr.toString());
						outData.put("leu_data", resultArray);
						if (resultCallBack != null)
							resultCallBack.onResult(EventLogic.TYPE.PERIOD_LEU.getId(), outData.toString());
					} catch (Exception e) {
					}
				}
			});
			/**
			 * 清空白带
			 */
			vaginalDialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					JSONObject outData = new JSONObject();
					JSONArray resultArray = new JSONArray();
					try {
						for (int i = 0; i < checkViewList.length; i++) {
							checkViewList[i].setChecked(false);
							JSONObject node = new JSONObject();
							node.put("value", lenuData[i]);
							node.put("flag", false);
							resultArray.put(node);
						}
						vaginalItem.setTip(vaginalView, "");
						outData.put("leu_data", resultArray);
						if (resultCallBack != null)
							resultCallBack.onResult(EventLogic.TYPE.PERIOD_LEU.getId(), outData.toString());
					} catch (Exception e) {
					}

				}
			});
		} catch (Exception e) {
			// A null return signals failure to the caller.
			view = null;
		}
		return view;

	}

	/**
	 * Builds the intercourse checkbox row. A missing value or "0" starts it unchecked, and each
	 * toggle sends "1" or "0" under PERIOD_SEX. Failure returns null.
	 */
	private View createSexView(final Map<Long, String> oldRecords) {
		View view;
		try {
			enable = (oldRecords.get(EventLogic.TYPE.PERIOD_SEX.getId()) == null || oldRecords.get(EventLogic.TYPE.PERIOD_SEX.getId()).equals("0")) ? false : true;
			recordItem = new RecordItem(EventLogic.TYPE.PERIOD_SEX, Misc.getStrValue(R.string.addevent_other_23), enable, R.drawable.feedback_like);
			final EventItem intercourseItem = new EventItem(mcontext, recordItem, VIEW_TYPE_HAVE_CHECKBOX);
			view = intercourseItem.getView(mcontext);
			final View intercourseView = view;

			intercourseItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (state == 1)
						UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_SEXPREGNANT.getTotalEvent() });
					else
						UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_SEXPREPARE.getTotalEvent() });
					intercourseItem.setCheckBoxCallBack(new EventItem.CheckBoxClickCallBack() {
						@Override
						public void onResult(String result, Boolean value) {
							if (resultCallBack != null) {
								// The callback is set again on every click, before doChecked fires
								// it.
								resultCallBack.onResult(EventLogic.TYPE.PERIOD_SEX.getId(), value ? "1" : "0");
							}
						}
					});

					intercourseItem.doChecked(intercourseView);
				}
			});

		} catch (Exception e) {
			view = null;
		}
		return view;
	}

	/**
	 * Builds the weight row and its two-wheel dialog: whole kilograms from EventLogic's min to
	 * max, and tenths 0 to 9. Failure returns null.
	 */
	private View createWeightView(Map<Long, String> oldRecords) {
		View view;
		try {

			recordItem = new RecordItem(EventLogic.TYPE.PERIOD_WEIGHT, false, R.drawable.feedback_like);
			final EventItem weightItem = new EventItem(mcontext, recordItem, VIEW_TYPE_NON_CHECKBOX);
			view = weightItem.getView(mcontext);
			final View weightView = view;

			View weightDialogView = Misc.inflate(R.layout.calendar_event_weight);
			final DialogWap weightDialog = new DialogWap(mcontext, weightDialogView, Misc.getStrValue(R.string.other_button_ok), Misc.getStrValue(R.string.other_button_clear),
					Misc.getStrValue(R.string.addevent_other_28), false);

			weightItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (state == 1)
						UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_WEIGHTPREGNANT.getTotalEvent() });
					else
						UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_WEIGHTPREPARE.getTotalEvent() });

					weightDialog.show();
				}
			});

			// min is final because the OK handler needs it to turn the wheel index back into
			// kilograms.
			final int min = (int) EventLogic.getMinWeight();
			int max = (int) EventLogic.getMaxWeight();

			// A missing or non-positive weight falls back to the default weight, with no tip; a
			// positive one is shown as "<value>kg".
			Float number = (float) Misc.parseDouble(oldRecords.get(EventLogic.TYPE.PERIOD_WEIGHT.getId()), 0d);
			if (!(number > 0)) {
				number = EventLogic.getDefaultWeight(true);
			} else {
				weightItem.setTip(weightView, number + "kg");
			}

			// These ids come from the weight layout, which reuses the temperature picker's id
			// names.
			weightNum1 = (RollingWheelView) weightDialogView.findViewById(R.id.bbtPicker1);
			weightNum1.setViewAdapter(new NumericWheelAdapter(mcontext, min, max, "%03d"));
			weightNum1.setCyclic(true);
			weightNum2 = (RollingWheelView) weightDialogView.findViewById(R.id.bbtPicker2);
			weightNum2.setViewAdapter(new NumericWheelAdapter(mcontext, 0, 9));
			weightNum2.setCyclic(true);

			// For 55.5 kg the first wheel's index is 55 minus min, and the second is 555 % 10 = 5.
			weightNum1.setCurrentItem((int) (number / 1) - min);
			weightNum2.setCurrentItem(((int) (number * 10)) % 10);
			weightDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Recombines as index + min + tenths/10; for indexes 55 − min and 5 this gives
					// 55.5, sent as "55.5".
					float number = (float) weightNum1.getCurrentItem() + min + (float) weightNum2.getCurrentItem() / 10.f;
					if (number > 0) {
						weightItem.setTip(weightView, number + "kg");
						if (resultCallBack != null)
							resultCallBack.onResult(EventLogic.TYPE.PERIOD_WEIGHT.getId(), "" + number);
					}
				}
			});

			/**
			 * 清空体重
			 */
			weightDialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
				// Clear blanks the tip and sends an empty PERIOD_WEIGHT.
				public void onClick(DialogInterface dialog, int which) {
					weightItem.setTip(weightView, "");
					if (resultCallBack != null)
						resultCallBack.onResult(EventLogic.TYPE.PERIOD_WEIGHT.getId(), "");
				}
			});

		} catch (Exception e) {
			view = null;
		}
		return view;
	}

	/**
	 * Pop-up variant of the fetal movement picker. It adds a MenuPopView to rootView, and tapping
	 * the row loads the wheel into it. Failure returns null.
	 */
	public View createFetalView(Map<Long, String> oldRecords, RelativeLayout rootView) {
		View view;
		try {
			recordItem = new RecordItem(EventLogic.TYPE.FETAL_MOVEMENT, false, R.drawable.feedback_like);
			final EventItem fetalItem = new EventItem(mcontext, recordItem, VIEW_TYPE_NON_CHECKBOX);
			view = fetalItem.getView(mcontext);

			// The pop-up is added to the given RelativeLayout on every call, so each call adds
			// another pop-up to that layout.
			popMenu = new MenuPopView(mcontext);
			rootView.addView(popMenu);
			((TextView) popMenu.findViewById(R.id.menu_line)).setText(Misc.getStrValue(R.string.addevent_other_56));

			viewInfo = LayoutInflater.from(mcontext).inflate(R.layout.ex_mode_pop_menu_info, null);
			numberPicker = (RollingWheelView) viewInfo.findViewById(R.id.number_st);
			final String temp = oldRecords.get(EventLogic.TYPE.FETAL_MOVEMENT.getId());
			final View fetalView = view;

			// Confirm pulls the pop-up down, shows the wheel index as the tip and reports it under
			// FETAL_MOVEMENT.
			fetalNumberListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popMenu.pullDown();
					// This variant reports the wheel index, which equals the count because the wheel starts at 0.
					fetalItem.setTip(fetalView, "" + numberPicker.getCurrentItem());
					if (resultCallBack != null)
						resultCallBack.onResult(EventLogic.TYPE.FETAL_MOVEMENT.getId(), "" + numberPicker.getCurrentItem());
					popMenu.pullDown();
				}
			};
			// On each tap this rebinds the content and the confirm button, resets the adapter to 0
			// to 12, then restores the position: 5 when nothing is saved, otherwise the saved
			// count parsed as an integer.
			fetalItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popMenu.setContent(viewInfo);
					popMenu.findViewById(R.id.menu_back_btn).setOnClickListener(fetalNumberListener);
					numberPicker.setCyclic(true);
					// Index i shows the number i, zero-padded to two digits.
					numberPicker.setViewAdapter(new NumericWheelAdapter(mcontext, 0, 12, "%02d"));
					if (temp == null || "".equals(temp))
						numberPicker.setCurrentItem(5);
					else
						numberPicker.setCurrentItem(Integer.parseInt(temp));
					popMenu.pullUp();
				}
			});
		} catch (Exception e) {
			view = null;
		}
		return view;
	}

	/**
	 * Builds the dialog-based fetal movement row. It has no try/catch, so a non-numeric saved
	 * value makes Integer.parseInt throw into getPregnancyViewList.
	 */
	private View createFetalMovementView(Map<Long, String> oldRecords) {
		View fetalView;
		recordItem = new RecordItem(EventLogic.TYPE.FETAL_MOVEMENT, false, R.drawable.feedback_like);
		final EventItem fetalItem = new EventItem(mcontext, recordItem, VIEW_TYPE_NON_CHECKBOX);
		fetalView = fetalItem.getView(mcontext);

		viewInfo1 = LayoutInflater.from(mcontext).inflate(R.layout.ex_mode_pop_menu_info, null);
		TextView numberpicktxt = (TextView) viewInfo1.findViewById(R.id.numberPickTitle);
		numberpicktxt.setVisibility(View.VISIBLE);
		numberpicktxt.setText(Misc.getStrValue(R.string.addevent_other_56));
		final DialogWap fetalDialog = new DialogWap(mcontext, viewInfo1, Misc.getStrValue(R.string.other_button_ok), Misc.getStrValue(R.string.other_button_clear),
				Misc.getStrValue(R.string.addevent_other_52), false);
		numberPicker1 = (RollingWheelView) viewInfo1.findViewById(R.id.number_st);
		final String temp = oldRecords.get(EventLogic.TYPE.FETAL_MOVEMENT.getId());
		numberPicker1.setCyclic(true);
		// Wheel of counts 0 to 12, wrapping, with index equal to count.
		numberPicker1.setViewAdapter(new NumericWheelAdapter(mcontext, 0, 12, "%02d"));
		// No saved count puts the wheel at 5 with no tip. A saved count sets the tip to the count
		// plus the unit resource and moves the wheel there.
		if (temp == null || "".equals(temp))// 没有东西
		{
			numberPicker1.setCurrentItem(5);
		} else {
			fetalItem.setTip(fetalView, temp + Misc.getStrValue(R.string.addevent_other_58));
			numberPicker1.setCurrentItem(Integer.parseInt(temp));
		}
		fetalItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_FETALMOVEMENT.getTotalEvent() });
				fetalDialog.show();
			}
		});

		fetalDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirm shows and sends the wheel index as the count. Clear blanks the tip and
				// sends an empty value; the wheel keeps its position.
				fetalItem.setTip(fetalView, numberPicker1.getCurrentItem() + Misc.getStrValue(R.string.addevent_other_58));
				if (resultCallBack != null) {
					resultCallBack.onResult(EventLogic.TYPE.FETAL_MOVEMENT.getId(), "" + numberPicker1.getCurrentItem());
				}
			}
		});

		/**
		 * 清空胎动
		 */
		fetalDialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				fetalItem.setTip(fetalView, "");
				if (resultCallBack != null) {
					resultCallBack.onResult(EventLogic.TYPE.FETAL_MOVEMENT.getId(), "");
				}
			}
		});

		return fetalView;

	}

	/**
	 * Builds the fetal heart rate row the same way as the movement row, with values 0 to 200 and a
	 * different unit. It also lets Integer.parseInt failures escape.
	 */
	private View createFetalFhrView(Map<Long, String> oldRecords) {
		View fetalView;
		recordItem = new RecordItem(EventLogic.TYPE.FETAL_FHR, false, R.drawable.feedback_like);
		final EventItem fetalItem = new EventItem(mcontext, recordItem, VIEW_TYPE_NON_CHECKBOX);
		fetalView = fetalItem.getView(mcontext);

		viewInfo2 = LayoutInflater.from(mcontext).inflate(R.layout.ex_mode_pop_menu_info, null);
		TextView numberpicktxt = (TextView) viewInfo2.findViewById(R.id.numberPickTitle);
		numberpicktxt.setVisibility(View.VISIBLE);
		numberpicktxt.setText(Misc.getStrValue(R.string.addevent_other_55));
		final DialogWap fetalDialog = new DialogWap(mcontext, viewInfo2, Misc.getStrValue(R.string.other_button_ok), Misc.getStrValue(R.string.other_button_clear),
				Misc.getStrValue(R.string.addevent_other_53), false);
		numberPicker2 = (RollingWheelView) viewInfo2.findViewById(R.id.number_st);
		final String temp = oldRecords.get(EventLogic.TYPE.FETAL_FHR.getId());
		numberPicker2.setCyclic(true);
		// Index equals rate, shown as three digits, so the saved rate can be used as the index
		// directly.
		numberPicker2.setViewAdapter(new NumericWheelAdapter(mcontext, 0, 200, "%03d"));
		if (temp == null || "".equals(temp))// 没有东西
		{
			// An empty record starts the wheel at 140 with no tip.
			numberPicker2.setCurrentItem(140);
		} else {
			fetalItem.setTip(fetalView, temp + Misc.getStrValue(R.string.addevent_other_57));
			numberPicker2.setCurrentItem(Integer.parseInt(temp));
		}
		fetalItem.viewholder.rl_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				UbabyAnalystics.getInstance().sendEvent(new String[] { v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.MAINPAGE_CALENDAR_FETALHEART.getTotalEvent() });
				fetalDialog.show();
			}
		});

		fetalDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fetalItem.setTip(fetalView, numberPicker2.getCurrentItem() + Misc.getStrValue(R.string.addevent_other_57));
				if (resultCallBack != null)
					resultCallBack.onResult(EventLogic.TYPE.FETAL_FHR.getId(), "" + numberPicker2.getCurrentItem());
			}
		});

		/**
		 * 清空胎心率
		 */
		fetalDialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				fetalItem.setTip(fetalView, "");
				if (resultCallBack != null) {
					resultCallBack.onResult(EventLogic.TYPE.FETAL_FHR.getId(), "");
				}
			}
		});

		return fetalView;

	}

	/**
	 * Resets only the static icon_index; no views, dialogs or callbacks are released.
	 */
	public void destory() {
		icon_index = 1;
	}

	/**
	 * 到孕期信息的入口
	 */
	public View createPrePregnantView() {
		// Returns null when getPreparedDays gives -1 or less, so callers must check before adding
		// the view.
		View view = null;
		// The preparation day count is computed from all pregnancy ranges; values from 0 up show
		// the entry with "你已经备孕<days>天".
		long days = BabyUtil.getPreparedDays(CalendarLogic20.getAllPregnentRanges());
		if (days > -1l) {
			view = Misc.inflate(R.layout.calendar_record_pregnant_entrance);
			((TextView) view.findViewById(R.id.preparedDays)).setText("你已经备孕" + days + "天");
			view.findViewById(R.id.openPregnantBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Tapping the button first shows a confirmation dialog; only its success
					// button opens PredictPeriodActivity, under request code 32, and dismisses it.
					final DialogTips tips = new DialogTips(Misc.getStrValue(R.string.setubaby_40), Misc.getStrValue(R.string.setubaby_41), Misc.getStrValue(R.string.setubaby_42),
							Misc.getStrValue(R.string.setubaby_46), true, mcontext);
					tips.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Misc.startActivityForResult((new Intent(mcontext, PredictPeriodActivity.class)), 32);
							tips.dismiss();
						}
					});
					tips.show();
				}
			});
		}
		return view;
	}

}
