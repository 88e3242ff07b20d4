/*
 * Edits age, period length and cycle length. initViews loads the current values, keeps a copy of
 * each and fills the text fields; each field opens its own wheel picker in a MenuPopView laid over
 * mainFrame. Closing a picker by its back button, by a tap on the popup or by the hardware back
 * key writes the wheel value into the field and its text. The title-bar save button writes the
 * prefs and syncs the profile only if any value changed, then finishes.
 */
package com.obnolio.ubaby.activity.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.config.UserInfoConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.utils.album.EventQueries;
import com.obnolio.ubaby.views.menu.MenuPopView;

public class CycleInfo extends Main implements View.OnClickListener {
	TextView ageText;
	TextView periodDayText;
	TextView cycleDayText;

	MenuPopView agePicker;
	MenuPopView periodPicker;
	MenuPopView cyclePicker;

	/**
	 * Current values; 0 means not set, and the matching text keeps its layout default.
	 */
	int age;
	int periodDays;
	int cycleDays;

	/**
	 * Copies taken at load time, which saveInfo compares against to decide whether to write and
	 * sync.
	 */
	private int originalCycleDays;
	private int originalPeriodDays;
	private int originalAge;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleBar(true, MiscUtils.getStringResource(R.string.activity_cycleinfo_title));

		// Must run before createPicker, which reads age, periodDays and cycleDays to set each
		// wheel's start position.
		initViews();

		agePicker = createPicker(1);

		periodPicker = createPicker(2);

		cyclePicker = createPicker(3);
	}

	private void saveInfo() {
		if (originalCycleDays != cycleDays || originalPeriodDays != periodDays
				|| originalAge != age) {
			// Age is stored as the timestamp from getStartOfYearAgo(age), not as the number
			// itself. The sync runs on a plain background thread.
			PrefsHelper.put("info_age", "" + EventQueries.getStartOfYearAgo(age));
			PrefsHelper.put("info_cycle", Integer.valueOf(cycleDays));
			PrefsHelper.put("info_period", Integer.valueOf(periodDays));
			new Thread(new Runnable() {
				@Override
				public void run() {
					SyncManager.getInstance().syncProfile();
				}
			}).start();
		}
	}

	private void initViews() {
		ageText = (TextView) findViewById(R.id.age);
		periodDayText = (TextView) findViewById(R.id.period_day);
		cycleDayText = (TextView) findViewById(R.id.cycle_day);

		ageText.setOnClickListener(this);
		periodDayText.setOnClickListener(this);
		cycleDayText.setOnClickListener(this);

		age = UserInfoConfig.getInfoAge();
		cycleDays = PrefsHelper.getInt("info_cycle");
		periodDays = PrefsHelper.getInt("info_period");

		originalAge = age;
		originalCycleDays = cycleDays;
		originalPeriodDays = periodDays;

		setRightButton(R.drawable.titlebar_btn_preservation_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveInfo();
				finish();
			}
		});

		if (age != 0) {
			ageText.setText("" + age);
		}
		if (cycleDays != 0) {
			cycleDayText.setText("" + cycleDays);
		}
		if (periodDays != 0) {
			periodDayText.setText("" + periodDays);
		}
	}

	private MenuPopView createPicker(final int type) {
		// Each picker is added to mainFrame and inflates ex_mode_pop_menu_info, so every one holds
		// its own wheel with id number_st.
		final MenuPopView popView = new MenuPopView(getBaseContext());
		RelativeLayout mainFrame = (RelativeLayout) findViewById(R.id.mainFrame);
		mainFrame.addView(popView);

		popView.setContent(R.layout.ex_mode_pop_menu_info);

		// Both this back button and a tap on the popup apply the value, so any close through them
		// commits what the wheel shows.
		popView.getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (type) {
				case 1:
					applyAge();
					break;
				case 2:
					applyPeriod();
					break;
				case 3:
					applyCycle();
					break;
				default:
					break;
				}
			}
		});

		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (type) {
				case 1:
					applyAge();
					break;
				case 2:
					applyPeriod();
					break;
				case 3:
					applyCycle();
					break;
				default:
					break;
				}
			}
		});

		RollingWheelView wheel = (RollingWheelView) popView.findViewById(R.id.number_st);
		// A wheel index equals the value minus the adapter's minimum. Unset defaults: age index 11
		// gives 25, period index 4 gives 5, cycle index 13 gives 28; a stored age of 30 starts at
		// index 16.
		wheel.setCyclic(true);
		switch (type) {
		case 1:
			wheel.setViewAdapter(new NumericWheelAdapter(this, 14, 55, "%02d岁"));
			if (age != 0) {
				wheel.setCurrentItem(age - 14);
			} else {
				wheel.setCurrentItem(11);
			}
			break;
		case 2:
			wheel.setViewAdapter(new NumericWheelAdapter(this, 1, 15, "%02d"));
			if (periodDays != 0) {
				wheel.setCurrentItem(periodDays - 1);
			} else {
				wheel.setCurrentItem(4);
			}
			break;
		case 3:
			wheel.setViewAdapter(new NumericWheelAdapter(this, 15, 90, "%02d"));
			if (cycleDays != 0) {
				wheel.setCurrentItem(cycleDays - 15);
			} else {
				wheel.setCurrentItem(13);
			}
			break;
		default:
			break;
		}
		return popView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key applies and closes the first visible picker, checked in the order
		// age, period, cycle, and consumes the event; otherwise the key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (agePicker != null && agePicker.isShown()) {
				applyAge();
				return true;
			}
			if (periodPicker != null && periodPicker.isShown()) {
				applyPeriod();
				return true;
			}
			if (cyclePicker != null && cyclePicker.isShown()) {
				applyCycle();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void applyAge() {
		// Reverses the index mapping: item plus 14, so index 16 gives age 30.
		age = ((RollingWheelView) agePicker.findViewById(R.id.number_st)).getCurrentItem() + 14;
		ageText.setText("" + age);
		agePicker.hide();
	}

	private void applyPeriod() {
		// The period wheel starts at 1, so index 4 gives 5 days.
		periodDays = ((RollingWheelView) periodPicker.findViewById(R.id.number_st))
				.getCurrentItem() + 1;
		periodDayText.setText("" + periodDays);
		periodPicker.hide();
	}

	private void applyCycle() {
		// The cycle wheel starts at 15, so index 13 gives 28 days.
		cycleDays = ((RollingWheelView) cyclePicker.findViewById(R.id.number_st))
				.getCurrentItem() + 15;
		cycleDayText.setText("" + cycleDays);
		cyclePicker.hide();
	}

	@Override
	public void onClick(View v) {
		// Only shows a picker; the value changes later, when it is applied on close.
		switch (v.getId()) {
		case R.id.age:
			agePicker.show();
			break;
		case R.id.period_day:
			periodPicker.show();
			break;
		case R.id.cycle_day:
			cyclePicker.show();
			break;
		}
	}

}
