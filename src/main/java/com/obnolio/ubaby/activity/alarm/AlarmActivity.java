/*
 * Builds and runs a reminder-settings list whose contents depend on a mode string read from
 * preferences. buildItems creates a fixed set of reminder rows for the current mode, then a final
 * "add" row, and addSavedAlarms inserts user-defined reminders from AlarmWarningLogic just before
 * that add row. Fixed rows open time-picker dialogs built by createTimeDialog. Confirming a picker
 * runs a save method that stores minutes since midnight in preferences, updates the row at a
 * hard-coded list index and asks AlarmWarningLogic to reschedule. refreshAlarms removes and
 * re-adds the saved reminders on every resume, so the list keeps the order fixed rows, saved rows,
 * add row.
 */
package com.obnolio.ubaby.activity.alarm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.model.alarm.AlarmAdapter;
import com.obnolio.ubaby.model.alarm.AlarmItem;
import com.obnolio.ubaby.model.alarm.AlarmModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlarmActivity extends Main{
	
	ListView listView;
	
	/**
	 * Position matters. Fixed rows sit at indices 0..n-1 in the order buildItems adds them, saved
	 * reminders follow, and the add row is always last; the save methods and refreshAlarms depend
	 * on this layout.
	 */
	List<AlarmItem> items;
	
	AlarmAdapter adapter;
	
	/**
	 * Only the dialogs for the current mode are created in buildItems; the others stay null, so
	 * each is shown only from a row built for that same mode.
	 */
	CustomViewDialog eggDialog;
	CustomViewDialog temperatureDialog;
	CustomViewDialog yesuanDialog;
	CustomViewDialog periodDialog;
	CustomViewDialog weightDialog;
	CustomViewDialog nutritionDialog;
	CustomViewDialog sportDialog;
	CustomViewDialog babyRecipeDialog;
	
	/**
	 * Read once in buildItems and compared again in refreshAlarms and the save methods to work out
	 * which indices hold fixed rows.
	 */
	String mode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTitleBar(true, MiscUtils.getStringResource(R.string.activity_alarm_title));
		// Wrapped in a synchronized list; the adapter is given this same list object, so later
		// changes reach the ListView after notifyDataSetChanged.
		items = Collections.synchronizedList(new ArrayList<AlarmItem>());
		listView = (ListView) findViewById(R.id.listView);
		// Runs while adapter is still null, so the notifyDataSetChanged call at the end of
		// addSavedAlarms is skipped on this first pass.
		buildItems();
		adapter = new AlarmAdapter(this, items);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well, so saved reminders are removed and added again right away;
		// this also picks up changes made in SelfAlarmActivity when returning from it.
		refreshAlarms();
	}
	
	private void buildItems(){
		items.clear();
		// If the stored mode matches none of the three strings, no fixed rows are built and the
		// list holds only the add row plus saved reminders.
		mode = PrefsHelper.getString("ubaby_info_mode");
		if("huaiyun".equals(mode)){
			// The dialogs must exist before any row is clicked, because each click listener reads
			// the dialog field when the click happens, not when the row is built.
			weightDialog = createTimeDialog(AlarmItem.WeightId);
			sportDialog = createTimeDialog(AlarmItem.SportId);
			nutritionDialog = createTimeDialog(AlarmItem.NutritionId);
			
			// The time argument is read from the same preference key that saveWeightTime writes,
			// as minutes since midnight, e.g. the default 480 shows as hour 8, minute 0 in the
			// picker.
			AlarmItem periodItem = new AlarmItem("体重提醒", PrefsHelper.getInt("weight_warning_time", 480), "每天通知", 
						 PrefsHelper.getBoolean("switch_period_warning", true), AlarmItem.WeightId){
	
						@Override
						public void setView(Context context, View view) {
							// The click listener is set before super.setView runs, so this row's
							// click behaviour is fixed here each time the adapter binds a view.
							view.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									weightDialog.show();
									PageTracker.getInstance().trackEvent(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Remind_CloseWeightClock.toKey()});
								}
							});
							super.setView(context, view);
						}
						
			};
			AlarmItem sportItem = new AlarmItem("运动提醒", PrefsHelper.getInt("sport_warning_time", 900), "每天通知", 
						 PrefsHelper.getBoolean("switch_sport_warning", false), AlarmItem.SportId){
	
						@Override
						public void setView(Context context, View view) {
							view.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									sportDialog.show();
			        	                PageTracker.getInstance().trackEvent(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Remind_CloseSportClock.toKey()});
								}
							});
							super.setView(context, view);
						}
						
			};
			AlarmItem sportItem1 = new AlarmItem("营养素提醒", PrefsHelper.getInt("nutrition_warning_time", 900), "每天通知", 
						 PrefsHelper.getBoolean("switch_mutrition_warning", false), AlarmItem.NutritionId){
	
						@Override
						public void setView(Context context, View view) {
							view.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									nutritionDialog.show();
			        	                PageTracker.getInstance().trackEvent(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Remind_CloseNutriensClock.toKey()});
								}
							});
							super.setView(context, view);
						}
						
			};
			AlarmItem waterPeriodItem = new AlarmItem("喝水提醒", PrefsHelper.getInt("period_warning_time", 450), "提前两天通知", 
						 PrefsHelper.getBoolean("switch_water_warning", true), AlarmItem.WaterId){
	
						@Override
						public void setView(Context context, View view) {
							view.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
			        	                PageTracker.getInstance().trackEvent(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Remind_CloseWaterClock.toKey()});
									// This row opens a separate screen through
									// MiscUtils.startNewTask instead of showing a time dialog.
									Intent intent = new Intent(getCurrentActivity(), AlarmWaterActivity.class);
			                        MiscUtils.startNewTask(intent);
								}
							});
							super.setView(context, view);
						}
						
			};
			// Order gives weight index 0, sport 1, nutrition 2 and water 3, which saveWeightTime,
			// saveSportTime and saveNutritionTime use in this mode.
			items.add(periodItem);
			items.add(sportItem);
			items.add(sportItem1);
			items.add(waterPeriodItem);
		}else if("beiyun".equals(mode)){
			eggDialog = createTimeDialog(AlarmItem.EggId);
			periodDialog = createTimeDialog(AlarmItem.PeriodId);
			temperatureDialog = createTimeDialog(AlarmItem.TemperatureId);
			yesuanDialog = createTimeDialog(AlarmItem.YesuanId);
			AlarmItem periodItem = new AlarmItem("经期提醒", PrefsHelper.getInt("period_warning_time", 450), "提前两天通知", 
						 PrefsHelper.getBoolean("switch_period_warning", true), AlarmItem.PeriodId){
	
						@Override
						public void setView(Context context, View view) {
							view.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
			        	                PageTracker.getInstance().trackEvent(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Remind_ClosePeriodClock.toKey()});
									periodDialog.show();
								}
							});
							super.setView(context, view);
						}
						
			};
			AlarmItem eggItem = new AlarmItem("排卵提醒", PrefsHelper.getInt("egg_warning_time", 450), "提前两天通知", 
						 PrefsHelper.getBoolean("switch_egg_warning", true), AlarmItem.EggId){
	
						@Override
						public void setView(Context context, View view) {
							view.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
			        	                PageTracker.getInstance().trackEvent(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Remind_CloseEggClock.toKey()});
									eggDialog.show();
								}
							});
							super.setView(context, view);
						}
						
			};
			AlarmItem yesuanItem = new AlarmItem("叶酸提醒", PrefsHelper.getInt("yesuan_warning_time", 480), "每天通知", 
						 PrefsHelper.getBoolean("switch_yesuan_warning", false), AlarmItem.YesuanId){
	
						@Override
						public void setView(Context context, View view) {
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
			        	                PageTracker.getInstance().trackEvent(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Remind_CloseFolatClock.toKey()});
									yesuanDialog.show();
								}
							});
							super.setView(context, view);
						}
						
			};
			AlarmItem temperatureItem = new AlarmItem("体温提醒", PrefsHelper.getInt("temperature_warning_time", 420), "每天通知", 
					 PrefsHelper.getBoolean("switch_period_warning", false), AlarmItem.TemperatureId){

					@Override
					public void setView(Context context, View view) {
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
		        	                PageTracker.getInstance().trackEvent(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Remind_CloseTemperature.toKey()});
								temperatureDialog.show();
							}
						});
						super.setView(context, view);
					}
					
			};
			// Order gives period index 0, egg 1, yesuan 2 and temperature 3, matching the indices
			// in savePeriodTime, saveEggTime, saveYesuanTime and saveTemperatureTime.
			items.add(periodItem);
			items.add(eggItem);
			items.add(yesuanItem);
			items.add(temperatureItem);
		}else if("chanhou".equals(mode)){
			weightDialog = createTimeDialog(AlarmItem.WeightId);
			sportDialog = createTimeDialog(AlarmItem.SportId);
			babyRecipeDialog = createTimeDialog(AlarmItem.BabyRecipeId);
			AlarmItem periodItem = new AlarmItem("体重提醒", PrefsHelper.getInt("weight_warning_time", 480), "每天通知", 
						 PrefsHelper.getBoolean("switch_period_warning", true), AlarmItem.WeightId){
	
						@Override
						public void setView(Context context, View view) {
							view.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									weightDialog.show();
			        	                PageTracker.getInstance().trackEvent(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Remind_CloseWeightClock.toKey()});
								}
							});
							super.setView(context, view);
						}
						
			};
			AlarmItem sportItem = new AlarmItem("运动提醒", PrefsHelper.getInt("sport_warning_time", 900), "每天通知", 
						 PrefsHelper.getBoolean("switch_sport_warning", false), AlarmItem.SportId){
	
						@Override
						public void setView(Context context, View view) {
							view.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									sportDialog.show();
			        	                PageTracker.getInstance().trackEvent(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Remind_CloseSportClock.toKey()});
								}
							});
							super.setView(context, view);
						}
						
			};
			AlarmItem waterPeriodItem = new AlarmItem("喝水提醒", PrefsHelper.getInt("period_warning_time", 450), "提前两天通知", 
					 PrefsHelper.getBoolean("switch_water_warning", true), AlarmItem.WaterId){

				@Override
				public void setView(Context context, View view) {
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
	        	                PageTracker.getInstance().trackEvent(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Remind_CloseWaterClock.toKey()});
							Intent intent = new Intent(getCurrentActivity(), AlarmWaterActivity.class);
	                        MiscUtils.startNewTask(intent);
						}
					});
					super.setView(context, view);
				}
				
			};
			// built but not added to the list
			AlarmItem babyRecipeItem = new AlarmItem("宝宝辅食提醒", PrefsHelper.getInt("babyrecipe_warning_time", 600), "每天通知", 
					 PrefsHelper.getBoolean("switch_babyrecipe_warning", true), AlarmItem.BabyRecipeId){

				@Override
				public void setView(Context context, View view) {
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							babyRecipeDialog.show();
						}
					});
					super.setView(context, view);
				}
				
			};
			// Three fixed rows here, so refreshAlarms keeps indices 0..2 in this mode (i > 2)
			// against 0..3 in the other two.
			items.add(periodItem);
			items.add(sportItem);
			items.add(waterPeriodItem);
		}
		// Always appended last, in every mode; addSavedAlarms inserts before size() - 1 and relies
		// on this row being at the end.
		items.add(new AlarmItem("", 420, "", false, 12){

			@Override
			public void setView(Context context, View view) {
				// Uses its own layout from getLayoutId and does not call super.setView; only the
				// view with id title11 reacts to clicks.
				view.findViewById(R.id.title11).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
                        PageTracker.getInstance().trackEvent(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Remind_AddClock.toKey()});
						Intent intent = new Intent(getCurrentActivity(), SelfAlarmActivity.class);
						intent.putExtra("title", "");
						// 420 minutes is 7 * 60, and the seven true flags select every day of the
						// week for a new reminder.
						intent.putExtra("time", 420);
						intent.putExtra("week", new boolean[]{true, true, true, true, true, true, true});
						MiscUtils.startNewTask(intent);
					}
				});
			}

			@Override
			public int getLayoutId() {
				return R.layout.setalarm_item_add;
			}
		});
		
		// Runs last so that the add row is already in place as the insertion anchor.
		addSavedAlarms();
		
	}
	
	private void addSavedAlarms() {
		// Each saved model becomes a row. Binding it wires a long click to a delete confirmation
		// and a plain click to edit in SelfAlarmActivity.
		List<AlarmModel> selfWarnings = AlarmWarningLogic.getInstance().getSelfWarnings();
		for(AlarmModel model : selfWarnings){
			AlarmItem item = new AlarmItem(model){
				@Override
				public void setView(final Context context, View view) {
					super.setView(context, view);
					// A new ConfirmDialog is built on every bind of this row, so each bound view
					// has its own dialog tied to this item's model.
					final ConfirmDialog dialog = new ConfirmDialog(context, "确定删除该提醒？", "确定", "取消", "温馨提醒", true);
		        	dialog.setPositiveListener(new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
		
							// Removes the model, reschedules the remaining self reminders, then
							// rebuilds the saved rows so the deleted one drops off the list.
							AlarmWarningLogic.getInstance().removeSelfWarning(getModel());
							AlarmWarningLogic.getInstance().scheduleSelfWarning();
							refreshAlarms();
							dialog.cancel();
						}
					});
					view.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
		                    dialog.show();
							// Returning true consumes the long press, so the plain click listener
							// does not fire as well.
							return true;
						}
					});
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The model is taken out of AlarmWarningLogic before the edit screen
							// opens, and its title, time and week flags are passed along as
							// extras.
							AlarmWarningLogic.getInstance().removeSelfWarning(getModel());
							Intent intent = new Intent(getCurrentActivity(), SelfAlarmActivity.class);
							intent.putExtra("title", getTitle());
							intent.putExtra("time", getTime());
							intent.putExtra("week", getModel().getWeek());
							MiscUtils.startNewTask(intent);
						}
					});
				}
			};
			// Inserting at size() - 1 keeps the add row last and keeps the saved reminders in the
			// order getSelfWarnings returns them; the list must hold at least the add row or the
			// index is -1.
			items.add(items.size() - 1, item);
		}
		// Null only on the first call from onCreate, before the adapter is created.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	// removes the saved alarms between the fixed items and the add item, then adds them again
	private void refreshAlarms() {
		// Starts at the row just before the add row and walks down. Example in beiyun with four
		// fixed rows, two saved rows and the add row: size 7, i = 5, removes index 5 then 4, stops
		// at 3, leaving indices 0..3 and the add row.
		int i = items.size() - 2;
		if("beiyun".equals(mode)){
			while(i >3){
				items.remove(i--);
			}
		}else if("huaiyun".equals(mode)){
			while(i >3){
				items.remove(i--);
			}
		}else if("chanhou".equals(mode)){
			while(i >2){
				items.remove(i--);
			}
		}else{
			// No fixed items in any other mode, so everything before "add" goes.
			while(i >=0){
				items.remove(i--);
			}
		}
		
		addSavedAlarms();
	}


	// type is the alarm id whose time the dialog edits
	private CustomViewDialog createTimeDialog(final int type){
		View view = MiscUtils.inflateView(R.layout.popview_time_picker);
		final CustomViewDialog timeDialog = new CustomViewDialog(getCurrentActivity(), view,
				MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2), "请选择", false);
		timeDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The save methods read the wheel positions back from the dialog view, so this
				// must run before dialog.dismiss.
				switch(type){
					case AlarmItem.WeightId:
						saveWeightTime();
						break;
					case AlarmItem.NutritionId:
						saveNutritionTime();
						break;
					case AlarmItem.PeriodId:
						savePeriodTime();	
						break;
					case AlarmItem.EggId:
						saveEggTime();
						break;
					case AlarmItem.TemperatureId:
						saveTemperatureTime();
						break;
					case AlarmItem.YesuanId:
						saveYesuanTime();
						break;
					case AlarmItem.SportId:
						saveSportTime();
						break;
					case AlarmItem.BabyRecipeId:
						saveBabyRecipeTime();
						break;
				}
				dialog.dismiss();
			}
		});
		RollingWheelView hour = (RollingWheelView) view.findViewById(R.id.hour);
		RollingWheelView minute = (RollingWheelView) view.findViewById(R.id.minute);
		// Kept as the starting time when type matches no case below.
		int time = 420;
		switch(type){
		case AlarmItem.WeightId:
			time = PrefsHelper.getInt("weight_warning_time", 480);
			break;
		case AlarmItem.NutritionId:
			time = PrefsHelper.getInt("nutrition_warning_time", 900);
			break;
		case AlarmItem.PeriodId:
			time = PrefsHelper.getInt("period_warning_time", 450);
			break;
		case AlarmItem.EggId:
			time = PrefsHelper.getInt("egg_warning_time", 450);
			break;
		case AlarmItem.TemperatureId:
			time = PrefsHelper.getInt("temperature_warning_time", 450);
			break;
		case AlarmItem.YesuanId:
			time = PrefsHelper.getInt("yesuan_warning_time", 480);
			break;
		case AlarmItem.SportId:
			time = PrefsHelper.getInt("sport_warning_time", 900);
			break;
		case AlarmItem.BabyRecipeId:
			time = PrefsHelper.getInt("babyrecipe_warning_time", 600);
			break;
		}
		// The wheels are set before the dialog is returned, so they show the stored time the first
		// time it opens; later openings show whatever was last left on the wheels.
		setupWheels(hour, minute,time);
		return timeDialog;
	}
	
	/**
	 * Both wheels are cyclic and their adapters start at 0, so an item index equals the hour or
	 * minute value shown.
	 */
	private void setupWheels(com.obnolio.controller.rollingwheel.RollingWheelView hour, com.obnolio.controller.rollingwheel.RollingWheelView minute, int time) {

		// setting hour
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(getCurrentActivity(), 0, 23, "%02d时");
		hour.setCyclic(true);
		hour.setViewAdapter(hourAdapter);


		// setting minute
		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(getCurrentActivity(), 0, 59, "%02d分");
		minute.setCyclic(true);
		minute.setViewAdapter(minuteAdapter);

		// A time in minutes is split into hour and minute, e.g. 450 becomes hour 7 and minute 30;
		// values from 0 to 1439 land inside the 0..23 and 0..59 ranges.
		hour.setCurrentItem(time/60);
		minute.setCurrentItem(time%60);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	private void savePeriodTime(){
		int hour = ((RollingWheelView)periodDialog.findViewById(R.id.hour)).getCurrentItem();
		int minute = ((RollingWheelView)periodDialog.findViewById(R.id.minute)).getCurrentItem();
		// Reverses the split in setupWheels, e.g. hour 8 and minute 15 give 495.
		int time= hour*60+minute;
		PrefsHelper.setValue("period_warning_time", Integer.valueOf(time));
		periodDialog.dismiss();
		// Index 0 holds the period row in beiyun mode, the only mode that creates periodDialog.
		items.get(0).setTime(time);
		adapter.notifyDataSetChanged();
		AlarmWarningLogic.getInstance().schedulePeriodWarning();
	}
	
	private void saveEggTime(){
		int hour = ((RollingWheelView)eggDialog.findViewById(R.id.hour)).getCurrentItem();
		int minute = ((RollingWheelView)eggDialog.findViewById(R.id.minute)).getCurrentItem();
		int time= hour*60+minute;
		PrefsHelper.setValue("egg_warning_time", Integer.valueOf(time));
		eggDialog.dismiss();
		// Index 1 holds the egg row in beiyun mode.
		items.get(1).setTime(time);
		adapter.notifyDataSetChanged();
		AlarmWarningLogic.getInstance().scheduleEggWarning();
	}
	
	private void saveTemperatureTime() {
		int hour = ((RollingWheelView)temperatureDialog.findViewById(R.id.hour)).getCurrentItem();
		int minute = ((RollingWheelView)temperatureDialog.findViewById(R.id.minute)).getCurrentItem();
		int time= hour*60+minute;
		PrefsHelper.setValue("temperature_warning_time", Integer.valueOf(time));
		temperatureDialog.dismiss();
		// Index 3 holds the temperature row in beiyun mode.
		items.get(3).setTime(time);
		AlarmWarningLogic.getInstance().scheduleTemperatureWarning();
		adapter.notifyDataSetChanged();
	}
	
	private void saveYesuanTime(){
		int hour = ((RollingWheelView)yesuanDialog.findViewById(R.id.hour)).getCurrentItem();
		int minute = ((RollingWheelView)yesuanDialog.findViewById(R.id.minute)).getCurrentItem();
		int time= hour*60+minute;
		PrefsHelper.setValue("yesuan_warning_time", Integer.valueOf(time));
		yesuanDialog.dismiss();
		// Index 2 holds the yesuan row in beiyun mode.
		items.get(2).setTime(time);
		AlarmWarningLogic.getInstance().scheduleYesuanWarning();
		adapter.notifyDataSetChanged();
	}
	
	private void saveWeightTime(){
		int hour = ((RollingWheelView)weightDialog.findViewById(R.id.hour)).getCurrentItem();
		int minute = ((RollingWheelView)weightDialog.findViewById(R.id.minute)).getCurrentItem();
		int time= hour*60+minute;
		PrefsHelper.setValue("weight_warning_time", Integer.valueOf(time));
		weightDialog.dismiss();
		// Weight is index 0 in both modes that create weightDialog; in any other mode no list row
		// is changed, but the preference and schedule still are.
		if("huaiyun".equals(mode)){
			items.get(0).setTime(time);
		}else if("chanhou".equals(mode)){
			items.get(0).setTime(time);
		}
		AlarmWarningLogic.getInstance().scheduleWeightWarning();
		adapter.notifyDataSetChanged();
	}
	
	private void saveSportTime(){
		int hour = ((RollingWheelView)sportDialog.findViewById(R.id.hour)).getCurrentItem();
		int minute = ((RollingWheelView)sportDialog.findViewById(R.id.minute)).getCurrentItem();
		int time= hour*60+minute;
		PrefsHelper.setValue("sport_warning_time", Integer.valueOf(time));
		sportDialog.dismiss();
		// Sport is index 1 in both modes that create sportDialog.
		if("huaiyun".equals(mode)){
			items.get(1).setTime(time);
		}else if("chanhou".equals(mode)){
			items.get(1).setTime(time);
		}
	
		AlarmWarningLogic.getInstance().scheduleSportWarning();
		adapter.notifyDataSetChanged();
	}
	
	private void saveBabyRecipeTime(){
		int hour = ((RollingWheelView)babyRecipeDialog.findViewById(R.id.hour)).getCurrentItem();
		int minute = ((RollingWheelView)babyRecipeDialog.findViewById(R.id.minute)).getCurrentItem();
		int time= hour*60+minute;
		PrefsHelper.setValue("babyrecipe_warning_time", Integer.valueOf(time));
		babyRecipeDialog.dismiss();
		// Only the chanhou branch touches a list row; the preference write and reschedule happen
		// regardless of mode.
		if("chanhou".equals(mode)){
			items.get(3).setTime(time);
		}
		AlarmWarningLogic.getInstance().scheduleBabyRecipeWarning();
		adapter.notifyDataSetChanged();
	}
	
	private void saveNutritionTime(){
		int hour = ((RollingWheelView)nutritionDialog.findViewById(R.id.hour)).getCurrentItem();
		int minute = ((RollingWheelView)nutritionDialog.findViewById(R.id.minute)).getCurrentItem();
		int time= hour*60+minute;
		PrefsHelper.setValue("nutrition_warning_time", Integer.valueOf(time));
		nutritionDialog.dismiss();
		// In huaiyun the nutrition row is index 2; any other mode takes the else branch and sets
		// the time on index 3.
		if("huaiyun".equals(mode)){
			items.get(2).setTime(time);
		}else {
			items.get(3).setTime(time);
		}
	    AlarmWarningLogic.getInstance().scheduleNutritionWarning();
		adapter.notifyDataSetChanged();
	}
	
	
}
