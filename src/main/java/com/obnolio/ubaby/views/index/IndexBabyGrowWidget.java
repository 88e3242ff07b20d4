/*
 * A card that shows a baby's name and the height, weight and head circumference recorded for one
 * calendar day, and opens the chart or a record screen when tapped. A caller passes the name, the
 * day's DayInfo and the birthday to bindData. bindData runs updateStatus to set recordDateline and
 * the hasBaby, isFuture and hasRecord flags, then builds the label strings and last values, and
 * refreshViews writes the labels. The click listeners read the same flags and fields, so what a
 * tap does follows the most recent bindData call. Each screen they open is started with request
 * code 301.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.RecordHeadCircumActivity;
import com.obnolio.ubaby.activity.baby.RecordHeightActivity;
import com.obnolio.ubaby.activity.baby.RecordWeightActivity;
import com.obnolio.ubaby.activity.course.BabyGrowthStatAct;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IndexBabyGrowWidget extends LinearLayout {

	private TextView nameView;
	private TextView graphView;
	private TextView heightView;
	private TextView weightView;
	private TextView headCircleView;
	private View growLayout;
	private View emptyLayout;
	private View heightLayout;
	private View weightLayout;
	private View headCircleLayout;

	/**
	 * The day being shown, copied from DayInfo.dateline by updateStatus and sent to the record
	 * screens; it stays 0 until a day is bound with a non-empty name.
	 */
	private long recordDateline = 0;
	private String nameText;
	private String heightText;
	private String weightText;
	private String headCircleText;
	/**
	 * Sent as lastRecordValue to the record screens; bindData sets it to the day's value, or to an
	 * empty string when the day can be recorded but has no such entry, and leaves it as it was
	 * otherwise.
	 */
	private String lastHeight;
	private String lastWeight;
	private String lastHeadCircle;
	boolean hasBaby = false;// 是否有宝宝
	boolean isFuture = false;// 是否是将来的日期
	boolean hasRecord = false;// 当前日期是否可记录

	public IndexBabyGrowWidget(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		// With attachToRoot true the layout's children sit directly under this LinearLayout, which
		// is why initViews can find them and must run after this call.
		LayoutInflater.from(context).inflate(R.layout.index_baby_grow_widget,
				this, true);
		this.setPadding(0, 10, 0, 0);
		initViews();
		initListeners();
	}

	private void initViews() {
		nameView = (TextView) findViewById(R.id.tv_baby_grow_name);
		graphView = (TextView) findViewById(R.id.tv_baby_grow_graph);
		heightView = (TextView) findViewById(R.id.tv_baby_grow_height);
		weightView = (TextView) findViewById(R.id.tv_baby_grow_weight);
		headCircleView = (TextView) findViewById(R.id.tv_baby_grow_headcircle);
		growLayout = findViewById(R.id.ll_baby_grow);
		emptyLayout = findViewById(R.id.ll_babygrow_empty);
		heightLayout = findViewById(R.id.record_height_ll);
		weightLayout = findViewById(R.id.record_weight_ll);
		headCircleLayout = findViewById(R.id.record_head_ll);
	}

	private void initListeners() {
		graphView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a baby the chart is not opened; only the message string is passed to
				// MiscUtils.logObjectDetail.
				if (hasBaby) {
					PageTracker.getInstance().track(
							new String[] {
									IndexBabyGrowWidget.this.getContext()
											.getClass().getSimpleName(),
									PageTracker.TrackEvent.MainPage_BabyGrow_Chart
											.toKey() });
					MiscUtils.startActivityForResultSafe(new Intent(getContext(),
							BabyGrowthStatAct.class),
							301);
				} else {
					MiscUtils.logObjectDetail("等有宝宝再来吧～");
				}
			}
		});

		heightLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasBaby) {
					// isFuture is set by updateStatus when the shown day is after today, and
					// recording such a day is refused with a message.
					if (isFuture) {
						MiscUtils.logObjectDetail("暂不提供穿越功能哦，先去记录宝宝今天的情况吧～");
					} else {
						PageTracker.getInstance().track(
								new String[] {
										IndexBabyGrowWidget.this.getContext()
												.getClass().getSimpleName(),
										PageTracker.TrackEvent.MainPage_BabyGrow_Height
												.toKey() });
						Intent intent = new Intent(getContext(),
								RecordHeightActivity.class);
						// The screen gets the day's current height, or an empty string if there is
						// none, and the day as a decimal string, so a recordDateline of 0 is sent
						// as "0".
						intent.putExtra("lastRecordValue", lastHeight);
						intent.putExtra("record_dateline", "" + recordDateline);
						MiscUtils.startActivityForResultSafe(intent,
								301);
					}
				} else {
					MiscUtils.logObjectDetail("等有宝宝再来吧～");
				}
			}
		});
		weightLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasBaby) {
					if (isFuture) {
						MiscUtils.logObjectDetail("暂不提供穿越功能哦，先去记录宝宝今天的情况吧～");
					} else {
						PageTracker.getInstance().track(
								new String[] {
										IndexBabyGrowWidget.this.getContext()
												.getClass().getSimpleName(),
										PageTracker.TrackEvent.MainPage_BabyGrow_Weight
												.toKey() });
						Intent intent = new Intent(getContext(),
								RecordWeightActivity.class);
						intent.putExtra("lastRecordValue", lastWeight);
						intent.putExtra("record_dateline", "" + recordDateline);
						MiscUtils.startActivityForResultSafe(intent,
								301);
					}
				} else {
					MiscUtils.logObjectDetail("等有宝宝再来吧～");
				}

			}
		});
		headCircleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasBaby) {
					if (isFuture) {
						MiscUtils.logObjectDetail("暂不提供穿越功能哦，先去记录宝宝今天的情况吧～");
					} else {
						PageTracker.getInstance().track(
								new String[] {
										IndexBabyGrowWidget.this.getContext()
												.getClass().getSimpleName(),
										PageTracker.TrackEvent.MainPage_BabyGrow_HeadCircumference
												.toKey() });
						// Unlike the height and weight intents, this one is built with the context
						// from ApplicationManager rather than the widget's own context.
						Intent intent = new Intent(
								ApplicationManager.getContext(),
								RecordHeadCircumActivity.class);
						intent.putExtra("lastRecordValue", lastHeadCircle);
						intent.putExtra("record_dateline", "" + recordDateline);
						MiscUtils.startActivityForResultSafe(intent,
								301);
					}
				} else {
					MiscUtils.logObjectDetail("等有宝宝再来吧～");
				}
			}
		});
		emptyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 仅拦截点击
			}
		});
	}

	/**
	 * 设置所有数据，并刷新UI
	 */
	public void bindData(String name, CalendarLogic20.DayInfo info, long birthday) {
		// TextUtils.isEmpty treats null and "" alike as no baby; updateStatus is then skipped, so
		// recordDateline and isFuture keep their earlier values.
		if (!TextUtils.isEmpty(name)) {
			updateStatus(info, birthday);
		} else {
			hasBaby = false;
			hasRecord = false;
		}
		if (hasBaby) {
			nameText = name;
		} else {
			nameText = "宝宝发育";
		}
		// hasRecord becomes true only in updateStatus, for a day on or after the birthday and not
		// after today. For example, a stored height of "72.5" gives the label "身高:72.5cm" and a
		// lastHeight of "72.5".
		if (hasRecord) {

			if (info.growthRecord.hasHeight) {
				heightText = "身高:" + info.growthRecord.height + "cm";
				lastHeight = info.growthRecord.height;
			} else {
				heightText = "身高:--";
				lastHeight = "";
			}

			if (info.growthRecord.hasWeight) {
				weightText = "体重:" + info.growthRecord.weight + "kg";
				lastWeight = info.growthRecord.weight;
			} else {
				weightText = "体重:--";
				lastWeight = "";
			}

			if (info.growthRecord.hasHeadCircle) {
				headCircleText = "头围:" + info.growthRecord.headCircle + "cm";
				lastHeadCircle = info.growthRecord.headCircle;
			} else {
				headCircleText = "头围:--";
				lastHeadCircle = "";
			}
		} else {
			// A day that cannot be recorded shows dashes for all three values, and the last values
			// from an earlier bind are kept.
			heightText = "身高:--";
			weightText = "体重:--";
			headCircleText = "头围:--";
		}

		refreshViews();

	}

	/**
	 * Today's date is formatted as yyyyMMdd and parsed to an eight-digit integer, and the day is
	 * compared against it and against the birthday, so all three values are expected in that same
	 * numeric form.
	 */
	private void updateStatus(CalendarLogic20.DayInfo dayInfo, long birthday) {
		recordDateline = dayInfo.dateline;
		Date date = new Date();
		int todayDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd")
				.format(date));
		// A birthday of 0, or a day before the birthday, means no baby for this day, and nothing
		// can be recorded.
		if (birthday == 0l | recordDateline < birthday) {
			// 无宝宝或者日历日期小于出生日期
			hasBaby = false;
			hasRecord = false;
		} else {
			hasBaby = true;
			// For a day after today only isFuture is set; hasRecord keeps whatever value it had
			// before.
			if (recordDateline > todayDate) {
				isFuture = true;
			} else {
				isFuture = false;
				hasRecord = true;
			}
		}
	}

	private void refreshViews() {
		nameView.setText(nameText);
		heightView.setText(heightText);
		weightView.setText(weightText);
		headCircleView.setText(headCircleText);
	}

}
