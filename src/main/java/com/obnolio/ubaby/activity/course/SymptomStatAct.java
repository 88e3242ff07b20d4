/*
 * Shows the user's recorded physical symptoms as a chart plus a list, with an optional
 * server-configured button that opens a web page. onCreate sets up the title bar and close button,
 * then calls setupViews. setupViews picks a mode from the stored info mode, wires the nested
 * scroll views and calls loadChartData, which fills both the chart data and the items list that
 * RecordAdapter renders. The number of symptoms found sets the chart's row count, its height and
 * the result block's top margin; with few or no records, mode-specific default names pad the chart
 * to five rows. The button query then runs asynchronously and reveals completeView if a button is
 * returned.
 */
package com.obnolio.ubaby.activity.course;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.web.WebUrlChecker;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.SymptomCatalog;
import com.obnolio.ubaby.skin.IndexPicItem;
import com.obnolio.ubaby.skin.LazyGridView;
import com.obnolio.ubaby.stat.chart.SymptomChart;
import com.obnolio.ubaby.stat.chart2.ChartDataLoader;
import com.obnolio.ubaby.stat.chart2.ChartDataLoader.SymptomPoint;
import com.obnolio.ubaby.stat.model.XYSeries;
import com.obnolio.ubaby.stat.model.XYSeriesDataset;
import com.obnolio.ubaby.views.base.InnerScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class SymptomStatAct extends SampleBase {
    private LazyGridView gridView;
    private View titleView;
    private SymptomStatAct.RecordAdapter adapter;
    private TextView packupView;
    private TextView detailView;
    private TextView completeView;
    /**
     * Rows shown by the grid; the adapter is built around this same list before loadChartData
     * fills it.
     */
    List<IndexPicItem> items = new ArrayList<IndexPicItem>();
    private SymptomChart chart;
    private ScrollView parentScroll;
    private InnerScrollView childScroll;
    private LinearLayout chartContent;
    private LinearLayout resultLayout;
    /**
     * Stays 1 unless the stored info mode is "huaiyun" (2) or "chanhou" (3); it selects which
     * default symptom names pad the chart.
     */
    private int mode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = MiscUtils.inflateView(R.layout.fetaltools_act_titlebar_item);
        setTitleBarWithCustomView(true, "生理不适", titleView);
        hideRightButton();
        packupView = (TextView) findViewById(R.id.packup);
        detailView = (TextView) findViewById(R.id.detail);
        completeView = (TextView) findViewById(R.id.complete);
        // The title bar holds three text views that all start hidden; only completeView can be
        // shown later, by the button callback.
        packupView.setVisibility(View.GONE);
        completeView.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        View closeView = findViewById(R.id.close_btn);
        closeView.setVisibility(View.VISIBLE);
        closeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupViews();
        // Asks for the button at position "bodyNoGood"; its url has already been passed through
        // appendUserInfo by the helper.
        ButtonHelper.getInstance().queryButton("bodyNoGood", new ButtonHelper.ButtonCallback() {

            @Override
            public void onButtonLoaded(ButtonInfo buttonInfo) {
                if (buttonInfo != null && !TextUtils.isEmpty(buttonInfo.url) && "1".equals(buttonInfo.showFlag)) {

                    completeView.setVisibility(View.VISIBLE);
                    completeView.setText(buttonInfo.title);
                    // The url is copied into a final local so the click listener keeps the value
                    // from this callback.
                    final String url = buttonInfo.url;
                    completeView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            WebUrlChecker.getInstance().openPubWeb(SymptomStatAct.this, url);
                        }
                    });
                }
            }
        });
    }

    private void setupViews() {
        String mode = PrefsHelper.getString("ubaby_info_mode");
        if ("huaiyun".equals(mode)) {
            this.mode = 2;
        } else if ("chanhou".equals(mode)) {
            this.mode = 3;
        }
        chart = (SymptomChart) findViewById(R.id.psychologyChart);
        gridView = (LazyGridView) findViewById(R.id.bglistView);
        adapter = new RecordAdapter(this, items);
        gridView.setAdapter(adapter);
        parentScroll = (ScrollView) findViewById(R.id.parent_scroll);
        childScroll = (InnerScrollView) findViewById(R.id.child_scroll);
        chartContent = (LinearLayout) findViewById(R.id.chartContent);
        resultLayout = (LinearLayout) findViewById(R.id.resultDisplay_ll);
        // The inner scroll view gets a reference to the outer one.
        childScroll.parentScrollView = parentScroll;
        // 触摸外层时允许父控件拦截事件，触摸内层时禁止拦截，使内层可以单独滚动
        this.parentScroll.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Both listeners return false, so the scroll views still handle the event
                // themselves. The listeners only switch whether the ancestor three levels above
                // the inner scroll view may intercept touches.
                findViewById(R.id.child_scroll).getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);

                return false;
            }
        });
        this.childScroll.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });
        // Must run after the views above are found, because it writes to chart, resultLayout and
        // chartContent.
        loadChartData();
    }

    private class ItemHolder {
        TextView titleText, subTitleText, arrowView;
    }

    /**
     * Binds items to grid rows and keeps a view holder in each row's tag so the child views are
     * looked up only once.
     */
    private class RecordAdapter extends BaseListAdapter<IndexPicItem> {

        public RecordAdapter(Context context, List<IndexPicItem> list) {
            super(context, list);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {

            if (null == convertView) {
                convertView = MiscUtils.inflateView(R.layout.stat_sym_record_item);
                ItemHolder h = new ItemHolder();
                h.titleText = (TextView) convertView.findViewById(R.id.title);
                h.subTitleText = (TextView) convertView.findViewById(R.id.subTitle);
                h.arrowView = (TextView) convertView.findViewById(R.id.arrowtip);
                convertView.setTag(h);
            }
            ItemHolder h = (ItemHolder) convertView.getTag();
            // A row is bound only when parent is non-null and position equals the parent's current
            // child count; any other call returns the view with whatever text it already held.
            if (null == parent || parent.getChildCount() != position) {
                return convertView;
            }
            h.titleText.setText(items.get(position).title);
            h.subTitleText.setText(items.get(position).subTitle);
            // The arrow flag was set in loadChartData and is true on every even position.
            if (items.get(position).arrowVisible) {
                h.arrowView.setVisibility(View.VISIBLE);
            } else {
                h.arrowView.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Builds the chart and the list from the symptom loader. The loader's map mixes one summary
     * entry keyed "10010", which holds per-symptom day counts and column indexes, with per-date
     * points. The summary is read first and then removed, so the later loop sees only date points.
     * The height starts at 188 dp and grows only when more than five symptoms are found.
     */
    private void loadChartData() {
        XYSeriesDataset dataset = new XYSeriesDataset();
        Map<String, SymptomPoint> map = ChartDataLoader.getInstance().loadSymptomsWithSyms(0, 0, 30);
        int height = 188;
        if (null != map) {
            ArrayList<Integer> mapping = null;
            HashMap<String, String> smap = SymptomCatalog.getSymptomAliasMap();
            HashMap<String, String> spad = SymptomCatalog.getSymptomPaddedMap();
            if (map.containsKey("10010")) {
                SymptomPoint point = map.get("10010");
                if (null != point) {
                    Map<String, Integer> smapping = point.symptomCounts;
                    int size = smapping.size();
                    mapping = point.symptomIndexes;
                    Iterator<Entry<String, Integer>> it = smapping.entrySet().iterator();
                    int cnt = 0;
                    LinkedHashMap<String, Integer> chartMap = new LinkedHashMap<String, Integer>();
                    LinkedHashMap<String, String> defaultMap = new LinkedHashMap<String,String>();
                    // Default names for the current mode, keyed by the plain name with the padded
                    // label as the value. A recorded symptom whose key equals a default name
                    // removes that default so it is not shown twice.
                    if (1==mode) {
                    	defaultMap.put("腰痛", "        腰痛");
                    	defaultMap.put("疲劳", "        疲劳");
                    	defaultMap.put("便秘", "        便秘");
                    	defaultMap.put("恶心", "        恶心");
                    	defaultMap.put("乳房胀痛", "乳房胀痛");
					}else if (2==mode) {
						defaultMap.put("恶心", "        恶心");
                    	defaultMap.put("疲劳", "        疲劳");
                    	defaultMap.put("便秘", "        便秘");
                    	defaultMap.put("尿频", "        尿频");
                    	defaultMap.put("腿部抽筋", "腿部抽筋");
					}else if (3==mode) {
						defaultMap.put("腰痛", "        腰痛");
                    	defaultMap.put("疲劳", "        疲劳");
                    	defaultMap.put("便秘", "        便秘");
                    	defaultMap.put("发烧", "        发烧");
                    	defaultMap.put("全身发痒", "全身发痒");
					}
                    while (it.hasNext()) {
                        IndexPicItem item = new IndexPicItem();
                        Entry<String, Integer> entry = it.next();
                        // Only symptoms with at least one day become list items and chart rows:
                        // the chart key is the alias name and the list title is the padded name.
                        // cnt counts only these, so the arrow shows on the 1st, 3rd, 5th item and
                        // so on.
                        if (entry.getValue() >= 1) {// 只显示天数大于等于1的症状
                            item.title = spad.get(entry.getKey());
                            chartMap.put(smap.get(entry.getKey()), 0);
                            item.subTitle = entry.getValue() + "天";
                            if (cnt % 2 == 0) {
                                item.arrowVisible = true;
                            } else {
                                item.arrowVisible = false;
                            }
                            defaultMap.remove(entry.getKey());
                            items.add(item);
                            cnt++;
                        }
                    }
                    // size counts every symptom in the summary, zero-day ones included. Above
                    // five, each symptom gets a 28 dp row plus 30 dp: 8 symptoms give 8*28+30 =
                    // 254 dp, and the result block moves down to (8-6)*28+180+25 = 261 dp. From 12
                    // symptoms on, the margin keeps its layout value.
                    if (size > 5) {
                        height = smapping.size() * 28 + 30;
                        chart.setyNumber(smapping.size());
                        if(size<12){//如果查询的症状比默认高度大且小于一定数目，则需要调整布局重新固定位置
                        	adjustLayout((size-6)*28+180+25);
                        }
                    } else {
                    	// With five or fewer symptoms the chart has six fixed rows, the margin is
                    	// 180 dp and the height stays at 188 dp.
                    	adjustLayout(180);
                        chart.setyNumber(6);
                        
                        if (size == 5) {// 如果查询的症状正好等于默认高度，则直接显示
                            ;
                        } else {
                        	
                        	Iterator<Entry<String, String>> iDefaulttor = defaultMap.entrySet().iterator();
                        	// maxDefaultCnt starts at 4 - size, and a default is added while the
                        	// counter is still zero or more. That adds 5 - size defaults if that
                        	// many remain: size 2 counts 2, 1, 0 and adds three defaults, for five
                        	// rows in all.
                        	int maxDefaultCnt = 4;
                        	maxDefaultCnt -=size;
                        	while(iDefaulttor.hasNext()){
                        		Entry<String, String> entry = iDefaulttor.next();
                        		if(maxDefaultCnt>=0){
                        			chartMap.put(entry.getValue(), 0);
                        			maxDefaultCnt--;
                        		}else{
                        			break;
                        		}
                        	}
                        }
                    }
                    chart.setDataMap(chartMap);
                }
                // Removing the summary leaves only date points for the series loop below.
                map.remove("10010");
            }
            long temp = 0;
            for (Entry<String, SymptomPoint> entry : map.entrySet()) {
                SymptomPoint value = entry.getValue();
                // temp ends as the latest dateline, which anchors the two extra labels added after
                // the loop.
                if(value.dateline>temp)
                    temp = value.dateline;
                XYSeries aseries = new XYSeries();
                aseries.mXLabel = value.xLabel;
                // Reorders each date point's values into summary order: slot i takes the value at
                // the index mapping gives for symptom i. The new array has at least 5 slots, so
                // with 3 symptoms slots 3 and 4 stay 0. mapping is null when there was no summary
                // entry, and then the values are used unchanged.
                if (null != mapping) {
                    int cc = mapping.size();
                    int[] tmp = value.values;
                    int rSize = cc>4?cc:5;//可以取回的数据个数
                    value.values = new int[rSize];
                    for (int i = 0; i < cc; i++) {
                        value.values[i] = tmp[mapping.get(i)];
                    }
                }
                aseries.value = value.values;
                dataset.addSeries(aseries);
            }
            
            // Appends two empty series for the two days after the latest dateline. Each label is
            // month/day, zero-padded, taken from the dateline's last four digits; a value ending
            // in 0907 gives "09/07".
            for(int i=0; i < 2; i++){
                XYSeries aseries = new XYSeries();
                long time= CalendarLogic20.addDays(temp, i+1);
                long mon=time%10000/100;
                long day=time%100;
                aseries.mXLabel = MiscUtils.toStringSafe(mon < 10 ? "0" + mon : mon)+"/"+MiscUtils.toStringSafe(day < 10 ? "0" + day : day);
                aseries.mYTitle="A";
                dataset.addSeries(aseries);
            }
        } else {
            // The loader returned no map: the chart shows just the five default names for the mode
            // at zero, with the 188 dp height and a 180 dp margin.
            chart.setyNumber(6);
            LinkedHashMap<String, Integer> chartMap = new LinkedHashMap<String, Integer>();
            if (1==mode) {
            	chartMap.put("        腰痛", 0);
            	chartMap.put("        疲劳", 0);
            	chartMap.put("       便秘", 0);
            	chartMap.put("        恶心", 0);
            	chartMap.put("乳房胀痛", 0);
			}else if (2==mode) {
				chartMap.put("        恶心", 0);
				chartMap.put("        疲劳", 0);
            	chartMap.put("        便秘", 0);
            	chartMap.put("        尿频", 0);
            	chartMap.put("腿部抽筋", 0);
			}else if (3==mode) {
				chartMap.put("        腰痛", 0);
            	chartMap.put("        疲劳", 0);
            	chartMap.put("        便秘", 0);
            	chartMap.put("        发烧", 0);
            	chartMap.put("全身发痒", 0);
			}
            chart.setDataMap(chartMap);
            adjustLayout(180);
        }
        // The result block and the white background appear only when at least one symptom had a
        // day recorded.
        if (this.items.size() > 0) {
            parentScroll.setBackgroundColor(Color.WHITE);
            resultLayout.setVisibility(View.VISIBLE);
        }
        dataset.prePointSize = 32;
        chart.setmLeftMargin(MiscUtils.dpToPx(38));
        chart.setViewHeigth(MiscUtils.dpToPx((float) height));
        // The 28 dp row interval matches the 28 dp per row used in the height formula above.
        chart.setyInterval(MiscUtils.dpToPx(28));
        chart.setXYDataset(dataset);
        chart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, MiscUtils.dpToPx((float) height)));
    }
    
    /**
     * 调整参数做适配.
     * @param topMargin 距离顶部边距
     */
    private void adjustLayout(int topMargin){
    	// Edits the existing layout params in place, so both views must sit in a FrameLayout, as
    	// the casts require; a view with null params is skipped.
    	FrameLayout.LayoutParams resultP = (FrameLayout.LayoutParams) resultLayout.getLayoutParams();
        if (null != resultP) {
            resultP.topMargin = MiscUtils.dpToPx(topMargin);
        }
        
        FrameLayout.LayoutParams chartP = (FrameLayout.LayoutParams) chartContent.getLayoutParams();
        if (null != chartP) {
            
            chartP.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        }
    }
}
