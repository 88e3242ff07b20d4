/*
 * Shows the conception-factor detail screen: a chart and one explanatory text, each filled by its
 * own background thread. onCreate binds the views and shows a loading dialog, then starts both
 * threads. The chart thread builds JSON with PregnancyRateCalculator and the text thread picks a
 * string resource from the current cycle event. Each thread posts a Message to messageHandler,
 * which runs on the main thread and is the only place that touches the views. The two messages can
 * arrive in either order.
 */
package com.obnolio.ubaby.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.period.EventManager;
import com.obnolio.ubaby.logic.period.PregnancyRateCalculator;
import com.obnolio.ubaby.views.chart.PregnancyChart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 受孕因素指数详情
 */
public class FactorDetailActivity extends Main {
	private PregnancyChart pregnancyChart;
	private TextView detailText;
	private PregnancyRateCalculator factorData;
	private LoadingDialog loadingDialog;
	/**
	 * Set to true before the chart thread starts and cleared on that thread once loadChartData
	 * returns; case 17 draws only when it is false, and since it is cleared before the message is
	 * sent, the message from that thread passes the check.
	 */
	private boolean dataLoading = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTitleBar(true, MiscUtils.getStringResource(R.string.activity_factor_detail_title));
		initView();
		// The two loads run on separate threads with no ordering between them, so the text and the
		// chart may update in either order.
		loadFactorData();
		loadDetailText();
	}
	
	/**
	 * Computes the chart JSON off the main thread, hands it over as a what=17 message, then posts
	 * hideLoading back to the UI thread so the dialog from initView closes after the chart data is
	 * ready.
	 */
	private void loadFactorData() {
		dataLoading = true;
		factorData = new PregnancyRateCalculator();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObj = factorData.loadChartData();
				dataLoading = false;
				Message msg = new Message();
				msg.what = 17;
				msg.obj = jsonObj;
				messageHandler.sendMessage(msg);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
					}
					
				});
			}
		}).start();
	}

	/**
	 * Views must be bound before the dialog is shown; the dialog stays up until the chart thread
	 * calls hideLoading.
	 */
	private void initView() {
		bindViews();
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(MiscUtils.getStringResource(R.string.calendar_loading));
		showLoading();
	}
	
	protected void showLoading() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
	
	/**
	 * Cancelling only while showing lets this be called when the dialog is already gone.
	 */
	public void hideLoading() {
		if (loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
	}

	private void bindViews() {
		detailText = (TextView) findViewById(R.id.factorDetailTxt);

		pregnancyChart = (PregnancyChart) findViewById(R.id.pregantChart);
		// Chart height is half the screen width plus MiscUtils.dpToPx(40); for example, a 720 px
		// wide screen gives 360 plus that value.
		pregnancyChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, MiscUtils.getScreenWidth()/2+MiscUtils.dpToPx(40.0F)));
	}
	
	/**
	 * Maps the current event type and its day number to one of the factor_detail strings, and
	 * passes the resource id in arg1 of a what=16 message.
	 */
	private void loadDetailText(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				EventManager eventManager = new EventManager();
				Pair<EventManager.EventType, Integer> lastEventPair = eventManager.getCurrentEvent();
				int yuejing = eventManager.getOvulationDay();
				Message msg = new Message();
				if (lastEventPair != null && lastEventPair.first != null) {
					switch (lastEventPair.first) {
						case PERIOD1:
						case PERIOD2:
							// Period days split into three bands: below 5, 5 through 9, and above
							// 9; for example, day 7 gives factor_detail_2.
							if(lastEventPair.second < 5){
								msg.arg1 =  R.string.factor_detail_1;
							}else if (lastEventPair.second > 9) {
								msg.arg1 =  R.string.factor_detail_3;
							}else{
								msg.arg1 =  R.string.factor_detail_2;
							}
							break;
						case HUANGTI:
							msg.arg1 =  R.string.factor_detail_8;
							break;
						case LUANPAO:
							msg.arg1 =  R.string.factor_detail_4;
							break;
						case EGG:
								// Compares the day with the ovulation day: with an ovulation day
								// of 14, day 12 gives factor_detail_5, day 14 gives
								// factor_detail_6, and day 15 gives factor_detail_7.
								if(lastEventPair.second < yuejing){
									msg.arg1 =  R.string.factor_detail_5;
								}else if (lastEventPair.second == yuejing) {
									msg.arg1 =  R.string.factor_detail_6;
								}else{
									msg.arg1 =  R.string.factor_detail_7;
								}
							break;
						default:
							msg.arg1 =  R.string.factor_detail_9;
							break;
					}
				}else{
					// A missing pair or event type falls back to the same text as an unlisted
					// type.
					msg.arg1 =  R.string.factor_detail_9;
				}
				msg.what = 16;
				messageHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created in a field initializer with no Looper argument, so it binds to the Looper of the
	 * thread that constructs the activity, and its callbacks run there rather than on the worker
	 * threads.
	 */
	Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 16:
					detailText.setText(MiscUtils.getStringResource(msg.arg1));
					break;
	
				case 17:
					// 图表
					if(!dataLoading && pregnancyChart != null && msg.obj !=null){
						// The JSON is turned into a string and parsed again into a separate
						// JSONObject before use.
						String chartData = msg.obj.toString();
						if (null != chartData) {
							try {
								JSONObject chartObj = new JSONObject(chartData);
								pregnancyChart.setScreenW(MiscUtils.getScreenWidth());
								// Each "list" entry must carry dateline, value and sex; they fill
								// three parallel arrays by index, and any failure while reading
								// skips setInfo for the whole list.
								if (!chartObj.isNull("list")) {
									try {
										JSONArray jsonArray = chartObj.getJSONArray("list");
										int count = jsonArray.length();
										// An empty list leaves the chart without data.
										if (count > 0) {
											String[] dateStrings = new String[count];
											int[] values = new int[count];
											String[] labels = new String[count];
											for (int i=0;i<count;i++) {
												JSONObject obj = jsonArray.getJSONObject(i);
												dateStrings[i] = obj.getString("dateline");
												values[i] = obj.getInt("value");
												labels[i] = obj.getString("sex");
											}
											pregnancyChart.setInfo(dateStrings, labels, values);
										}
									} catch (Exception e) {
									}
								}
								// todayIndex is read separately, so it is applied even when the
								// list is absent or fails to parse.
								if (!chartObj.isNull("todayIndex")) {
									try {
										pregnancyChart.setTodayPosition(chartObj.getInt("todayIndex"));
									} catch (JSONException e) {
									}
								}
							} catch (Exception e) {
							}
						}
					}
					break;
				default:
					break;
			}
			return true;
		}
	});
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

}
