/*
 * Lets the user set a pregnancy, either from the start of the last period or from a due date,
 * shows the resulting due date, and saves it. At creation the views are bound and a background
 * thread reads period history. A stored record that ends after today is shown directly; otherwise
 * estimateDueDate derives a due date from the latest period start. Two popups share one date
 * picker, and their listeners check the picked date and set isPregnantSet, periodStart and
 * dueDate. The save button persists these only when isPregnantSet is true. Dates are handled as
 * yyyyMMdd long values.
 */
package com.obnolio.ubaby.activity.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.TokenUploader;
import com.obnolio.libcore.config.UserInfoConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.album.PregnancyEvents;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;
import com.obnolio.ubaby.views.menu.MenuPopView;

import java.sql.Date;
import java.util.ArrayList;

public class PredictPeriodActivity extends Main implements View.OnClickListener {
   	
    /**
     * Message code for posting due-date text to periodEditView through messageHandler.
     */
    private final int MSG_SHOW_DATE = 18;
    private final int MSG_UNUSED = 19;
    
    private MenuPopView menuPop;
    private View.OnClickListener resetPeriodListener;
    private View.OnClickListener pregnantEndListener;
    private View pickerView;
    /**
     * Written by estimateDueDate; 0 means no period start was found within 280 days of today.
     */
    private long latestPeriodStart = 0;
    private TextView legendView;
    private TextView resetPeriodView;
    private TextView periodEditView;
    private RelativeLayout pregnantEndView;
    private LocalDatePicker datePicker;
    /**
     * Filled on the history thread in loadPeriodHistory.
     */
    private long todayDateline;
    private ArrayList<Pair<Long, Long>> periodHistory;
    /**
     * Due date as yyyyMMdd; dueDateMillis is set only by estimateDueDate and is used to preset the
     * due-date picker.
     */
    private long dueDate = 0;
    private long dueDateMillis = 0;
    /**
     * Day (yyyyMMdd) from which the pregnancy event is stored on save.
     */
    private long periodStart = 0;
    /**
     * Cycle length clamped to 20..45 once computed; stays 0 until then, and is saved only when
     * positive.
     */
    private int cycleLength = 0;
    /**
     * Gate for savePregnancy; every recomputation clears it first, so a rejected date leaves
     * nothing to save.
     */
    private boolean isPregnantSet = false;
    /**
     * Lets the history thread and the popup listeners update periodEditView through the looper of
     * the thread that built the activity.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_DATE:
				periodEditView.setText(msg.obj.toString());
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showTitleBar(true, MiscUtils.getStringResource(R.string.activity_predict_pregnant_title));
		setupTitleBar();
		setupPopup();
	}
	
	private void setupTitleBar() {
		// Views must be bound first, because the history thread started at the end of this method
		// may post text to periodEditView.
		initViews();
		
		setTitleBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPregnantSet) {
					finish();
				} else {
					finish();
				}
			}
		});
		
		setTitleRightButton(R.drawable.titlebar_btn_preservation_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePregnancy();
			}
		});
		
		loadPeriodHistory();
	}
	
	/**
	 * When a range is set, it stores the pregnancy mode, the cycle, the due date and a
	 * pregnancy-start event at periodStart, uploads a mode-switch token, starts a sync, returns
	 * result code 32 and closes. Otherwise it only shows a message.
	 */
	private void savePregnancy() {
		if (isPregnantSet) {
		    // 保存配置文件
            PrefsHelper.put("ubaby_info_mode", "huaiyun");
            if (cycleLength > 0) {
                PrefsHelper.put("info_cycle", cycleLength);
            }
            PrefsHelper.put("info_yuchan", dueDate);
            // 保存怀孕事件
            PregnancyEvents.insertEvent(PeriodData.PregnantEventType.PREGNANT_ST.getId(), "1", periodStart);
            TokenUploader.uploadToken(TokenUploader.EventType.E_SwitchMode);
            // Sync runs on its own thread so the UI thread is not blocked; prepare must come
            // before sync.
            new Thread(new Runnable() {
				@Override
				public void run() {
					SyncManager.getInstance().prepare();
					SyncManager.getInstance().sync(true, false);
				}
			}).start();
            
            setResult(32);
            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert45));
            finish();
            
		} else {
			MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_56));
		}
	}
	
	/**
	 * Builds the popup and the single picker view used by both menus; each show method swaps which
	 * of the two listeners below handles the confirm button.
	 */
	private void setupPopup() {
		menuPop = new MenuPopView(getBaseContext());
		((RelativeLayout) findViewById(R.id.mainFrame)).addView(menuPop);
		pickerView = LayoutInflater.from(this).inflate(R.layout.ex_mode_data_picker, null);
		datePicker = (LocalDatePicker) pickerView.findViewById(R.id.txtLastPeriod);
		resetPeriodListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPregnantSet = false;
				long todayDateline = CalendarLogic20.getTodayDateline();
				Time time = new Time();
				time.set(datePicker.getDay(), datePicker.getMonth(), datePicker.getYear());
				// Time.set takes day, month, year in that order; the result is converted to
				// seconds and rejected if it is not positive or is after the start of today.
				long periodStart = time.toMillis(false) / 1000;
				if (periodStart < 1) {
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert46));
				} else if (periodStart > DateCalendar.getTodayStartTime()) {
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert47));
				} else {
					int year = datePicker.getYear();
					int month = (datePicker.getMonth()) + 1;
					int day = datePicker.getDay();
					String monthStr = (month < 10) ? "0" + month : "" + month;
					String dayStr = (day < 10) ? "0" + day : "" + day;
					// Builds the yyyyMMdd number by zero-padding month and day; for example, month
					// 3 and day 7 become "03" and "07", giving year followed by 0307.
					long periodStartValue = Long.parseLong(year + monthStr + dayStr);
					long periodStartLong = Long.parseLong(MiscUtils.concatValues(year, monthStr, dayStr));
					// A period start more than 280 days before today is rejected.
					if (CalendarLogic20.daysBetween(periodStartLong, todayDateline) > 280) {
						MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_47));
					} else {
						// The stored cycle is clamped to 20..45 and written back, so the due date
						// is start + 280 + (cycle − 28) days: 282 for a 30-day cycle, 272 for a
						// 20-day cycle.
						int cycle = UserInfoConfig.getInfoCycle();
						if (cycle > 45) {
							cycle = 45;
						} else if (cycle < 20) {
							cycle = 20;
						}
						PrefsHelper.put("info_cycle", cycle);
						if (cycle != 0) {
							dueDate = CalendarLogic20.addDays(periodStartValue, ( cycle - 28 ) + 280);
						} else {
							dueDate = CalendarLogic20.addDays(periodStartValue, 280);
						}
						cycleLength = cycle;

						// The range is accepted only if it overlaps no recorded pregnancy and the due
						// date is not already past.
						if (PregnancyEvents.overlapsPeriod(periodStartLong, dueDate)) {
							MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_68));
						} else if (dueDate < CalendarLogic20.getTodayDateline()) {
							MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_67));
						} else {

							// Splits yyyyMMdd into parts: /10000 gives the year, (%10000)/100 the
							// month and %100 the day; single digits are padded with "0" for
							// display.
							long duedateYear = dueDate / 10000;
							long duedateMonth = (dueDate % 10000) / 100;
							long duedateDay = (dueDate % 100);
							StringBuilder duedateStr = new StringBuilder();
							duedateStr.append(MiscUtils.toStringSafe(year < 10 ? "0" + duedateYear : duedateYear))
									.append(MiscUtils.getStringResource(R.string.year))
									.append(MiscUtils.toStringSafe(duedateMonth < 10 ? "0" + duedateMonth : duedateMonth))
									.append(MiscUtils.getStringResource(R.string.month))
									.append(MiscUtils.toStringSafe(duedateDay < 10 ? "0" + duedateDay : duedateDay)).append(MiscUtils.getStringResource(R.string.day_1));

							menuPop.hide();
							isPregnantSet = true;
							// Qualified with the outer this because the local periodStart above
							// shadows the field.
							PredictPeriodActivity.this.periodStart = periodStartValue;
							Message mssage = new Message();
							mssage.what = MSG_SHOW_DATE;
							mssage.obj = duedateStr.toString();
							messageHandler.sendMessage(mssage);
						}
					}
				}
			}

		};

		// Here the picked date is the due date, and the period start is derived as 280 days
		// earlier. The date is rejected if the due date is already past, if the derived start is
		// after today, or if the range overlaps a recorded pregnancy. On rejection, isPregnantSet
		// is recomputed from the previously held periodStart and dueDate, so an earlier valid
		// range can still be saved.
		pregnantEndListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPregnantSet = false;
				long todayDateline = CalendarLogic20.getTodayDateline();
				int year = datePicker.getYear();
				int month = (datePicker.getMonth()) + 1;
				int day = datePicker.getDay();
				String monthStr = (month < 10) ? "0" + month : "" + month;
				String dayStr = (day < 10) ? "0" + day : "" + day;
				long dueDateLong = Long.parseLong(MiscUtils.concatValues(year, monthStr, dayStr));
				long periodStartLong = CalendarLogic20.addDays(dueDateLong, -280);

				if (dueDateLong < todayDateline) {
					isPregnantSet = isDateRangeValid(periodStart, dueDate, todayDateline);
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_46));
				} else if (periodStartLong > todayDateline) {
					isPregnantSet = isDateRangeValid(periodStart, dueDate, todayDateline);
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_53));
				} else if (PregnancyEvents.overlapsPeriod(periodStartLong, dueDateLong)) {
					isPregnantSet = isDateRangeValid(periodStart, dueDate, todayDateline);
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_68));
				} else {
					isPregnantSet = true;
					PredictPeriodActivity.this.periodStart = periodStartLong;
					dueDate = dueDateLong;

					StringBuilder dateStr = new StringBuilder();
					dateStr.append(year).append(MiscUtils.getStringResource(R.string.year)).append(monthStr).append(MiscUtils.getStringResource(R.string.month)).append(dayStr)
							.append(MiscUtils.getStringResource(R.string.day_1));
					Message mssage = new Message();
					mssage.what = MSG_SHOW_DATE;
					mssage.obj = dateStr.toString();
					messageHandler.sendMessage(mssage);
					menuPop.hide();
				}
			}

		};

	}
	
	/**
	 * Runs on the history thread. It takes the later of two values: the second value of the last
	 * history pair, and the latest period start found in the 120 days up to today. That start is
	 * used only if it lies within 280 days of today. The field updates and view text happen inside
	 * runOnUiThread.
	 */
	private void estimateDueDate() {
    	isPregnantSet = false;
    	long todayDateline = CalendarLogic20.getTodayDateline();
    	ArrayList<Pair<Long, Long>> periodHistory = CalendarLogic20.getPeriodList();
        long periodStartLong = 0;
        if(periodHistory != null && periodHistory.size()>0) {
        	periodStartLong = periodHistory.get(periodHistory.size() - 1).second;
        }
        long periodBeforeToday =  PregnancyEvents.getLatestPeriodStartBeforeToday(CalendarLogic20.queryRange(CalendarLogic20.addDays(todayDateline, -120), todayDateline));
		
		if (periodBeforeToday > periodStartLong) {
			periodStartLong = periodBeforeToday;
		}
        long diff = CalendarLogic20.daysBetween(periodStartLong, todayDateline);
        // 0 makes the UI block below do nothing, leaving isPregnantSet false.
        latestPeriodStart = diff <= 280 ? periodStartLong : 0;
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	
                if (latestPeriodStart > 0) {
                	// Same clamping and due-date formula as in resetPeriodListener.
                	int cycle = UserInfoConfig.getInfoCycle();
                	if (cycle > 45) {
						cycle = 45;
					} else if (cycle < 20) {
						cycle = 20;
					}
        			cycleLength = cycle;
        			if (cycle != 0) {
        				dueDate = CalendarLogic20.addDays(latestPeriodStart, ( cycle - 28 ) + 280);
        			} else {
        				dueDate = CalendarLogic20.addDays(latestPeriodStart, 280);
        			}

                    if (PregnancyEvents.overlapsPeriod(latestPeriodStart, dueDate)) {
						MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_68));
                    } else if (dueDate < CalendarLogic20.getTodayDateline()) {
						MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_67));
                    } else {

                        long duedateYear = dueDate / 10000;
                        long duedateMonth = (dueDate % 10000) / 100;
                        long duedateDay = (dueDate % 100);
                        StringBuilder duedateStr = new StringBuilder();
						duedateStr.append(MiscUtils.toStringSafe(duedateYear < 10 ? "0" + duedateYear : duedateYear))
								.append(MiscUtils.getStringResource(R.string.year))
								.append(MiscUtils.toStringSafe(duedateMonth < 10 ? "0" + duedateMonth : duedateMonth))
								.append(MiscUtils.getStringResource(R.string.month))
								.append(MiscUtils.toStringSafe(duedateDay < 10 ? "0" + duedateDay : duedateDay)).append(MiscUtils.getStringResource(R.string.day_1));
                        // Kept in milliseconds so showPregnantEndMenu can preset the picker to
                        // this due date.
                        dueDateMillis = BabyDateUtils.parseMillis(dueDate + "", "yyyyMMdd");
                        isPregnantSet = true;
                        periodStart = latestPeriodStart;
                        periodEditView.setText(duedateStr.toString());
                    }
                }
            }
        });
	}

	private void showResetPeriodMenu(String message) {
		menuPop.setContent(pickerView);
		((TextView) menuPop.findViewById(R.id.menu_line)).setText(message);
		menuPop.findViewById(R.id.menu_back_btn).setOnClickListener(resetPeriodListener);
		// Presets the picker to 15 days before now. 1000·60·60·24·15 = 1,296,000,000 still fits in
		// an int.
		Date date = new Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 15));
		// Date.getYear counts from 1900, so 1900 is added; the 0-based month is passed as is,
		// matching the getMonth()+1 used when the picker is read.
		datePicker.setDate(date.getYear() + 1900, date.getMonth(), date.getDate(), null);
		menuPop.show();
	}
	
	private void showPregnantEndMenu(String message) {
		menuPop.setContent(pickerView);
		((TextView) menuPop.findViewById(R.id.menu_line)).setText(message);
		menuPop.findViewById(R.id.menu_back_btn).setOnClickListener(pregnantEndListener);
		if (dueDateMillis > 0) {
			Time time = new Time();
			// Time.month is 0-based, the same convention the picker uses.
			time.set(dueDateMillis);
			datePicker.setDate(time.year, time.month, time.monthDay, null);
		} else {
			// 280 days is 24,192,000,000 ms, which exceeds the int range, hence the long literal
			// 1000L.
			Date date = new Date(System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 280));
			datePicker.setDate(date.getYear() + 1900, date.getMonth(), date.getDate(), null);
		}
		
		menuPop.show();
	}
	
    /**
     * Does its work on a new thread and returns false at once. Empty history leads to
     * estimateDueDate. If the last entry's second value equals today, nothing is shown. If there
     * is no latest record, or it ends on or before today, the due date is estimated. Otherwise the
     * record's first and second values become periodStart and dueDate and are displayed.
     */
    private boolean loadPeriodHistory() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				todayDateline = CalendarLogic20.getTodayDateline();

				periodHistory = CalendarLogic20.getPeriodList();
				isPregnantSet = false;
				if (periodHistory == null || periodHistory.size() <= 0) {
					estimateDueDate();
				} else {
					long periodStartLong = periodHistory.get(periodHistory.size() - 1).second;
					if (periodStartLong != todayDateline) {
						Pair<Long, Long> latestRecord = CalendarLogic20.getLatestRecord(periodHistory);
						if (latestRecord == null || latestRecord.second <= todayDateline) {
							estimateDueDate();
						} else {
							isPregnantSet = true;
							dueDate = latestRecord.second;
							periodStart = latestRecord.first;
							if (periodStart < 1) {
								// A missing start (below 1) is backfilled as 280 days before the
								// due date.
								periodStart = CalendarLogic20.addDays(dueDate, -280);
							}
							
							long duedateYear = dueDate / 10000;
					        long duedateMonth = (dueDate % 10000) / 100;
					        long duedateDay = (dueDate % 100);
					        StringBuilder duedateStr = new StringBuilder();
							duedateStr.append(MiscUtils.toStringSafe(duedateYear<10? "0"+duedateYear:duedateYear)).append(MiscUtils.getStringResource(R.string.year))
					        .append(MiscUtils.toStringSafe(duedateMonth<10? "0"+duedateMonth:duedateMonth)).append(MiscUtils.getStringResource(R.string.month))
					        .append(MiscUtils.toStringSafe(duedateDay<10? "0"+duedateDay:duedateDay)).append(MiscUtils.getStringResource(R.string.day_1));
							
					        // Posted through messageHandler because this code runs off the UI
					        // thread.
					        Message mssage = new Message();
							mssage.what = MSG_SHOW_DATE;
							mssage.obj = duedateStr.toString();
							messageHandler.sendMessage(mssage);
						}
					}

				}
			}
			
		}).start();
		return false;
	}

	// -------------------------------------------------------------------------------------
	// Utility methods
	// -------------------------------------------------------------------------------------
	private boolean isDateRangeValid(long periodStartDateline, long dueDateline, long endedOnDateline) {
		// Valid only when all three values are at least 1, the end day lies between start and due
		// date, and the range overlaps no recorded pregnancy.
		return (periodStartDateline >= 1 && dueDateline >= 1 && endedOnDateline >= 1) && dueDateline >= endedOnDateline && periodStartDateline <= endedOnDateline
				&& !PregnancyEvents.overlapsPeriod(periodStartDateline, dueDateline);
	}
	
	// ---------------------------------------------------------------------------------
	// Listener methods
	// ---------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		// The legend entry does nothing; the other two open the period-start and due-date popups
		// with their prompts.
		switch (v.getId()) {
		case R.id.legendTxt:
			break;
		case R.id.resetPeriodTxt:
			showResetPeriodMenu("请输入上次月经开始时期");
			break;
		case R.id.pregnantEndTime:
			showPregnantEndMenu("请输入预产期");
			
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) and closes the activity without saving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isPregnantSet) {
				finish();
			} else {
				finish();
			}
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Binds the three clickable views and routes their clicks to this activity's onClick.
	 */
	private void initViews() {
		legendView = (TextView) findViewById(R.id.legendTxt);
		resetPeriodView = (TextView) findViewById(R.id.resetPeriodTxt);
		periodEditView = (TextView) findViewById(R.id.periodEditTxt);
		pregnantEndView = (RelativeLayout) findViewById(R.id.pregnantEndTime);
		
		legendView.setOnClickListener(this);
		resetPeriodView.setOnClickListener(this);
		pregnantEndView.setOnClickListener(this);
	}

}
