/*
 * Shows the mother's weight over the last 90 days as a chart, with a per-day readout and advice
 * text, in one of three modes read from preferences: preparing, pregnant or postpartum. onCreate
 * sets up the title bar and then calls setupViews, which picks the mode and must set pregnantMode,
 * targetWeight and conceptionDate before it calls buildChartData. buildChartData turns the
 * statistics into WeightPoint records and chart series on a Y scale held in minAxis and yStep.
 * Every plotted level uses the same transform: (kg − minAxis) / yStep, plus 1 when positive, and 1
 * otherwise. Outside pregnancy, a wheel dialog sets a target weight that setTargetWeight draws as
 * a reference line, calling rebuildAxis when the range must change; in pregnancy,
 * buildPregnancyCurves draws recommended-gain bands instead. Tapping a chart point calls
 * showRecord, which fills the date, weight and advice from buildTip.
 */
package com.obnolio.ubaby.activity.course;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.knowledge.KnowledgeActivity;
import com.obnolio.ubaby.activity.web.WebUrlChecker;
import com.obnolio.ubaby.logic.BabyInfoLogic;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.logic.period.StatisticsLogic;
import com.obnolio.ubaby.model.period.Statistics;
import com.obnolio.ubaby.stat.ChartIndexListener;
import com.obnolio.ubaby.stat.chart.WeightChart;
import com.obnolio.ubaby.stat.chart2.ChartDataLoader;
import com.obnolio.ubaby.stat.chart2.ChartDataLoader.WeightPoint;
import com.obnolio.ubaby.stat.model.XYSeries;
import com.obnolio.ubaby.stat.model.XYSeriesDataset;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.views.base.MainScrollView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Activity holding all chart state: records, the weight bounds and the axis fields are written by
 * buildChartData and rebuildAxis, then read by the chart index listener, buildPregnancyCurves and
 * setTargetWeight, so the axis must exist before any target or curve level is computed.
 */
public class WeightStatAct extends SampleBase implements View.OnClickListener {

	// 体重滚轮
	private RollingWheelView pickerWeight, pickerDecimal;
	// 箭头旋转动画
	private Animation rotateUpAnim, rotateDownAnim;
	// 体重折线图
	private WeightChart weightChart;
	// 光标显示字段
	private TextView cursorText, datelineText, weightResultText, suggestText, suggestText3, refLineBtnText;
	// 知识入口
	private View suggestText2;
	// 建议区域布局
	private View suggestRoot, suggestLabel, suggestTitle;
	// rightArrow
	private TextView rightArrow, contentTitle;
	/**
	 * Custom title bar inflated in onCreate; its packup, detail and complete children are looked
	 * up through the activity and all start hidden.
	 */
	private View titleBar;
	private TextView packupText, completeText, detailText;
	// 统计时间段内所有体重数据
	private List<WeightPoint> records = new ArrayList<WeightPoint>();
	private MainScrollView scrollRoot;
	// 今天的体重数据
	private WeightPoint todayRecord;
	// 折线图顶部和底部 用于计算目标体重在折线图中的位置
	private float maxWeight, minWeight, baseMaxWeight, baseMinWeight;
	// 折线图上顶点顺序坐标和低点顺序坐标
	private int maxAxis, minAxis;
	// Handler
	private Handler handler = new Handler();
	// 目标体重
	private float targetWeight = 0f;
	// 目标体重是否发生变化
	private boolean targetChanged = false;
	// 是否处于怀孕状态
	private boolean pregnantMode = false;
	// 怀孕逻辑//////////////////////////////////////////////
	private long conceptionDate = 0;// 受孕日期
	/**
	 * Both stay 0 unless pregnant mode finds a positive pre-pregnancy weight and height; while bmi
	 * is 0, buildPregnancyCurves returns early and buildTip and showRecord skip their gain texts.
	 */
	private float bmi = 0, preWeight = 0;// 用户bmi指数，孕前体重
	/**
	 * Chosen in setupViews and read by buildTip and the knowledge link in onClick; mode 2 has no
	 * non-pregnant tip, so buildTip(0, false) returns an empty string in that mode.
	 */
	private int mode = 1;// 备孕1，怀孕2，产后3
	/**
	 * Stays 0 until an axis is computed from a non-zero maximum weight; setTargetWeight treats
	 * yStep > 0 as the sign that there is a Y scale to redraw.
	 */
	private float yStep = 0f;// Y轴刻度间隔

	/**
	 * Shared scratch buffer: buildTip clears it, fills it and returns its text as a String, and
	 * showRecord then clears it again to build the change-from-pre-pregnancy text, so the tip must
	 * be taken as a String before that reuse.
	 */
	private StringBuilder tipBuilder = new StringBuilder();

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title bar replaces the default one; its action views start hidden, and only
		// the complete view can reappear, through the button query below.
		titleBar = MiscUtils.inflateView(R.layout.fetaltools_act_titlebar_item);
		setTitleBarWithCustomView(true, "妈妈体重", titleBar);
		hideRightButton();
		packupText = (TextView) findViewById(R.id.packup);
		detailText = (TextView) findViewById(R.id.detail);
		completeText = (TextView) findViewById(R.id.complete);
		packupText.setVisibility(View.GONE);
		completeText.setVisibility(View.GONE);
		detailText.setVisibility(View.GONE);
		View closeBtn = findViewById(R.id.close_btn);
		closeBtn.setVisibility(View.VISIBLE);
		closeBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeightStatAct.this.finish();
			}
		});

		// The remote button for the "weight" key is shown only when the result is non-null, its
		// url is non-empty and its showFlag equals "1"; otherwise the complete view stays hidden.
		ButtonHelper.getInstance().queryButton("weight", new ButtonHelper.ButtonCallback() {
			@Override
			public void onButtonLoaded(ButtonInfo btnInfo) {
				if (btnInfo == null || TextUtils.isEmpty(btnInfo.url)) {
					return;
				}
				if ("1".equals(btnInfo.showFlag)) {
					completeText.setVisibility(View.VISIBLE);
					completeText.setText(btnInfo.title);
					// The url is copied into a final local so the anonymous click listener can
					// capture it.
					final String url = btnInfo.url;
					completeText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WebUrlChecker.getInstance().openPubWeb(WeightStatAct.this, url);
						}
					});
				}
			}
		});
		// setupViews runs after the title bar is in place and builds the chart once for each
		// creation of the activity.
		setupViews();
	}

	/**
	 * 初始化一些视图数据
	 */
	private void setupViews() {
		scrollRoot = (MainScrollView) findViewById(R.id.statroot);
		weightChart = (WeightChart) findViewById(R.id.weightChart);
		cursorText = (TextView) findViewById(R.id.cursorTxt);
		datelineText = (TextView) findViewById(R.id.datelineTxt);
		weightResultText = (TextView) findViewById(R.id.weightResultTxt);
		suggestText = (TextView) findViewById(R.id.suggestTxt);
		refLineBtnText = (TextView) findViewById(R.id.reflineBtnTxt);
		suggestText2 = findViewById(R.id.suggestTxt2);
		suggestText3 = (TextView) findViewById(R.id.suggestTxt3);
		suggestLabel = findViewById(R.id.suggestLable);
		suggestTitle = findViewById(R.id.suggestTitle);
		rightArrow = (TextView) findViewById(R.id.rightArrow);
		contentTitle = (TextView) findViewById(R.id.content_title);
		suggestTitle.setOnClickListener(this);
		suggestRoot = findViewById(R.id.suggestRoot);
		BabyDateUtils.disableOverScroll(scrollRoot);

		suggestText2.setOnClickListener(this);
		// TextView设置粗体
		datelineText.getPaint().setFakeBoldText(true);
		// Places the cursor label about 70% of the way across the chart area, which starts 38dp
		// from the left, then 12dp further left. With a 1080 px screen and 3 px per dp: (1080 −
		// 114) / 10 = 96 by integer division, times 3 is 288, and 1080 − 288 − 45 + 9 = 756 px.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursorText.getLayoutParams();
		params.leftMargin = MiscUtils.getScreenWidth() - (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(38f)) / 10 * 3 - MiscUtils.dpToPx(15f) + MiscUtils.dpToPx(3f);

		// "huaiyun" selects pregnancy (mode 2), "chanhou" selects postpartum (mode 3), and any
		// other stored value selects preparation (mode 1).
		String infoMode = PrefsHelper.getString("ubaby_info_mode");
		if ("huaiyun".equals(infoMode)) {
			// If the range refresh returns null, conceptionDate stays 0; pregnancy days, pregnancy
			// tips and curves are then never shown, because they require conceptionDate > 0 or >=
			// 1.
			Pair<Long, Long> result = CalendarRangeCache.refreshRange(true);
			if (result != null) {
				this.conceptionDate = result.first;
			}
			BabyInfoLogic.syncUserInfo("" + conceptionDate, 2);
			pregnantMode = true;
			// In pregnancy the target button is hidden and gets no click listener, so the target
			// dialog and setTargetWeight can only be reached in the other two modes.
			refLineBtnText.setVisibility(View.INVISIBLE);
			mode = 2;
			suggestText3.setText(Html.fromHtml("孕期如何合理增重？"));
			((TextView) this.findViewById(R.id.labelTxt)).setText(R.string.stat_weight_range_tip);
			((ImageView) this.findViewById(R.id.icon1)).setBackgroundResource(R.drawable.stat_weight_range_icon);
			contentTitle.setText("孕期体重增长建议");
		} else {
			mode = 1;
			if ("chanhou".equals(infoMode)) {
				mode = 3;
				suggestText3.setText(Html.fromHtml("产后如何健康减重？"));
				contentTitle.setText("产后减重的理想节奏");
			} else {
				suggestText3.setText(Html.fromHtml("体重对备孕有多重要？"));
				contentTitle.setText("合理体重有助怀孕");
			}
			// Only the non-pregnant modes load a saved target, with 0 as the fallback meaning no
			// target; in pregnancy targetWeight therefore stays 0, and buildChartData takes the
			// curve branch.
			targetWeight = MiscUtils.parseFloatOr(PrefsHelper.getString("user_info_target_weight"), 0f);
			pregnantMode = false;
			refLineBtnText.setVisibility(View.VISIBLE);
			refLineBtnText.setOnClickListener(this);
			((TextView) this.findViewById(R.id.labelTxt)).setText(R.string.stat_target_weight_tip);
			((ImageView) this.findViewById(R.id.icon1)).setBackgroundResource(R.drawable.stat_target_weight_icon);
		}

		// Must run after the mode fields above are set, because it reads pregnantMode and
		// targetWeight to widen the range and to choose between a target line and pregnancy
		// curves.
		buildChartData();

		// setFillAfter keeps the up rotation at its end state, so the arrow stays turned while the
		// advice label is open.
		rotateUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_up);
		rotateUpAnim.setFillAfter(true);
		rotateDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_down);
	}

	private void buildChartData() {

		XYSeriesDataset tmpXys = new XYSeriesDataset();// 折线图数据
		// Statistics for the last 90 days, keyed by string; the entry under "10010" supplies the
		// overall maximum and minimum weight used for the axis.
		Map<String, Statistics> statMap = StatisticsLogic.loadStatistics(90);// 近90天的统计数据
		// Stays 0 when there is no usable data, which selects the fixed six-row layout further
		// down.
		int graphStep = 0;// Y轴刻度数

		if (statMap.size() > 0) {
			Statistics st = statMap.get("10010");
			if (st != null) {

				maxWeight = st.weightField.maxWeight;
				minWeight = st.weightField.minWeight;

				// A zero maximum is treated as no weight data: no series, records or axis are
				// built, and yStep stays 0.
				if (maxWeight != 0) {
					// Six empty series lead the dataset. This is why the index listener subtracts
					// 6 and why the pregnancy curves put the first record's day at x index 6.
					for (int i = 0; i < 6; i++) {
						XYSeries series = new XYSeries();
						tmpXys.addSeries(series);
					}

					long today = CalendarLogic20.getTodayDateline();

					if (pregnantMode) {// 设置孕前的数据
						// Pregnant mode widens the range to include the pre-pregnancy weight, and
						// computes BMI only when both that weight and a height are positive; the
						// pre-pregnancy height is used first, and the general height is the
						// fallback.
						String weight = PrefsHelper.getString("user_pre_weight");
						int height = PrefsHelper.getInt("user_pre_height", 0);
						if (height == 0) {
							height = PrefsHelper.getInt("info_height", 0);
						}
						float wei = MiscUtils.parseFloatOr(weight, 0);
						if (wei > 0 && height > 0) {
							preWeight = wei;
							// Only one bound can move: a value above the maximum cannot also be
							// below the minimum.
							if (maxWeight < preWeight) {
								maxWeight = preWeight;
							} else if (preWeight < minWeight) {
								minWeight = preWeight;
							}
							// BMI is weight divided by height squared, and the factor 10000
							// matches a height in centimetres. For 55 kg and 160 cm: 55 / 25600 ×
							// 10000 ≈ 21.5.
							bmi = preWeight / (height * height) * 10000;
						}
					} else if (targetWeight > 0) {// 设置目标体重的数据,对现有的最大最小体重做调整
						if (maxWeight < targetWeight) {
							maxWeight = targetWeight;
						} else if (targetWeight < minWeight) {
							minWeight = targetWeight;
						}
					}

					// The widened range is kept as the base range. setTargetWeight compares
					// against it to tell whether a later target moved the bounds, and restores it
					// when the target is cleared.
					baseMaxWeight = maxWeight;
					baseMinWeight = minWeight;

					// Bounds round outward to whole kilos, then to tens when two digits or more.
					// Example: max 62.3 and min 48.7 give 63 and 48, then 70 and 40. A span of 30
					// gives yStep 5; the min drops to 30 and the max rises to 80, so graphStep =
					// ceil(50 / 5) = 10, with labels 30, 35 … 80.
					maxAxis = (int) Math.ceil(maxWeight);
					minAxis = (int) Math.floor(minWeight);
					if (minAxis / 10 != 0) {
						minAxis = minAxis - minAxis % 10;
					}
					// A maximum already on a multiple of ten still moves up a full step: 60
					// becomes 70.
					if (maxAxis / 10 != 0) {
						maxAxis = maxAxis + 10 - maxAxis % 10;
					}
					// 控制Y值坐标的具体数值
					boolean isSmall = (maxAxis - minAxis) <= 60;
					yStep = isSmall ? 5f : 10f;
					// Padding: a minimum above 30 drops by 10; a maximum under 100 gains 10; one
					// under 160 gains 5 or 10 depending on the span; from 160 up it is left
					// unchanged.
					if (minAxis > 30) {
						minAxis -= 10;
					}
					if (maxAxis < 100) {
						if (isSmall) {
							maxAxis += 10;
						} else {
							maxAxis += 10;
						}
					} else if (maxAxis < 160) {
						if (isSmall) {
							maxAxis += 5;
						} else {
							maxAxis += 10;
						}
					}
					graphStep = (int) Math.ceil((maxAxis - minAxis) / yStep);

					// The summary entry is removed so it is not plotted as a day.
					statMap.remove("10010");
					Iterator<Entry<String, Statistics>> it = statMap.entrySet().iterator();

					while (it.hasNext()) {
						// WeightPoint is an inner class of ChartDataLoader, so each point needs a
						// loader instance to be created.
						WeightPoint weightPoint = new ChartDataLoader().new WeightPoint();
						Entry<String, Statistics> entry = it.next();
						Statistics stat = entry.getValue();
						// dateline takes the statistic's datetime; this is the value compared with
						// today and split into year, month and day in showRecord.
						weightPoint.displayDate = stat.dateline;
						weightPoint.dateline = stat.datetime;
						weightPoint.weightValue = stat.weight;
						weightPoint.xLabel = stat.title;
						// Level example: with minAxis 30 and yStep 5, 55 kg gives (55 − 30) / 5 =
						// 5, drawn at 6. Weights at or below minAxis draw at 1, and days without a
						// weight get 0.
						if (stat.weight > 0) {// 单位为千克 按照最小值作对标参考
							float c = (stat.weight - minAxis) / yStep;
							weightPoint.weightClass = (c > 0) ? (c + 1) : 1;
						} else {
							weightPoint.weightClass = 0;
						}
						// records keeps the map's iteration order, which is also the series order;
						// buildPregnancyCurves reads records.get(0) as the first day and the last
						// entry as the latest.
						records.add(weightPoint);

						XYSeries series = new XYSeries();
						series.mYValue = weightPoint.weightClass;
						series.mYlabel = "A";
						series.mXLabel = weightPoint.xLabel;
						tmpXys.addSeries(series);
						// 判断今日是否有数据
						if (weightPoint.dateline == today) {
							todayRecord = weightPoint;
						}
					}
				}
			}
		}

		// count is captured by the index listener to bound its lookups into records.
		int count = records.size();
		if (count > 0) {
			// A saved target is drawn with the same level transform as the points; targetWeight is
			// never loaded in pregnancy, so this branch only applies outside it.
			if (targetWeight > 0) {
				refLineBtnText.setText("目标体重:" + targetWeight + "kg");
				float refLineWeight = (targetWeight - minAxis) / yStep;
				refLineWeight = (refLineWeight > 0) ? (refLineWeight + 1) : 1;
				weightChart.setTargetWeightLevel(refLineWeight, false);
			} else if (pregnantMode) {
				buildPregnancyCurves();
			}
		} else {
			// With no records the target button is hidden, so no target can be set on an empty
			// chart.
			refLineBtnText.setVisibility(View.INVISIBLE);
		}

		// With no entry for today, the label still shows today's date. It is split as year = value
		// / 10000, month = (value % 10000) / 100 and day = value % 100, with single-digit parts
		// given a leading zero.
		if (todayRecord == null) {
			long today = CalendarLogic20.getTodayDateline();
			final long year = today / 10000;
			final long month = (today % 10000) / 100;
			final long day = today % 100;

			final String displayText = MiscUtils.toStringSafe((year < 10) ? "0" + year : year) + MiscUtils.getStringResource(R.string.year) + MiscUtils.toStringSafe((month < 10) ? "0" + month : month) + MiscUtils.getStringResource(R.string.month)
					+ MiscUtils.toStringSafe((day < 10) ? "0" + day : day) + MiscUtils.getStringResource(R.string.day_1);
			datelineText.setText(displayText);
			weightResultText.setText("暂无数据");
		} else {
			showRecord(todayRecord);
		}

		weightChart.setmLeftMargin(MiscUtils.dpToPx(38f));
		weightChart.setViewHeigth(MiscUtils.dpToPx(330f));
		// With data, the row height is 330 divided by the row count in integer division, then
		// converted: ten steps give 11 rows of 330 / 11 = 30dp. Without data, six rows of 55dp
		// fill the same 330dp.
		if (graphStep > 0) {
			tmpXys.prePointSize = records.size() + 5;
			String[] leftTags = new String[graphStep + 1];
			for (int i = 0; i < graphStep + 1; i++) {
				leftTags[i] = "" + (int) (minAxis + yStep * i);
			}
			weightChart.setWeightValue(leftTags);// 控制体重Y轴坐标轴刻度的指示值
			weightChart.setyInterval(MiscUtils.dpToPx(330 / (graphStep + 1)));// 控制单元格的高度
			weightChart.setTotalSingle(graphStep + 1);
		} else {
			tmpXys.prePointSize = 6;
			weightChart.setyInterval(MiscUtils.dpToPx(55f));
			weightChart.setTotalSingle(6);
		}

		weightChart.setXYDataset(tmpXys);

		@SuppressWarnings("deprecation")
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, MiscUtils.dpToPx(352));
		weightChart.setLayoutParams(lps);
		// Indices 0 to 5 belong to the empty leading series, so index 6 maps to records.get(0);
		// any index outside the record range is ignored.
		weightChart.setProxy(new ChartIndexListener() {
			@Override
			public void onIndexSelected(int index) {
				if (records != null) {
					int newIndex = index - 6;
					if (newIndex > -1 && newIndex < count) {
						WeightPoint record = records.get(newIndex);
						if (record != null) {
							showRecord(record);
						}
					}
				}
			}
		});
	}

	/**
	 * Builds the two point lists handed to the chart as its frame datasets, bounding the
	 * recommended gain above the pre-pregnancy weight. Needs a conception date, a non-zero BMI and
	 * a non-empty records list (its caller only runs with records), and draws nothing once today
	 * is more than 281 days past conception.
	 */
	private void buildPregnancyCurves() {
		if (conceptionDate < 1) {
			return;
		}
		if (records == null) {
			return;
		}
		if (bmi == 0) {
			return;
		}
		// 超出预产期，不显示
		final long today = CalendarLogic20.getTodayDateline();
		long days = CalendarLogic20.getDaysBetween(conceptionDate, today);
		if (days > 281) {
			return;
		}
		XYSeriesDataset upSerise = new XYSeriesDataset();
		XYSeriesDataset downSerise = new XYSeriesDataset();

		// Total gain limits by BMI band: under 18.5 gives 12.5–18 kg, under 25 gives 11.5–16,
		// under 30 gives 7–11.5, and 30 or more gives 5–9.
		float downWeightLimit = 12.5f;// 孕期总增重范围
		float upWeightLimit = 18.0f;

		if (bmi < 18.5) {
			upWeightLimit = 18;
			downWeightLimit = 12.5f;
		} else if (bmi < 25) {
			upWeightLimit = 16.0f;
			downWeightLimit = 11.5f;
		} else if (bmi < 30) {
			upWeightLimit = 11.5f;
			downWeightLimit = 7f;
		} else {
			upWeightLimit = 9f;
			downWeightLimit = 5f;
		}
		// 首条记录日期
		long startFrame = records.get(0).dateline;
		// days_0 is the pregnancy day of the first record, placed at x index 6. Indices 51 and 96
		// are that day plus 45 and plus 90, and (84 − days_0) + 6 or (196 − days_0) + 6 place the
		// day-84 or day-196 corners.
		long days_0 = CalendarLogic20.getDaysBetween(conceptionDate, startFrame);
		if (days_0 >= 0) {
			if (days_0 < 85) {// 84
				if (days_0 == 0) {
					days_0 = 1;// 不能为零，否则单位是0
				}
				XYSeries k = new XYSeries();
				// Example with BMI 21.5 (limits 11.5 and 16), preWeight 55, minAxis 30, yStep 5
				// and days_0 10: 11.5 × 0.08 / 84 × 10 ≈ 0.11 kg, so (55.11 − 30) / 5 ≈ 5.02,
				// drawn at 6.02.
				float f = (downWeightLimit * 0.08f / 84 * days_0) + preWeight - minAxis;
				f = f / yStep;
				f = f > 0 ? f + 1 : 1;
				k.mYValue = f;
				k.xSeriesIndex = 6;
				upSerise.addSeries(k);

				XYSeries l = new XYSeries();
				f = (upWeightLimit * 0.08f / 84 * days_0) + preWeight - minAxis;
				f = f / yStep;
				f = f > 0 ? f + 1 : 1;
				l.mYValue = f;
				l.xSeriesIndex = 6;

				XYSeries m = new XYSeries();
				// m and n use the middle-segment formula at days_0 + 90, which here always lies
				// between 91 and 174.
				f = (downWeightLimit * 0.08f) + downWeightLimit * 0.5f / (196 - 84) * (90 + days_0 - 84) + preWeight - minAxis;
				f = f / yStep;
				f = f > 0 ? f + 1 : 1;
				m.mYValue = f;
				m.xSeriesIndex = 96;
				XYSeries n = new XYSeries();
				f = (upWeightLimit * 0.08f) + upWeightLimit * 0.5f / (196 - 84) * (90 + days_0 - 84) + preWeight - minAxis;
				f = f / yStep;
				f = f > 0 ? f + 1 : 1;
				n.mYValue = f;
				n.xSeriesIndex = 96;
				XYSeries o = new XYSeries();
				XYSeries p = new XYSeries();
				XYSeries q = new XYSeries();
				XYSeries r = new XYSeries();
				// Below day 40, days_0 + 45 is still under 85, so the day-45 points stay on the
				// first segment. From day 40 on, they are computed on the middle segment instead.
				if (days_0 < 40) {
					float ff = (downWeightLimit * 0.08f / 84 * (45 + days_0)) + preWeight - minAxis;
					ff = ff / yStep;
					ff = ff > 0 ? ff + 1 : 1;
					o.mYValue = ff;
					o.xSeriesIndex = 51;
					float fff = (upWeightLimit * 0.08f / 84 * (45 + days_0)) + preWeight - minAxis;
					fff = fff / yStep;
					fff = fff > 0 ? fff + 1 : 1;
					p.mYValue = fff;
					p.xSeriesIndex = 51;

					float ffff = (downWeightLimit * 0.08f) + preWeight - minAxis;
					ffff = ffff / yStep;
					ffff = ffff > 0 ? ffff + 1 : 1;
					q.mYValue = ffff;
					q.xSeriesIndex = (int) (84 - days_0) + 6;

					float fffff = (upWeightLimit * 0.08f) + preWeight - minAxis;
					fffff = fffff / yStep;
					fffff = fffff > 0 ? fffff + 1 : 1;
					r.mYValue = fffff;
					r.xSeriesIndex = (int) (84 - days_0) + 6;

					upSerise.addSeries(o);
					upSerise.addSeries(p);
					upSerise.addSeries(l);

					downSerise.addSeries(o);
					downSerise.addSeries(q);
					downSerise.addSeries(m);
					downSerise.addSeries(n);
					downSerise.addSeries(r);
					downSerise.addSeries(p);
				} else {

					float ffff = (downWeightLimit * 0.08f) + preWeight - minAxis;
					ffff = ffff / yStep;
					ffff = ffff > 0 ? ffff + 1 : 1;
					o.mYValue = ffff;
					o.xSeriesIndex = (int) (84 - days_0) + 6;

					float fffff = (upWeightLimit * 0.08f) + preWeight - minAxis;
					fffff = fffff / yStep;
					fffff = fffff > 0 ? fffff + 1 : 1;
					p.mYValue = fffff;
					p.xSeriesIndex = (int) (84 - days_0) + 6;

					float fff = (downWeightLimit * 0.08f) + (downWeightLimit * 0.5f) / (196 - 84) * (45 + days_0 - 84) + preWeight - minAxis;
					fff = fff / yStep;
					fff = fff > 0 ? fff + 1 : 1;
					q.mYValue = fff;
					q.xSeriesIndex = 51;

					float ff = (upWeightLimit * 0.08f) + upWeightLimit * 0.5f / (196 - 84) * (days_0 + 45 - 84) + preWeight - minAxis;
					ff = ff / yStep;
					ff = ff > 0 ? ff + 1 : 1;
					r.mYValue = ff;
					r.xSeriesIndex = 51;

					upSerise.addSeries(o);
					upSerise.addSeries(q);
					upSerise.addSeries(r);
					upSerise.addSeries(p);
					upSerise.addSeries(l);

					downSerise.addSeries(q);
					downSerise.addSeries(m);
					downSerise.addSeries(n);
					downSerise.addSeries(r);

				}

			} else if (days_0 < 197) {// 196
				XYSeries k = new XYSeries();
				float f = (downWeightLimit * 0.08f) + (downWeightLimit * 0.5f) / (196 - 84) * (days_0 - 84) + preWeight - minAxis;
				f = f / yStep;
				f = f > 0 ? f + 1 : 1;
				k.mYValue = f;
				k.xSeriesIndex = 6;
				upSerise.addSeries(k);

				XYSeries l = new XYSeries();
				f = (upWeightLimit * 0.08f) + (upWeightLimit * 0.5f) / (196 - 84) * (days_0 - 84) + preWeight - minAxis;
				f = f / yStep;
				f = f > 0 ? f + 1 : 1;
				l.mYValue = f;
				l.xSeriesIndex = 6;

				XYSeries m = new XYSeries();
				XYSeries n = new XYSeries();
				XYSeries o = new XYSeries();
				XYSeries p = new XYSeries();
				XYSeries q = new XYSeries();
				XYSeries r = new XYSeries();
				// Below day 106, days_0 + 90 stays under 196, so the day-90 points remain on the
				// middle segment; otherwise they use the last segment, at x index 95.
				if (days_0 < 106) {
					float ff = (downWeightLimit * 0.08f) + (downWeightLimit * 0.5f) / (196 - 84) * (90 + days_0 - 84) + preWeight - minAxis;
					ff = ff / yStep;
					ff = ff > 0 ? ff + 1 : 1;
					m.mYValue = ff;
					m.xSeriesIndex = 96;
					float fff = (upWeightLimit * 0.08f) + (upWeightLimit * 0.5f) / (196 - 84) * (90 + days_0 - 84) + preWeight - minAxis;
					fff = fff / yStep;
					fff = fff > 0 ? fff + 1 : 1;
					n.mYValue = fff;
					n.xSeriesIndex = 96;

					float ffff = (downWeightLimit * 0.08f) + (downWeightLimit * 0.5f) / (196 - 84) * (days_0 - 84 + 90 - 45) + preWeight - minAxis;
					ffff = ffff / yStep;
					ffff = ffff > 0 ? ffff + 1 : 1;
					q.mYValue = ffff;
					q.xSeriesIndex = 51;

					float fffff = (upWeightLimit * 0.08f) + (upWeightLimit * 0.5f) / (196 - 84) * (days_0 - 84 + 90 - 45) + preWeight - minAxis;
					fffff = fffff / yStep;
					fffff = fffff > 0 ? fffff + 1 : 1;
					r.mYValue = fffff;
					r.xSeriesIndex = 51;

					upSerise.addSeries(q);
					upSerise.addSeries(r);
					upSerise.addSeries(l);

					downSerise.addSeries(q);
					downSerise.addSeries(m);
					downSerise.addSeries(n);
					downSerise.addSeries(r);

				} else {
					float ff = (downWeightLimit * 0.08f) + (downWeightLimit * 0.5f) + (downWeightLimit * 0.42f) / 84 * (90 + days_0 - 196) + preWeight - minAxis;
					ff = ff / yStep;
					ff = ff > 0 ? ff + 1 : 1;
					m.mYValue = ff;
					m.xSeriesIndex = 95;
					float fff = (upWeightLimit * 0.08f) + (upWeightLimit * 0.5f) + (upWeightLimit * 0.42f) / 84 * (90 + days_0 - 196) + preWeight - minAxis;
					fff = fff / yStep;
					fff = fff > 0 ? fff + 1 : 1;
					n.mYValue = fff;
					n.xSeriesIndex = 95;
					// Below day 152, days_0 + 45 stays at or before day 196, and the day-196
					// corner lands between x 51 and 96: at day 151 it is 196 − 151 + 6 = 51.
					if (days_0 < 152) {
						float ffff = (downWeightLimit * 0.08f) + (downWeightLimit * 0.5f) / (196 - 84) * (90 + days_0 - 45 - 84) + preWeight - minAxis;
						ffff = ffff / yStep;
						ffff = ffff > 0 ? ffff + 1 : 1;
						o.mYValue = ffff;
						o.xSeriesIndex = 51;
						float fffff = (upWeightLimit * 0.08f) + (upWeightLimit * 0.5f) / (196 - 84) * (90 + days_0 - 45 - 84) + preWeight - minAxis;
						fffff = fffff / yStep;
						fffff = fffff > 0 ? fffff + 1 : 1;
						p.mYValue = fffff;
						p.xSeriesIndex = 51;

						float ff_ = (downWeightLimit * 0.08f) + (downWeightLimit * 0.5f) + preWeight - minAxis;
						ff_ = ff_ / yStep;
						ff_ = ff_ > 0 ? ff_ + 1 : 1;
						q.mYValue = ff_;
						q.xSeriesIndex = (int) (196 - days_0) + 6;
						float fff_ = (upWeightLimit * 0.08f) + (upWeightLimit * 0.5f) + preWeight - minAxis;
						fff_ = fff_ / yStep;
						fff_ = fff_ > 0 ? fff_ + 1 : 1;
						r.mYValue = fff_;
						r.xSeriesIndex = (int) (192 - days_0) + 6;

						upSerise.addSeries(o);
						upSerise.addSeries(p);
						upSerise.addSeries(l);

						downSerise.addSeries(o);
						downSerise.addSeries(q);
						downSerise.addSeries(m);
						downSerise.addSeries(n);
						downSerise.addSeries(r);
						downSerise.addSeries(p);
					} else {

						float ff_ = (downWeightLimit * 0.08f) + (downWeightLimit * 0.5f) + preWeight - minAxis;
						ff_ = ff_ / yStep;
						ff_ = ff_ > 0 ? ff_ + 1 : 1;
						o.mYValue = ff_;
						o.xSeriesIndex = (int) (196 - days_0) + 6;

						float fff_ = (upWeightLimit * 0.08f) + (upWeightLimit * 0.5f) + preWeight - minAxis;
						fff_ = fff_ / yStep;
						fff_ = fff_ > 0 ? fff_ + 1 : 1;
						p.mYValue = fff_;
						p.xSeriesIndex = (int) (192 - days_0) + 6;
						float fffff = (downWeightLimit * 0.08f) + (downWeightLimit * 0.5f) + (downWeightLimit * 0.42f) / 84 * (45 + days_0 - 196) + preWeight - minAxis;
						fffff = fffff / yStep;
						fffff = fffff > 0 ? fffff + 1 : 1;
						q.mYValue = fffff;
						q.xSeriesIndex = 51;
						float ffffff = (upWeightLimit * 0.08f) + (upWeightLimit * 0.5f) + (upWeightLimit * 0.42f) / 84 * (days_0 + 45 - 196) + preWeight - minAxis;
						ffffff = ffffff / yStep;
						ffffff = ffffff > 0 ? ffffff + 1 : 1;
						r.mYValue = ffffff;
						r.xSeriesIndex = 51;

						upSerise.addSeries(o);
						upSerise.addSeries(q);
						upSerise.addSeries(r);
						upSerise.addSeries(p);
						upSerise.addSeries(l);
						downSerise.addSeries(q);
						downSerise.addSeries(m);
						downSerise.addSeries(n);
						downSerise.addSeries(r);

					}
				}
			} else {
				// From day 197 on, all points lie on the last segment, at x indices 6, 51 and 96.
				XYSeries k = new XYSeries();
				XYSeries l = new XYSeries();
				XYSeries m = new XYSeries();
				XYSeries n = new XYSeries();

				XYSeries o = new XYSeries();
				float f = (downWeightLimit * 0.08f) + (downWeightLimit * 0.5f) + (downWeightLimit * 0.42f) / 84 * (days_0 - 196) + preWeight - minAxis;
				f = f / yStep;
				f = f > 0 ? f + 1 : 1;
				o.mYValue = f;
				o.xSeriesIndex = 6;
				upSerise.addSeries(o);
				XYSeries p = new XYSeries();
				float ff = (upWeightLimit * 0.08f) + (upWeightLimit * 0.5f) + (upWeightLimit * 0.42f) / 84 * (days_0 - 196) + preWeight - minAxis;
				ff = ff / yStep;
				ff = ff > 0 ? ff + 1 : 1;
				p.mYValue = ff;
				p.xSeriesIndex = 6;

				float fff = (downWeightLimit * 0.08f) + (downWeightLimit * 0.5f) + (downWeightLimit * 0.42f) / 84 * (45 + days_0 - 196) + preWeight - minAxis;
				fff = fff / yStep;
				fff = fff > 0 ? fff + 1 : 1;
				k.mYValue = fff;
				k.xSeriesIndex = 51;
				float ffff = (upWeightLimit * 0.08f) + (upWeightLimit * 0.5f) + (upWeightLimit * 0.42f) / 84 * (45 + days_0 - 196) + preWeight - minAxis;
				ffff = ffff / yStep;
				ffff = ffff > 0 ? ffff + 1 : 1;
				l.mYValue = ffff;
				l.xSeriesIndex = 51;

				float fffff = (downWeightLimit * 0.08f) + (downWeightLimit * 0.5f) + (downWeightLimit * 0.42f) / 84 * (90 + days_0 - 196) + preWeight - minAxis;
				fffff = fffff / yStep;
				fffff = fffff > 0 ? fffff + 1 : 1;
				m.mYValue = fffff;
				m.xSeriesIndex = 96;
				float ffffff = (upWeightLimit * 0.08f) + (upWeightLimit * 0.5f) + (upWeightLimit * 0.42f) / 84 * (days_0 + 90 - 196) + preWeight - minAxis;
				ffffff = ffffff / yStep;
				ffffff = ffffff > 0 ? ffffff + 1 : 1;
				n.mYValue = ffffff;
				n.xSeriesIndex = 96;

				upSerise.addSeries(o);
				upSerise.addSeries(k);
				upSerise.addSeries(l);
				upSerise.addSeries(p);

				downSerise.addSeries(k);
				downSerise.addSeries(m);
				downSerise.addSeries(n);
				downSerise.addSeries(l);

			}

			// On this path the datasets are handed to the chart for any days_0 >= 0.
			weightChart.setFramDataSety(upSerise);
			weightChart.setFramDataSety2(downSerise);

		} else if (days_0 < 0) {// 首条记录早于受孕日期
			upSerise.clear();
			downSerise.clear();
			int size = records.size();
			long s = records.get(size - 1).dateline;// 最后
			long m = records.get(size / 2).dateline;// 中间
			long d1 = CalendarLogic20.getDaysBetween(conceptionDate, s);
			long d2 = CalendarLogic20.getDaysBetween(conceptionDate, m);
			if (d1 > 0) {
				// Under 46 days, the outline runs from the start point at the pre-pregnancy level
				// to the lower and upper first-segment gains for d1 at x size + 5, the last
				// record's index since records begin at 6, and back to the start.
				if (d1 < 46) {// 早期收集到几个数据
					XYSeries start = new XYSeries();
					XYSeries middle = new XYSeries();
					XYSeries end = new XYSeries();
					float f0 = (preWeight - minAxis) / yStep;
					f0 = f0 > 0 ? f0 + 1 : 1;
					start.mYValue = f0;
					start.xSeriesIndex = (int) (90 - d1 + 5);

					float f1 = (downWeightLimit * 0.08f / 84 * d1 + preWeight - minAxis) / yStep;
					f1 = f1 > 0 ? f1 + 1 : 1;
					middle.mYValue = f1;
					middle.xSeriesIndex = size + 5;

					float f2 = (upWeightLimit * 0.08f / 84 * d1 + preWeight - minAxis) / yStep;
					f2 = f2 > 0 ? f2 + 1 : 1;
					end.mYValue = f2;
					end.xSeriesIndex = size + 5;

					upSerise.addSeries(start);
					upSerise.addSeries(middle);
					upSerise.addSeries(end);
					upSerise.addSeries(start);

					downSerise.addSeries(middle);
					downSerise.addSeries(end);

				} else if (d1 > 84) {// 超过84天
					XYSeries start = new XYSeries();
					XYSeries middle = new XYSeries();
					XYSeries middlef = new XYSeries();
					XYSeries end = new XYSeries();
					XYSeries endf = new XYSeries();
					XYSeries endff = new XYSeries();
					XYSeries endfff = new XYSeries();

					float f0 = (preWeight - minAxis) / yStep;
					f0 = f0 > 0 ? f0 + 1 : 1;
					start.mYValue = f0;
					start.xSeriesIndex = (int) (6 - days_0);

					float f_0 = (downWeightLimit * 0.08f / 84 * d2 + preWeight - minAxis) / yStep;
					f_0 = f_0 > 0 ? f_0 + 1 : 1;
					middle.mYValue = f_0;
					middle.xSeriesIndex = (int) (6 + 45 - days_0);

					float f0_ = (upWeightLimit * 0.08f / 84 * d2 + preWeight - minAxis) / yStep;
					f0_ = f0_ > 0 ? f0_ + 1 : 1;
					middlef.mYValue = f0_;
					middlef.xSeriesIndex = (int) (6 + 45 - days_0);

					float f1 = (downWeightLimit * 0.08f + preWeight - minAxis) / yStep;
					f1 = f1 > 0 ? f1 + 1 : 1;
					end.mYValue = f1;
					end.xSeriesIndex = (int) (84 + 96 - d1);

					float f2 = (upWeightLimit * 0.08f + preWeight - minAxis) / yStep;
					f2 = f2 > 0 ? f2 + 1 : 1;
					endf.mYValue = f2;
					endf.xSeriesIndex = (int) (84 + 96 - d1);

					float f3 = (downWeightLimit * 0.08f + downWeightLimit * 0.5f / (112) * (d1 - 84) + preWeight - minAxis) / yStep;
					f3 = f3 > 0 ? f3 + 1 : 1;
					endff.mYValue = f3;
					endff.xSeriesIndex = size + 1;

					float f4 = (upWeightLimit * 0.08f + upWeightLimit * 0.5f / (112) * (d1 - 84) + preWeight - minAxis) / yStep;
					f4 = f4 > 0 ? f4 + 1 : 1;
					endfff.mYValue = f4;
					endfff.xSeriesIndex = size + 1;

					upSerise.addSeries(start);
					upSerise.addSeries(middle);
					upSerise.addSeries(middlef);
					upSerise.addSeries(start);

					downSerise.addSeries(middle);
					downSerise.addSeries(endff);
					downSerise.addSeries(end);
					downSerise.addSeries(endf);
					downSerise.addSeries(endfff);
					downSerise.addSeries(middlef);

				} else {// 已有的数据在此范围内
					XYSeries start = new XYSeries();
					XYSeries middle = new XYSeries();
					XYSeries middlef = new XYSeries();
					XYSeries end = new XYSeries();
					XYSeries endf = new XYSeries();

					float f0 = (preWeight - minAxis) / yStep;
					f0 = f0 > 0 ? f0 + 1 : 1;
					start.mYValue = f0;
					// days_0 is negative here, so subtracting it moves the start point right by
					// the days between the first record and conception.
					start.xSeriesIndex = (int) (5 - days_0);

					float f1 = (downWeightLimit * 0.08f / 84 * ((1 + d1) / 2) + preWeight - minAxis) / yStep;
					f1 = f1 > 0 ? f1 + 1 : 1;
					middle.mYValue = f1;
					middle.xSeriesIndex = (int) (d1 / 2 - days_0 + 5);

					float f2 = (upWeightLimit * 0.08f / 84 * ((1 + d1) / 2) + preWeight - minAxis) / yStep;
					f2 = f2 > 0 ? f2 + 1 : 1;
					middlef.mYValue = f2;
					middlef.xSeriesIndex = (int) (d1 / 2 - days_0 + 5);

					float f3 = (downWeightLimit * 0.08f / 84 * (1 + d1) + preWeight - minAxis) / yStep;
					f3 = f3 > 0 ? f3 + 1 : 1;
					end.mYValue = f3;
					end.xSeriesIndex = size + 5;

					float f4 = (upWeightLimit * 0.08f / 84 * (1 + d1) + preWeight - minAxis) / yStep;
					f4 = f4 > 0 ? f4 + 1 : 1;
					endf.mYValue = f4;
					endf.xSeriesIndex = size + 5;

					upSerise.addSeries(start);
					upSerise.addSeries(middle);
					upSerise.addSeries(middlef);
					upSerise.addSeries(start);

					downSerise.addSeries(middle);
					downSerise.addSeries(end);
					downSerise.addSeries(endf);
					downSerise.addSeries(middlef);
				}
				weightChart.setFramDataSety(upSerise);
				weightChart.setFramDataSety2(downSerise);
			}

		}
	}

	/**
	 * Formats with one decimal; the pattern has no required integer digit, so 0.5 becomes ".5",
	 * which is why showRecord prepends "0" for differences under 1.
	 */
	private String formatWeight(float weight) {
		NumberFormat f = new DecimalFormat("###.0");
		return f.format(weight);
	}

	/**
	 * 绑定某日信息
	 */
	private void showRecord(final WeightPoint point) {
		// The update is posted to the handler rather than done inline, so it runs later on the
		// handler's looper instead of inside the chart callback or buildChartData.
		handler.post(new Runnable() {
			@Override
			public void run() {

				final long today = point.dateline;
				final long year = today / 10000;
				final long month = (today % 10000) / 100;
				final long day = today % 100;

				final String displayText = MiscUtils.toStringSafe((year < 10) ? "0" + year : year) + MiscUtils.getStringResource(R.string.year) + MiscUtils.toStringSafe((month < 10) ? "0" + month : month) + MiscUtils.getStringResource(R.string.month)
						+ MiscUtils.toStringSafe((day < 10) ? "0" + day : day) + MiscUtils.getStringResource(R.string.day_1);
				datelineText.setText(displayText);
				String strPregyDays = "";
				// The day suffix and pregnancy tips need pregnant mode, a set conception date and
				// a positive day count. Otherwise the non-pregnant tip is used, which is empty in
				// mode 2 and hides the advice area.
				long pregyDays = CalendarLogic20.getDaysBetween(conceptionDate, today);// 怀孕天数
				if (pregnantMode && conceptionDate > 0 && pregyDays > 0) {// 是否妊娠期间
					strPregyDays = "(孕" + pregyDays + "天)";
				}

				String tip = "";
				// Weights under 1 kg count as no record, which covers the 0 stored for days
				// without a weight.
				if (point.weightValue < 1f) {// 无数据
					weightResultText.setText("暂无数据" + strPregyDays);
					if (pregnantMode && conceptionDate > 0 && pregyDays > 0) {// 是否妊娠期间
						tip = buildTip((int) pregyDays, true);
					} else {
						tip = buildTip(0, false);
					}
				} else {// 有体重记录
					if (pregnantMode && conceptionDate > 0 && pregyDays > 0) {// 是否妊娠期间
						tip = buildTip((int) pregyDays, true);
						if (bmi > 0) {
							tipBuilder.setLength(0);
							tipBuilder.append("    较孕前");
							final float today_weight = point.weightValue;
							// Example: 57.3 kg against 55 kg before pregnancy gives "增长:2.3Kg"; a
							// difference of −0.4 gives "减少:0.4Kg", where the leading 0 comes from
							// the branch below.
							float diff = today_weight - preWeight;
							if (diff != 0) {
								if (diff < 0) {
									tipBuilder.append("减少:");
								} else if (diff > 0) {
									tipBuilder.append("增长:");
								}
								if (Math.abs(today_weight - preWeight) < 1) {
									tipBuilder.append("0");
								}
								tipBuilder.append(formatWeight(Math.abs(today_weight - preWeight)));
								tipBuilder.append("Kg");
							} else {
								tipBuilder.append("没有变化");
							}
							strPregyDays += tipBuilder.toString();
						}
					} else {
						tip = buildTip(0, false);
					}
					// The weight is set through HTML so it shows in bold, followed by the day
					// suffix and any change text.
					weightResultText.setText(Html.fromHtml("体重:<b>" + point.weightValue + "kg</b>" + strPregyDays));
				}
				// An empty tip hides the whole advice area.
				if (StringUtils.isEmpty(tip)) {
					// 隐藏体重评价
					suggestRoot.setVisibility(View.GONE);
				} else {
					// 更新建议
					suggestRoot.setVisibility(View.VISIBLE);
					suggestText.setText(tip);
				}
			}
		});
	}

	/**
	 * 体重建议文案
	 * 
	 * @param pregyDays
	 *            怀孕天数
	 * @param pregny
	 *            是否处于孕期
	 * @return 建议文案，可能为空
	 */
	private String buildTip(int pregyDays, boolean pregny) {
		// Pregnant tips start with a general text. It is replaced by that week's gain range only
		// when BMI is known, the day count is a multiple of 7, and the week is 12, 16, 20, 24, 28,
		// 32, 36, 38 or 40; day 84 gives week 12 with day 0.
		tipBuilder.setLength(0);
		if (pregny) {
			tipBuilder.append("一般来讲，每天体重在1kg以内波动是正常的，孕妈不要紧张。与标准值相比，如果体重持续走高，那么孕妈要赶紧动起来；如果体重持续走低，则需要适当的增加食量了。");
			if (bmi > 0) {// 显示增幅建议
				int week = (pregyDays < 0 ? 0 : pregyDays / 7);
				int day = (pregyDays < 0 ? 0 : pregyDays % 7);
				if (day == 0) {
					if (week == 12 || week == 16 || week == 20 || week == 24 || week == 28 || week == 32 || week == 36 || week == 38 || week == 40) {
						tipBuilder.setLength(0);
						tipBuilder.append("到孕").append(week).append("周，你的体重与孕前体重相比，应增加");
						switch (week) {
						// Each listed week picks one of four ranges by BMI: under 18.5, above 24.9
						// and under 30, above 30, or the default range for any other value.
						case 12:
							if (bmi < 18.5) {
								tipBuilder.append("1.0-1.4kg");
							} else if (bmi > 24.9 && bmi < 30) {
								tipBuilder.append("0.6-1.0kg");
							} else if (bmi > 30) {
								tipBuilder.append("0.4-0.7kg");
							} else {
								tipBuilder.append("0.9-1.3kg");
							}
							break;
						case 16:
							if (bmi < 18.5) {
								tipBuilder.append("2.6-3.7kg");
							} else if (bmi > 24.9 && bmi < 30) {
								tipBuilder.append("1.4-2.4kg");
							} else if (bmi > 30) {
								tipBuilder.append("1.0-1.8kg");
							} else {
								tipBuilder.append("2.4-3.3kg");
							}
							break;
						case 20:
							if (bmi < 18.5) {
								tipBuilder.append("4.1-5.9kg");
							} else if (bmi > 24.9 && bmi < 30) {
								tipBuilder.append("2.3-3.8kg");
							} else if (bmi > 30) {
								tipBuilder.append("1.7-3.0kg");
							} else {
								tipBuilder.append("3.8-5.3kg");
							}
							break;
						case 24:
							if (bmi < 18.5) {
								tipBuilder.append("5.6-8.2kg");
							} else if (bmi > 24.9 && bmi < 30) {
								tipBuilder.append("3.2-5.2kg");
							} else if (bmi > 30) {
								tipBuilder.append("2.3-4.1kg");
							} else {
								tipBuilder.append("5.2-7.3kg");
							}
							break;
						case 28:
							if (bmi < 18.5) {
								tipBuilder.append("7.3-10.4kg");
							} else if (bmi > 24.9 && bmi < 30) {
								tipBuilder.append("4.1-6.7kg");
							} else if (bmi > 30) {
								tipBuilder.append("2.9-5.2kg");
							} else {
								tipBuilder.append("6.7-9.3kg");
							}
							break;
						case 32:
							if (bmi < 18.5) {
								tipBuilder.append("9.0-13.0kg");
							} else if (bmi > 24.9 && bmi < 30) {
								tipBuilder.append("5.0-8.3kg");
							} else if (bmi > 30) {
								tipBuilder.append("3.6-6.5kg");
							} else {
								tipBuilder.append("8.3-11.5kg");
							}
							break;
						case 36:
							if (bmi < 18.5) {
								tipBuilder.append("10.8-15.5kg");
							} else if (bmi > 24.9 && bmi < 30) {
								tipBuilder.append("6.0-9.9kg");
							} else if (bmi > 30) {
								tipBuilder.append("4.3-7.7kg");
							} else {
								tipBuilder.append("9.9-13.8kg");
							}
							break;
						case 38:
							if (bmi < 18.5) {
								tipBuilder.append("11.6-16.7kg");
							} else if (bmi > 24.9 && bmi < 30) {
								tipBuilder.append("6.5-10.7kg");
							} else if (bmi > 30) {
								tipBuilder.append("4.6-8.4kg");
							} else {
								tipBuilder.append("10.7-14.9kg");
							}
							break;
						case 40:
							if (bmi < 18.5) {
								tipBuilder.append("12.5-18kg");
							} else if (bmi > 24.9 && bmi < 30) {
								tipBuilder.append("7.0-11.5kg");
							} else if (bmi > 30) {
								tipBuilder.append("5.0-9.0kg");
							} else {
								tipBuilder.append("11.5-16kg");
							}
							break;

						default:
							break;
						}
						tipBuilder.append("之间");
					}
				}
			}
		} else if (mode == 3) {
			tipBuilder.append(MiscUtils.getStringResource(R.string.stat_weight_postpartum_tip));
		} else if (mode == 1) {
			tipBuilder.append(MiscUtils.getStringResource(R.string.stat_weight_prepared_tip));
		}

		return tipBuilder.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The target button builds the dialog on first use, then shows it unless it is already
		// showing.
		case R.id.reflineBtnTxt:
			createWeightDialog();
			showWeightDialog();
			break;
		case R.id.suggestTxt2://
			Intent intent = new Intent(WeightStatAct.this, KnowledgeActivity.class);
			// Each mode opens a fixed knowledge id; any mode other than 1 and 2 uses the last one.
			if (1 == mode) {// 1为备孕，2为怀孕，3为产后
				intent.putExtra("knowledge_id", "5636");
			} else if (2 == mode) {
				intent.putExtra("knowledge_id", "4890");
			} else {
				intent.putExtra("knowledge_id", "4853");
			}
			WeightStatAct.this.startActivity(intent);
			break;
		case R.id.suggestTitle://
			// The advice header toggles its label between GONE and VISIBLE; any other visibility
			// is left unchanged.
			int visibility = suggestLabel.getVisibility();
			if (visibility == View.GONE) {
				suggestLabel.setVisibility(View.VISIBLE);
				rightArrow.startAnimation(rotateUpAnim);
				// The scroll is posted rather than run inline, so it happens after this click has
				// been handled and the label is shown.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						scrollRoot.fullScroll(View.FOCUS_DOWN);
					}
				});
			} else if (visibility == View.VISIBLE) {
				suggestLabel.setVisibility(View.GONE);
				rightArrow.startAnimation(rotateDownAnim);
			}
			break;
		default:
			break;
		}
	}

	/*************************** Dialog体重选取器 **************************************/
	// 体重滚轮Dialog
	CustomViewDialog weightDialog = null;

	/**
	 * 创建体重滚轮Dialog
	 */
	private void createWeightDialog() {
		// The dialog and its two wheels are built only once and reused; later calls do nothing.
		if (weightDialog == null) {
			View view = MiscUtils.inflateView(R.layout.calendar_event_weight);
			weightDialog = new CustomViewDialog(getContext(), view, MiscUtils.getStringResource(R.string.other_button_ok), MiscUtils.getStringResource(R.string.other_button_clear), "体重", false);

			// 滚轮上下限
			final int lowest = (int) PeriodData.getLowestChartValue();
			// The whole-kilo wheel spans PeriodData's lowest to highest chart values, and the
			// decimal wheel spans 0 to 9; both wrap around.
			final int highest = (int) PeriodData.getHighestChartValue();
			// 获取当前体重
			boolean userBaseWeightEmpty = 0 > 0;
			float defaultWeight = 0;
			if (!userBaseWeightEmpty) {
				defaultWeight = PeriodData.getWeightIfAvailable(true);
			} else {
				defaultWeight = 0;
			}

			pickerWeight = (RollingWheelView) view.findViewById(R.id.bbtPicker1);
			pickerWeight.setViewAdapter(new NumericWheelAdapter(getContext(), lowest, highest, "%3d"));
			pickerWeight.setCyclic(true);
			pickerDecimal = (RollingWheelView) view.findViewById(R.id.bbtPicker2);
			pickerDecimal.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 9));
			pickerDecimal.setCyclic(true);

			// 定位到指定位置
			pickerWeight.setCurrentItem(((int) (defaultWeight / 1.0f)) - lowest);
			pickerDecimal.setCurrentItem(((int) (defaultWeight * 10)) % 10);

			weightDialog.setPositiveListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 设置
					float fValue = (float) pickerWeight.getCurrentItem() + lowest + pickerDecimal.getCurrentItem() / 10.0f;
					setTargetWeight(fValue);
				}
			});

			weightDialog.setNegativeListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 清除此项
					if (targetWeight != 0) {
						targetChanged = true;
					}
					targetWeight = 0;
					setTargetWeight(targetWeight);
				}
			});
		}
	}

	private void showWeightDialog() {
		if (weightDialog != null && !weightDialog.isShowing()) {
			weightDialog.show();
		}
	}

	/**
	 * 设置目标体重
	 */
	private void setTargetWeight(float value) {
		// A positive value replaces the target and marks a change when it differs; zero or less
		// only resets the button text and leaves targetWeight as the caller set it.
		if (value > 0) {
			if (value != targetWeight) {
				targetChanged = true;
			}
			targetWeight = value;
			refLineBtnText.setText("目标体重:" + targetWeight + "kg");
		} else {
			refLineBtnText.setText("设置目标体重");
		}
		// 体重发生变化时
		if (targetChanged && yStep > 0) {
			// 更新UI
			float refLineWeight = 0f;
			if (targetWeight > 0) {
				// The bounds are recomputed when the target lies outside the current range, or
				// when the range differs from the base range saved at load.
				boolean maxMinChanged = targetWeight > maxWeight || targetWeight < minWeight;
				boolean baseMaxMinChanged = !(baseMaxWeight == maxWeight && baseMinWeight == minWeight);
				if (maxMinChanged || baseMaxMinChanged) {
					if (baseMaxMinChanged) {// 曾经因为目标体重超过原有体重范围最值时进行过调整
						// Example: a base range of 48.7–62.3 that an earlier target widened to 70,
						// with a new target of 60, takes the inner else branch and returns to 48.7
						// and 62.3.
						if (targetWeight > baseMaxWeight || targetWeight < baseMinWeight) {// 目标体重发生变化，超过基本最值范围
							maxWeight = (targetWeight > maxWeight) ? targetWeight : baseMaxWeight;
							minWeight = (targetWeight < minWeight) ? targetWeight : baseMinWeight;
						} else {// 目标体重在基本最值范围内
							maxWeight = baseMaxWeight;
							minWeight = baseMinWeight;
						}
					} else {// 只调整过目标体重范围的边界值，而且此时目标体重发生变化
						// Without an earlier widening, only the bound that the target crosses
						// moves to the target.
						maxWeight = (targetWeight > maxWeight) ? targetWeight : maxWeight;
						minWeight = (targetWeight < minWeight) ? targetWeight : minWeight;
					}
					// 重新绘制坐标值等信息
					rebuildAxis();
				}
				// Same level transform as the points, using the possibly rebuilt minAxis and
				// yStep: a 52 kg target with minAxis 30 and yStep 5 sits at 4.4 + 1 = 5.4.
				refLineWeight = (targetWeight - minAxis) / yStep;
				refLineWeight = (refLineWeight > 0) ? (refLineWeight + 1) : 1;
			} else {
				// 目标体重撤销时，调整边界值至为基本范围
				if (!(baseMaxWeight == maxWeight && baseMinWeight == minWeight)) {
					maxWeight = baseMaxWeight;
					minWeight = baseMinWeight;
					// 重新绘制坐标值等信息
					rebuildAxis();
				}
			}
			weightChart.setTargetWeightLevel(refLineWeight);
			// Cleared so that only a later change triggers another redraw.
			targetChanged = false;
		}
		PrefsHelper.put("user_info_target_weight", targetWeight);
	}

	/**
	 * 重新构建图表坐标等信息
	 */
	private void rebuildAxis() {
		// 重建图表数据
		XYSeriesDataset xys = new XYSeriesDataset();
		// Repeats buildChartData's axis rules on the current maxWeight and minWeight, and rewrites
		// each record's weightClass in place, so the points, labels and target line share one
		// scale. It does not rebuild pregnancy curves; it is reached only through setTargetWeight
		// outside pregnancy.
		for (int i = 0; i < 6; i++) {
			XYSeries series = new XYSeries();
			xys.addSeries(series);
		}
		maxAxis = (int) Math.ceil(maxWeight);
		minAxis = (int) Math.floor(minWeight);
		if (minAxis / 10 != 0) {
			minAxis = minAxis - minAxis % 10;
		}
		if (maxAxis / 10 != 0) {
			maxAxis = maxAxis + 10 - maxAxis % 10;
		}
		// 控制Y值坐标的具体数值
		boolean isSmall = (maxAxis - minAxis) <= 60;
		yStep = isSmall ? 5f : 10f;
		if (minAxis > 30) {
			minAxis -= 10;
		}
		if (maxAxis < 100) {
			if (isSmall) {
				maxAxis += 10;
			} else {
				maxAxis += 10;
			}
		} else if (maxAxis < 160) {
			if (isSmall) {
				maxAxis += 5;
			} else {
				maxAxis += 10;
			}
		}
		int graphStep = (int) Math.ceil((maxAxis - minAxis) / yStep);

		for (int i = 0, size = records.size(); i < size; i++) {
			float v = records.get(i).weightValue;
			if (v > 0) {// 单位为千克 按照最小值作对标参考
				float c = (v - minAxis) / yStep;
				records.get(i).weightClass = (c > 0) ? (c + 1) : 1;
			} else {
				records.get(i).weightClass = 0;
			}

			XYSeries series = new XYSeries();
			series.mYValue = records.get(i).weightClass;
			series.mYlabel = "A";
			series.mXLabel = records.get(i).xLabel;
			xys.addSeries(series);
		}
		// The dataset size and row layout follow the same rules as the data branch of
		// buildChartData.
		xys.prePointSize = records.size() + 5;

		String[] leftTags = new String[graphStep + 1];
		for (int i = 0; i < graphStep + 1; i++) {
			leftTags[i] = "" + (int) (minAxis + yStep * i);
		}
		weightChart.setWeightValue(leftTags);
		weightChart.setyInterval(MiscUtils.dpToPx(330 / (graphStep + 1)));
		weightChart.setTotalSingle(graphStep + 1);
		weightChart.setXYDataset(xys);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
