/*
 * Shows a fetal-movement chart for the last 90 days. Points from ChartDataLoader are gathered into
 * dataItems, and the dataset gets six leading placeholder series followed by one series per point.
 * When the user selects a point, the chart's index is shifted back by six to find it in dataItems,
 * and that point's date and count are shown in the text views. Without data, today's date and a
 * no-data message are shown instead. A suggestion panel toggles with an arrow animation, and a
 * detail button and a remotely configured link button may appear in the title bar.
 */
package com.obnolio.ubaby.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.calendar.FetalDetailActivity;
import com.obnolio.ubaby.activity.web.WebUrlChecker;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.stat.ChartIndexListener;
import com.obnolio.ubaby.stat.chart2.ChartDataLoader;
import com.obnolio.ubaby.stat.chart2.ChartDataLoader.MovementPoint;
import com.obnolio.ubaby.stat.chart.FetalMovementChart;
import com.obnolio.ubaby.stat.model.XYSeries;
import com.obnolio.ubaby.stat.model.XYSeriesDataset;

import java.util.List;
import java.util.Map;

/**
 * 胎动计数
 */
public class FetalStatAct extends SampleBase implements View.OnClickListener {

    private FetalMovementChart movementChart;

    private TextView cursorText;
    private TextView datelineText;
    private TextView ratesResultText;

    private TextView suggestText;
    private View suggestTitle;
    private View suggestLabel;
    private TextView rightArrow;

    private View titleBar;
    private TextView packupView;  //收起
    private TextView detailView;  //细节
    private TextView completeView; //完成

    /**
     * Created with the activity; showSelectedItem posts its text updates through it.
     */
    private Handler uiHandler = new Handler();

    private Animation rotateUp;
    private Animation rotateDown;

    private MovementPoint currentItem;
    /**
     * Order follows the loader map's iteration order; entry i corresponds to dataset series i + 6.
     */
    private List<MovementPoint> dataItems = new java.util.ArrayList<MovementPoint>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar = MiscUtils.inflateView(R.layout.fetaltools_act_titlebar_item);
        setTitleBarWithCustomView(true, "胎动", titleBar);
        hideRightButton();

        packupView = (TextView) findViewById(R.id.packup);
        detailView = (TextView) findViewById(R.id.detail);
        completeView = (TextView) findViewById(R.id.complete);

        packupView.setVisibility(View.GONE);
        completeView.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);

        View closeButton = findViewById(R.id.close_btn);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When this page was opened from the fetal detail page, the detail button stays hidden.
        boolean fromDetailPage = getIntent().getBooleanExtra("page_from_fetaldetail", false);
        if (!fromDetailPage) {
            detailView.setVisibility(View.VISIBLE);

            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Chart_FetalMovementChart_Detail.toKey()});
                    Intent intentDetail = new Intent(getContext(), FetalDetailActivity.class);
                    intentDetail.putExtra("page_from_fetalchart", true);
                    startActivity(intentDetail);
                }
            });
        }

        // The link button is shown only when the "babyMove" config returns a non-empty url and
        // showFlag "1".
        ButtonHelper.getInstance().queryButton("babyMove", new ButtonHelper.ButtonCallback() {
            @Override
            public void onButtonLoaded(ButtonInfo buttonInfo) {
                if (buttonInfo != null && !TextUtils.isEmpty(buttonInfo.url) && "1".equals(buttonInfo.showFlag)) {
                    completeView.setVisibility(View.VISIBLE);
                    completeView.setText(buttonInfo.title);
                    final String url = buttonInfo.url;
                    completeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebUrlChecker.getInstance().openPubWeb(FetalStatAct.this, url);
                        }
                    });
                }
            }
        });


       setupViews();
    }

    private void setupViews()
    {
        movementChart =  (FetalMovementChart)findViewById(R.id.fetalMovementChart);
        cursorText = (TextView)findViewById(R.id.cursorTxt);
        datelineText = (TextView)findViewById(R.id.datelineTxt);
        ratesResultText = (TextView)findViewById(R.id.ratesResultTxt);

        suggestText = (TextView)findViewById(R.id.suggestTxt);
        suggestLabel = findViewById(R.id.suggestLable);
        suggestTitle = findViewById(R.id.suggestTitle);
        rightArrow = (TextView)findViewById(R.id.rightArrow);

        suggestTitle.setOnClickListener(this);

        datelineText.getPaint().setFakeBoldText(true);

        //计算光标显示的正中间位置
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)cursorText.getLayoutParams();
        // Screen width minus 28 dp is split into 10 pieces, and the cursor sits 3 pieces plus 10
        // dp from the right edge. Example: width 1080 px at 3x gives (1080 - 84) / 10 = 99, so the
        // margin is 1080 - 297 - 30 = 753 px.
        int pieceWidth = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(28))/10;
        param.leftMargin = MiscUtils.getScreenWidth() - pieceWidth * 3 - MiscUtils.dpToPx(10);


        //载入数据绘图
        loadChart();

        //三角动画
        rotateUp = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_up);
        // fillAfter keeps the arrow in its rotated position after opening; rotateDown has no such
        // setting and ends back at rest.
        rotateUp.setFillAfter(true);

        rotateDown = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_down);
    }

    private void loadChart()
    {
        // Cleared first so that a second load does not append duplicate points.
        dataItems.clear();

        XYSeriesDataset xyDataset = new XYSeriesDataset();
        ChartDataLoader loader = ChartDataLoader.getInstance();

        //取90天数据
        Map<String, MovementPoint> data = loader.loadFetalMovement(90);

        final int size;

        if(data != null)
        {
            //默认添加6个空数据
            for (int i = 0; i < 6; i++) {
                XYSeries xySeries = new XYSeries();
                xySeries.mYValue  = -1f;
                xyDataset.addSeries(xySeries);
            }

            // Each point is collected into dataItems here; the series used for drawing are built
            // from dataItems in the second loop.
            for (Map.Entry<String, MovementPoint> item : data.entrySet()) {
                XYSeries xySeries = new XYSeries();
                MovementPoint pointItem = item.getValue();
                xySeries.mYlabel = "A";
                xySeries.mYValue = (float) pointItem.frequency / 180;
                xySeries.mXLabel = pointItem.xLabel;

                dataItems.add(pointItem);
            }
        }

        // Declared final so the selection listener below can capture it.
        size = dataItems.size();

        if(size > 0)
        {
            //初始化显示最后一个点对应数据
            currentItem = dataItems.get(size - 1);

            for(int i=0;i < size ;i++)
            {
                MovementPoint point = dataItems.get(i);
                XYSeries xySeries = new XYSeries();
                // The last two decimal digits of dateline, which are the day of the month in the
                // same packed year-month-day number the no-data branch decodes.
                long day = point.dateline % 100;

                // Frequency is scaled by 15. Example: 30 becomes 2.0 with label "A"; -1 becomes
                // about -0.067, gets an empty label and is not shown.
                xySeries.mYValue = (float) point.frequency / 15;

                if(xySeries.mYValue < 0)
                {
                    //强制不展示
                    xySeries.mYlabel = "";
                }
                else {
                    xySeries.mYlabel = "A";
                }

                xySeries.mXLabel = String.valueOf(day);

                xyDataset.addSeries(xySeries);
            }

            //初始显示最后一个选中点
            showSelectedItem(currentItem);

            // Set from the number of real points plus 5, or to 6 when there is no data.
            xyDataset.prePointSize = size+5;
        }
        else
        {
            //无数据处理
            long now = CalendarLogic20.getTodayDateline();
            // Unpacks the year-month-day number with /10000, (%10000)/100 and %100, then pads any
            // value under 10 with a leading "0".
            long year = now / 10000;
            long month = (now % 10000) / 100;
            long day = now % 100;

            StringBuilder builder = new StringBuilder();
            builder.append(MiscUtils.toStringSafe(year < 10 ? (Object) ("0" + year) : (Object) year)).
            append(MiscUtils.getStringResource(R.string.year))
                    .append(MiscUtils.toStringSafe(month < 10 ? (Object) ("0" + month) : (Object) month)).
            append(MiscUtils.getStringResource(R.string.month))
                    .append(MiscUtils.toStringSafe(day < 10 ? (Object) ("0" + day) : (Object) day)).
            append(MiscUtils.getStringResource(R.string.day_1));

            datelineText.setText(builder.toString());
            ratesResultText.setText("暂无数据");

            xyDataset.prePointSize = 6;
        }

        // The 28 dp left margin matches the 28 dp subtracted in the cursor-position calculation;
        // the chart height is fixed at 352 dp.
        movementChart.setmLeftMargin(MiscUtils.dpToPx(28));
        movementChart.setViewHeigth(MiscUtils.dpToPx(352));
        movementChart.setyInterval(MiscUtils.dpToPx(32));
        movementChart.setXYDataset(xyDataset);
        movementChart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MiscUtils.dpToPx(352)));
        movementChart.setProxy(new ChartIndexListener() {
            @Override
            public void onIndexSelected(int index) {
                // Example: chart index 6 maps to dataItems[0]; indices 0–5 (placeholders) and any
                // index at or beyond size + 6 are ignored.
                final int i = index - 6;
                //选择对应的数据点
                if(i > -1 && size > i)
                    showSelectedItem(dataItems.get(i));
            }
        });
    }

    private void showSelectedItem(final MovementPoint point)
    {
        // Posted to the UI handler so the text views are updated on the main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                datelineText.setText(point.displayDate);
                // A negative frequency means no data; otherwise the count is shown in bold,
                // rendered through Html.fromHtml, as movements per 12 hours.
                if(point.frequency < 0)
                    ratesResultText.setText("暂无数据");
                else{
                    String bold = "胎动:" + "<b>" + (int)point.frequency + "次/12小时</b";
                    ratesResultText.setText(Html.fromHtml(bold));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.suggestTitle:

                // Toggles only between GONE and VISIBLE, running the matching arrow animation; any
                // other visibility state is left alone.
                int visible = suggestLabel.getVisibility();
                if(visible == View.GONE)
                {
                    suggestLabel.setVisibility(View.VISIBLE);
                    rightArrow.startAnimation(rotateUp);
                }
                else if(visible == View.VISIBLE)
                {
                    suggestLabel.setVisibility(View.GONE);
                    rightArrow.startAnimation(rotateDown);
                }
                break;

        }

    }
}
