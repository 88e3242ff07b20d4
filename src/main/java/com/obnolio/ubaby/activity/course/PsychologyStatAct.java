/*
 * Shows a chart of symptom points over recent days and a grid listing how many days each symptom
 * under key 10010 occurred. onCreate sets up the title bar, hides the packup, detail and complete
 * labels and wires the close button to finish. It then builds the views through setupViews and
 * initChart and asks ButtonHelper for an optional link button. initChart reads one map from
 * ChartDataLoader: the 10010 entry fills items, the list shown by StatAdapter, and the other
 * entries become chart series followed by two blank days.
 */
package com.obnolio.ubaby.activity.course;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.web.WebUrlChecker;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.skin.IndexPicItem;
import com.obnolio.ubaby.skin.LazyGridView;
import com.obnolio.ubaby.stat.chart.PsychologyChart;
import com.obnolio.ubaby.stat.chart2.ChartDataLoader;
import com.obnolio.ubaby.stat.model.XYSeries;
import com.obnolio.ubaby.stat.model.XYSeriesDataset;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Des 心情统计
 */
public class PsychologyStatAct extends SampleBase {
	// 视图
	private PsychologyChart psychologyChart;
	private LazyGridView gridView;
	private View contentView;
	private StatAdapter statAdapter;
	private View titleBarView;
    private TextView detailView, packupView, completeView;
	/**
	 * The same list object is handed to StatAdapter in setupViews, so rows the grid shows are
	 * whatever initChart adds here.
	 */
	List<IndexPicItem> items = new ArrayList<IndexPicItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleBarView = MiscUtils
				.inflateView(R.layout.fetaltools_act_titlebar_item);
		setTitleBarWithCustomView(true, "心理不适", titleBarView);
		hideRightButton();

        packupView = (TextView) findViewById(R.id.packup);
        detailView = (TextView) findViewById(R.id.detail);
        completeView = (TextView) findViewById(R.id.complete);

        packupView.setVisibility(View.GONE);
        completeView.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);

        View closeBtn = findViewById(R.id.close_btn);
		closeBtn.setVisibility(android.view.View.VISIBLE);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PsychologyStatAct.this.finish();
			}
		});

		this.setupViews();

        // The complete label stays hidden unless the returned info is non-null, has a non-empty
        // url and has a showFlag of exactly "1".
        ButtonHelper.getInstance().queryButton("feelNoGood",new ButtonHelper.ButtonCallback() {
            @Override
            public void onButtonLoaded(final ButtonInfo info) {
                if (info == null || TextUtils.isEmpty(info.url) || !"1".equals(info.showFlag)) {
                    return;
                }

                completeView.setVisibility(View.VISIBLE);
                completeView.setText(info.title);

                // Copied into a final local so the click listener can capture the url.
                final String url = info.url;
                completeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebUrlChecker.getInstance().openPubWeb(PsychologyStatAct.this, url);
                    }
                });

            }
        });

	}

	private void setupViews() {
		psychologyChart = (PsychologyChart) findViewById(R.id.psychologyChart);
		gridView = (LazyGridView) findViewById(R.id.bglistView);
		contentView = findViewById(R.id.contentDisplay);
		statAdapter = new StatAdapter(this, items);
		gridView.setAdapter(statAdapter);

		this.initChart();

	}

	// 加载数据
	private void initChart() {
		XYSeriesDataset dataset = new XYSeriesDataset();
		Map<String, ChartDataLoader.SymptomPoint> symptoms = ChartDataLoader
				.getInstance().loadSymptoms(0L, 0, 30);
		if (symptoms != null) {
			// The 10010 entry is not plotted; its symptomCounts map of symptom name to day count
			// is turned into grid items instead.
			if (symptoms.containsKey("10010")) {
				ChartDataLoader.SymptomPoint stress = symptoms.get("10010");
				if (stress != null) {
					int i = 0;
					for (Map.Entry record : stress.symptomCounts
							.entrySet()) {
						IndexPicItem voSymptomTime = new IndexPicItem();
						// Only symptoms counted on at least one day become items. i counts kept
						// items, not entries, so the arrow shows on the 1st, 3rd, 5th kept item
						// and so on.
						if (((Integer) record.getValue()).intValue() >= 1) {
							voSymptomTime.title = (String) record.getKey();
							voSymptomTime.subTitle = record.getValue() + "天";
							if (i % 2 == 0) {
								voSymptomTime.arrowVisible = true;
							} else {
								voSymptomTime.arrowVisible = false;
							}
							i++;
							items.add(voSymptomTime);
						}
					}
				}

				// Removing the entry keeps it out of the series loop below, which plots every
				// remaining map entry.
				symptoms.remove("10010");
			}

			// today ends as the largest dateline among the plotted points, and the two blank
			// columns follow that day.
			long today = 0;
			for (Map.Entry<String, ChartDataLoader.SymptomPoint> record : symptoms
					.entrySet()) {
				ChartDataLoader.SymptomPoint point = record.getValue();
				if (point.dateline > today) {
					today = point.dateline;
				}

				XYSeries xySeries = new XYSeries();
				xySeries.mXLabel = point.xLabel;
				xySeries.value = point.values;
				dataset.addSeries(xySeries);
			}

			/** 添加空数据 **/
			for (int i = 0; i < 2; i++) {
				XYSeries xySeries = new XYSeries();
				long dateTime = CalendarLogic20.addDays(today, i + 1);
				long month = (dateTime % 10000) / 100;
				long day = dateTime % 100;
				xySeries.mXLabel = MiscUtils.toStringSafe(month < 10 ? "0"
						+ month : month)
						+ "/"
						+ MiscUtils.toStringSafe(day < 10 ? "0" + day : day);
				xySeries.mYTitle = "A";
				dataset.addSeries(xySeries);
			}
		}

		// The content area is made visible only when at least one symptom item was added.
		if (items.size() > 0) {
			contentView.setVisibility(View.VISIBLE);
		}

		dataset.prePointSize = 32;
		psychologyChart.setmLeftMargin(MiscUtils.dpToPx(38.0F));
		psychologyChart.setViewHeigth(MiscUtils.dpToPx(178.0F));
		psychologyChart.setyInterval(MiscUtils.dpToPx(28.0F));
		psychologyChart.setXYDataset(dataset);
		psychologyChart.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, MiscUtils.dpToPx(178.0F)));
	}

	/**
	 * Binds each IndexPicItem in items to a row: the title and day-count text, plus an arrow that
	 * is shown or hidden.
	 */
	private class StatAdapter extends BaseListAdapter<IndexPicItem> {
		public StatAdapter(Context ctx, List<IndexPicItem> lst) {
			super(ctx, lst);
		}

		@Override
		public View createItemView(int position, View v, ViewGroup c) {
			// A new row is inflated once and stores its ViewHolder in the view tag, so reused rows
			// skip the findViewById lookups.
			if (v == null) {
				v = MiscUtils.inflateView(R.layout.stat_sym_record_item);

				ViewHolder viewHolder = new ViewHolder();

				viewHolder.titleText = (TextView) v.findViewById(R.id.title);
				viewHolder.subTitleText = (TextView) v
						.findViewById(R.id.subTitle);
				viewHolder.arrowText = (TextView) v
						.findViewById(R.id.arrowtip);

				v.setTag(viewHolder);
			}

			// For any other position the view is returned unchanged, still holding whatever text
			// it was bound with before.
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			// only bind when the view is about to be appended as the next child
			if (c != null && c.getChildCount() == position) {
				viewHolder.titleText.setText(items.get(position).title);
				viewHolder.subTitleText.setText(items.get(position).subTitle);
				if (items.get(position).arrowVisible) {
					viewHolder.arrowText.setVisibility(View.VISIBLE);
				} else {
					viewHolder.arrowText.setVisibility(View.GONE);
				}
			}

			return v;
		}
	}

	/**
	 * Holds the title, subtitle and arrow text views of one grid row.
	 */
	private class ViewHolder {
		TextView titleText;
		TextView subTitleText;
		TextView arrowText;
	}
}
