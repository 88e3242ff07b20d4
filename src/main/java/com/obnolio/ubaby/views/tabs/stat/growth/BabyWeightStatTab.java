/*
 * Draws a baby's recorded weights on a growth chart against a reference band from BabyStandards,
 * and shows the weight for the day the user picks on the chart. setupRecord resets the per-baby
 * state and calls loadChartData. loadChartData queries weight events and standards rows, sets the
 * chart's upper weight bound, builds weightSeries and then calls refreshChart. refreshChart turns
 * the events into xySeriesArray, passes both series to GrowthWeightChart and attaches the
 * value-change listener. X values in both series are day offsets from babyBirthday, and
 * onFinishInflate must run before setupRecord because refreshChart uses the views it looks up.
 */
package com.obnolio.ubaby.views.tabs.stat.growth;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.KnowledgeActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyEventDb;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.model.event.UserEvent;
import com.obnolio.ubaby.stat.chart.BaseBabyGrowthChart;
import com.obnolio.ubaby.stat.chart.GrowthWeightChart;
import com.obnolio.ubaby.stat.model.XYSeries;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.views.tabs.feed.BaseBabyGrowthTab;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 发育情况 【体重】
 */
public class BabyWeightStatTab extends BaseBabyGrowthTab implements View.OnClickListener{

    private TextView datelineView;
    private TextView recordResultView;
    /**
     * Weight recorded on the birthday date, if any; getDesc compares each shown measurement
     * against it.
     */
    private float currentValue = 0.0f;
    /**
     * Reference band points keyed by day offset from birth; yValue[0] holds the lower bound and
     * yValue[3] the upper bound.
     */
    protected SparseArray<XYSeries> weightSeries = new SparseArray<XYSeries>();

    /**
     * Chart y-axis bounds; loadChartData recomputes maxWeight so that the span above minWeight is
     * a whole multiple of 12.
     */
    private float minWeight = 1;
    private float maxWeight = 49;
    private GrowthWeightChart growthChart;
    /**
     * Zero means no baby is loaded yet, and setupRecord treats that as needing a load.
     */
    private int babyId = 0;

    /**
     * Passed as the first argument of BabyStandards.queryStandards and set from the nwks argument
     * of setupRecord.
     */
    private int periodType = 0;

    public BabyWeightStatTab(Context context){
        this(context, null);
    }

    public BabyWeightStatTab(Context context, AttributeSet attrs){
        super(context, attrs);
        // Skips inflation in the layout editor preview.
        if(!isInEditMode()){
            LayoutInflater.from(context).inflate(R.layout.baby_growth_stat_weight_layout, this, true);
        }
    }

    private void loadChartData(){

        // Loads only when the birthday is set, is not 19700101 and is not after today; otherwise
        // refreshChart runs with whatever series are present.
        if(babyBirthday > 0 && 19700101L != babyBirthday && babyBirthday <= todayDateline){
            // The query window is widened by one day before the birthday and one day after today.
            dataList = BabyStandards.getInstance().queryEventsByKey(String.valueOf(babyId), BabyEventDb.EventType.EVENT_WEIGHT.getCode(), CalendarLogic20.offsetDays(babyBirthday, -1), CalendarLogic20.offsetDays(todayDateline, 1));

            ArrayList<HashMap<String,String>> listMap = BabyStandards.getInstance().queryStandards(periodType, 2);

            getBabyAge(todayDateline);

            // Caps the age at 60 months, so the standards row lookup below uses index 60 at most.
            if(babyTotalMonths > 60)
                babyTotalMonths = 60;
            // Upper bound from the standards row at the baby's age in months, or the current
            // maxWeight if the list is missing or too short.
            float biggest = listMap != null && listMap.size() > babyTotalMonths ? MiscUtils.parseFloatOr(listMap.get(babyTotalMonths).get("biggest"), 0f) : maxWeight;

            // Rounds the axis span up to a multiple of 12. With biggest 13.4, ceil gives 14 and
            // the span is 13, so i = 1 with remainder 1, j = 2 and maxWeight = 2*12 + 1 = 25.
            int i = (int)(Math.ceil(biggest) - minWeight)/12;
            int j = (int)(Math.ceil(biggest) - minWeight)%12>0?++i:i;
            maxWeight =j*12+minWeight;

            if(listMap != null && listMap.size() > 0){

                int count = listMap.size();
                // lowest and biggest1 carry the previous standard point's bounds for the midpoint
                // below, and start holds the previous point's date.
                float lowest = 0;
                float biggest1 = 0;

                Date birthdate = getBirthday();
                long start = this.babyBirthday;

                int xValue = 0;
                XYSeries xySeries = null;

                for(int j1 = 0; j1 < count; j1++){
                    HashMap<String, String> map1 = listMap.get(j1);
                    int months = MiscUtils.parseIntOr(map1.get("months"), 0);
                    float monthLowest = MiscUtils.parseFloatOr(map1.get("lowest"), 0f);
                    float monthBiggest = MiscUtils.parseFloatOr(map1.get("biggest"), 0f);

                    long end;
                    // A months value of 0 is the birth point at x = 0; every other row is placed
                    // on the day its month age falls, counted from the previous point.
                    if(months != 0){
                        // Only rows with a positive computed date are plotted; a skipped row
                        // leaves start, xValue and the previous bounds unchanged.
                        end = getAgeByBirthday(months, birthdate);
                        if(end > 0){
                            float[] yValue2 = new float[]{0, 0, 0, 0};
                            xySeries = new XYSeries();
                            // Days from the previous standard point to this one; adding this to
                            // xValue gives the day offset from birth.
                            int step = (int)CalendarLogic20.daysBetween(start, end);
                            yValue2[0]=monthLowest;
                            yValue2[3]=monthBiggest;
                            xySeries.yValue = yValue2;
                            xySeries.mXValue = xValue + step;
                            weightSeries.append(xValue + step, xySeries);

                            // 在上一个标准点与当前标准点之间插入中点
                            float[] yValue = new float[]{0, 0, 0, 0};
                            xySeries = new XYSeries();
                            // This works out to the average of the previous and current bound. For
                            // example, previous lowest 3.2 and current 4.2 over step 30 give 3.7
                            // at x = xValue + 15.
                            yValue[0]=lowest+(monthLowest - lowest)/(step*1.0f)*step/2;
                            yValue[3]=biggest1+(monthBiggest - biggest1)/(step*1.0f)*step/2;
                            xySeries.yValue = yValue;
                            xySeries.mXValue = step/2+xValue;
                            // The midpoint key is smaller than the key appended just before it, so
                            // SparseArray.append falls back to a sorted insert and the keys stay
                            // ordered.
                            weightSeries.append(step/2+xValue,xySeries);

                            // Advances the running offset and carries this row's date and bounds
                            // into the next iteration.
                            xValue += step;
                            start = end;
                            lowest = monthLowest;
                            biggest1 = monthBiggest;
                        }
                    }else{
                        float[] yValue2 = new float[]{0, 0, 0, 0};;
                        xySeries = new XYSeries();
                        yValue2[0]=monthLowest;
                        yValue2[3]=monthBiggest;
                        xySeries.yValue = yValue2;
                        xySeries.mXValue = 0;
                        weightSeries.append(0, xySeries);
                        lowest = monthLowest;
                        biggest1 = monthBiggest;
                    }
                }
            }

        }
        // Runs whether or not anything was loaded, so the chart and labels are redrawn for the
        // current state.
        refreshChart();
    }

    /**
     * 设置页面状态(表格数据和回溯时间)
     * @param BabyUserId
     * @param backTrackBeginTime
     * @param nwks
     */
    public void setupRecord(int BabyUserId, long backTrackBeginTime, int nwks){
        // Reloads only on first use or when a different baby id is passed; a repeat call with the
        // same id keeps the existing chart data.
        if(this.babyId == 0 || this.babyId != BabyUserId){
            this.babyBirthday = backTrackBeginTime;
            this.babyId = BabyUserId;
            this.periodType = nwks;
            if(null != dataList)
                dataList.clear();
            this.babyTotalMonths = 0;
            // Both series are cleared before loading; otherwise put and append would mix in points
            // from the previous baby.
            this.xySeriesArray.clear();
            this.weightSeries.clear();
            loadChartData();
        }
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        datelineView = (TextView)findViewById(R.id.datelineTxt);
        recordResultView = (TextView)findViewById(R.id.recordResultTxt);
        growthChart = (GrowthWeightChart)findViewById(R.id.growthHeightChartView);
        findViewById(R.id.suggestTxt2).setOnClickListener(this);
    }

    /**
     * 刷新图表
     */
    private void refreshChart(){

        growthChart.setPaintColor(0xFFEAEAEA,0xFFFFB71D, 0xFF2ED3DB);
        if(dataList != null && dataList.size() > 0){
            // dataList is keyed by dateline cast to int, so this finds the event recorded on the
            // birthday date.
            UserEvent s = dataList.get((int)babyBirthday);
            if(s != null){
                currentValue = MiscUtils.parseFloatOr(dataList.get((int)babyBirthday).getData(), 0f);
            }

            growthChart.setWeightRange(maxWeight, minWeight);
            // The labels start on today's date, with today's measurement if one exists.
            setDefaultValue(dataList.get((int)todayDateline));
            UserEvent event = dataList.get((int)babyBirthday);
            if(event != null){
                currentValue = MiscUtils.parseFloatOr(event.getData(), 0f);
            }
            // Number of days on the x axis, counting both the birthday and today.
            int endIndex =  (int)CalendarLogic20.daysBetween(babyBirthday, todayDateline) + 1;
            int notemptyCount = dataList.size();
            XYSeries xySeries = null;
            UserEvent current = null;
            long start = this.babyBirthday;
            for(int i = 0; i < notemptyCount; i++){
                xySeries = new XYSeries();
                current = dataList.valueAt(i);
                xySeries.mYValue = MiscUtils.parseFloatOr(current.getData(), 0f);
                // x is the event's day offset from birth; xSeriesIndex keeps the dateline so the
                // listener can find the event in dataList again.
                int j = (int)CalendarLogic20.daysBetween(start, current.getDateline());
                xySeries.mXValue = j;
                xySeries.xSeriesIndex = (int)current.getDateline();
                // put replaces an earlier entry that has the same day offset.
                xySeriesArray.put(j, xySeries);
            }

            int lastNotEmpty =  (int)CalendarLogic20.daysBetween(start, todayDateline);
            growthChart.setSeriesData(endIndex, notemptyCount, start, lastNotEmpty, xySeriesArray, weightSeries);
        }else{
            setDefaultValue(null);
            growthChart.setWeightRange(maxWeight, minWeight);
            int maxIndex = (int)CalendarLogic20.daysBetween(babyBirthday, todayDateline);
            // With no events, the axis still spans at least 31 days.
            growthChart.setSeriesData(maxIndex > 31 ? maxIndex : 31, 0, babyBirthday, maxIndex, xySeriesArray, weightSeries);
        }

        // 曲线改变事件
        growthChart.setValueChangeListener(new BaseBabyGrowthChart.GrowthChartListener(){
            @Override
            public void onValueChange(float value){
                // The chart reports a float position; truncating it gives the day offset used as
                // the key in xySeriesArray.
                int index = (int)value;
                XYSeries entry = xySeriesArray.get(index);
                if(entry != null){
                    datelineView.setText(BabyDateUtils.formatDateWith(entry.xSeriesIndex, "") + getBabyAge((long) entry.xSeriesIndex));

                    UserEvent ue = dataList.get(entry.xSeriesIndex);
                    if(ue != null){
                        //显示测量值
                        float measureValue = MiscUtils.parseFloatOr(ue.getData(), 0f);

                        // The text is the measurement followed by getDesc's comparison against the
                        // birthday weight in currentValue.
                        String diffValue = measureValue + "" + getDesc(measureValue, currentValue, "");
                        recordResultView.setText(""+diffValue);

                    }
                }else{
                    // When there is no measurement that day, the offset is turned back into a date
                    // from babyBirthday and only the date and age are shown.
                    long start = dayToMillis(index);
                    if(start > 0){
                        datelineView.setText(BabyDateUtils.formatDateWith(start,"") + getBabyAge(start));
                        recordResultView.setText("");
                    }
                }
            }
        });
    }

    private void setDefaultValue(UserEvent ue){
        datelineView.setText(BabyDateUtils.formatDateWith(todayDateline,"") + getBabyAge(todayDateline));
        if(ue == null){
            recordResultView.setText("");
        }else{
            //显示测量值
            float measureValue = MiscUtils.parseFloatOr(ue.getData(), 0f);

            String diffValue = measureValue + "" + getDesc(measureValue, currentValue, "");

            recordResultView.setText(""+diffValue);
        }
    }

    /**
     * 日序号转换为时间
     * @param day
     */
    private long dayToMillis(int day){
        // Adds the day offset to babyBirthday with CalendarLogic20.offsetDays, in the same way
        // loadChartData shifts its query window.
        return CalendarLogic20.offsetDays(babyBirthday, day);
    }

    public void clearData(){
        // Drops the references to the event and chart-point collections.
        xySeriesArray = null;
        dataList = null;
    }

    @Override
    public void onClick(View v){
        if(v.getId() == R.id.suggestTxt2){
            Intent mIntent = new Intent(this.getContext(),KnowledgeActivity.class);
            // Opens KnowledgeActivity in a new task with a fixed knowledge_id extra.
            mIntent.putExtra("knowledge_id", "5735");
            MiscUtils.startNewTask(mIntent);
        }
    }

}
