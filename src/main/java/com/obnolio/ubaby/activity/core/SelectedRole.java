/*
 * Lets the user choose a stage: preparing, pregnant or postnatal. Each choice opens its setup
 * screen for result with request code 32. In the "huaiyun" mode, the last pregnancy date is
 * loaded. Choosing item1 then needs confirmation, which records a pregnancy event with flag "0"
 * for that date. Leaving afterwards records flag "1" for the same date through saveModeSwitch.
 * Results 32, 34 and 35 close this screen with result 32; 34 and 35 also close LoginAndReg and
 * open the home page.
 */
package com.obnolio.ubaby.activity.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.libcore.app.ActivityStack;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.user.SetUserPostnatalInfo;
import com.obnolio.ubaby.activity.user.SetUserPregnantInfo;
import com.obnolio.ubaby.activity.user.SetUserPreparedInfo;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.utils.album.PregnancyEvents;

public class SelectedRole extends Main implements OnClickListener {
	private View preparedCheck, pregnantCheck, postnatalCheck;
	
	/**
	 * Set only in pregnancy mode; item1 then asks for confirmation before switching.
	 */
	private boolean hasPregnancyInfo = false;
	
	/**
	 * Date of the last saved pregnancy; it stays 0 when none is found.
	 */
	private long pregnancyDate;
	
	/**
	 * True once the user has confirmed switching away from pregnancy mode.
	 */
	private boolean modeSwitched = false;
	
	private boolean cameFromRegister = false;
	
	private boolean needGoBackButton = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleBar(true, "选择模式");

		// Any non-empty "page_from" extra means the user arrived here from registration.
		if (!TextUtils.isEmpty(getIntent()
				.getStringExtra("page_from"))) {
			cameFromRegister = true;
		}
		
		needGoBackButton = getIntent().getBooleanExtra("need_show_goback_btn", false);
		
		// Without a back button, back presses use the double-press exit instead of simply closing.
		if (!needGoBackButton) {
		setLeftButtonVisibility(View.INVISIBLE);
		} else {
		setLeftButtonVisibility(View.VISIBLE);
		setLeftButtonListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						handleBackAction();
					}
				});
		}

		initUi();
	}

	@Override
	protected View onCreateContentView(View context_view) {
		return super.onCreateContentView(MiscUtils.inflateView(R.layout.choosemodelactivity));
	}

	private void initUi() {
		bindViews();
		checkMode();
	}
	
	private void checkMode() {
		// Only the "huaiyun" mode changes state. The other modes leave the defaults in place.
		String mode = PrefsHelper.getString("ubaby_info_mode");
		if ("beiyun".equals(mode)) {
			
		} else  if ("huaiyun".equals(mode)) {
			hasPregnancyInfo = true;
			// 数据库取上一次的日期
			Pair pair = CalendarLogic20.getLastPregnancy();
			if (pair != null) {
				pregnancyDate = (Long) pair.first;
			}
		} else if ("chanhou".equals(mode)) {
		}
	}

	private void saveModeSwitch() {
		// Writes the "1" event only after a confirmed switch with a known date, so leaving without
		// switching records nothing.
		if (modeSwitched && pregnancyDate > 0) {
			PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_ST.getId(), "1", pregnancyDate);
		}
	}
	
	private void bindViews() {
		preparedCheck = findViewById(R.id.prepared_iv_yes);
		pregnantCheck = findViewById(R.id.pregnant_iv_yes);
		postnatalCheck = findViewById(R.id.childbirth_iv_yes);

		pregnantCheck.setOnClickListener(this);
		preparedCheck.setOnClickListener(this);
		postnatalCheck.setOnClickListener(this);

		findViewById(R.id.item1).setOnClickListener(this);
		findViewById(R.id.item2).setOnClickListener(this);
		findViewById(R.id.item3).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.identityType1:
			Intent intent = new Intent(SelectedRole.this,
					SetUserPreparedInfo.class);
			startActivityForResult(intent,
					32);
			break;
		case R.id.identityType2:
			Intent intent1 = new Intent(SelectedRole.this,
					SetUserPregnantInfo.class);
			startActivityForResult(intent1,
					32);
			break;
		// If a pregnancy exists, the "0" event is written for its date as soon as the dialog is
		// confirmed, before the prepared setup screen opens.
		case R.id.item1:
			if (hasPregnancyInfo) {
				ConfirmDialog dlg = new ConfirmDialog("切换状态后你的产后信息和上一段怀孕信息将被覆盖，是否确认切换？", 
						MiscUtils.getStringResource(R.string.other_button_ok),
						MiscUtils.getStringResource(R.string.other_button_cancle),
						MiscUtils.getStringResource(R.string.pregnant_16), false, this);
				dlg.setPositiveListener(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						modeSwitched = true;

						PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_ST.getId(), "0", pregnancyDate);
						
						Intent intent1 = new Intent(SelectedRole.this,
								SetUserPreparedInfo.class);
						startActivityForResult(intent1,
								32);
					}
				});
				dlg.show();
			} else {
				Intent preparedIntent = new Intent(SelectedRole.this,
						SetUserPreparedInfo.class);
				startActivityForResult(preparedIntent,
						32);
			}
			break;
		case R.id.item2:
			Intent intent2 = new Intent(SelectedRole.this,
					SetUserPregnantInfo.class);
			startActivityForResult(intent2,
					32);
			break;
		case R.id.item3:
			Intent intent3 = new Intent(SelectedRole.this,
					SetUserPostnatalInfo.class);
			startActivityForResult(intent3,
					32);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result 32 from a setup screen is passed straight back. Results 34 and 35 also close
		// LoginAndReg and start the home page. Any exception from closing it is ignored, so the
		// home page still opens. Only 34 stores "feed_back" as "yes".
		if (resultCode == 32) {
			setResult(32);
			finish();
		} else if (resultCode == 34) {
			try {
				ActivityStack.getInstance().finishActivity(LoginAndReg.class);
			} catch (Exception e) {
			}
			Intent intent4 = new Intent(SelectedRole.this, HomePageActivity.class);
			PrefsHelper.put("feed_back", "yes");
			startActivity(intent4);
			setResult(32);
			finish();
		}else if(resultCode == 35){
			try {
				ActivityStack.getInstance().finishActivity(LoginAndReg.class);
			} catch (Exception e) {
			}
			Intent intent4 = new Intent(SelectedRole.this, HomePageActivity.class);
			
			startActivity(intent4);
			setResult(32);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Static, so the time of the last back press is shared across instances of this screen.
	 */
	static long lastBackPressTime=0;
	
	private void handleDoubleBackExit() {
		// A second press within 3000 ms exits. For example, a press at 10000 ms stores that time,
		// and a press at 12500 ms is 2500 ms later, so the task moves to the back and the stored
		// time resets to 0. After registration the whole app is finished as well.
		if (System.currentTimeMillis()-lastBackPressTime<=3000) {
			moveTaskToBack(true);
			lastBackPressTime=0;
			if (cameFromRegister) {
				finishApp();
			}
			finish();
		}else {
			MiscUtils.logMessage("再次按返回键将退出");
			lastBackPressTime = System.currentTimeMillis();
		}
	}
	
	private void handleBackAction() {
		// A confirmed mode switch is saved before any way of leaving the screen.
		saveModeSwitch();
		
		if (needGoBackButton) {
			finish();
		} else {
			handleDoubleBackExit();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handleBackAction();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
