/*
 * Entry screen for links with the "haoyunma" or "ubaby" scheme. It finishes at once when the
 * Intent has no data, no path segments or another scheme. If the guide flag "ubaby.guide.v31" is
 * not yet shown, it opens the guide page. Otherwise the stored info mode picks the login, profile
 * setup, role selection or home screen, and this activity finishes.
 */
package com.obnolio.ubaby.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.obnolio.controller.user.UserSession;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.activity.core.SelectedRole;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.user.SetUserPostnatalInfo;
import com.obnolio.ubaby.activity.user.SetUserPregnantInfo;
import com.obnolio.ubaby.activity.user.SetUserPreparedInfo;
import com.obnolio.ubaby.logic.BabyInfoLogic;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.utils.guide.GuideHelper;

import java.util.List;

public class UbabyActivity extends AppCompatActivity{
	/**
	 * 999 means the mode was not read. It stays 999 when isInfoModeSet is true or when the
	 * BabyInfoLogic call throws.
	 */
	private int infoMode = 999;
    /**
     * Static, so a value chosen by one launch remains in later instances within the same process.
     */
    private static Class<?> targetClass = null;
	private boolean isFromUserInfo = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		List<String> pathSegments = null;
		String query = null;
		if (data != null) {
			pathSegments = data.getPathSegments();
			query = data.getQuery();
		}
		// Path segments are checked first; reaching the else branch implies data is non-null.
		if (pathSegments == null || pathSegments.size() <= 0) {
			finish();
			return;
		} else {
			Log.e("tag_schem","getScheme = "+data.getScheme());

			if (data == null || (!TextUtils.equals(data.getScheme(), "haoyunma") && !TextUtils.equals(data.getScheme(), "ubaby"))) {
				finish();
				return;
			}
			// Exceptions from BabyInfoLogic are swallowed, leaving infoMode at 999 and targetClass
			// unchanged.
			try{
				if(BabyInfoLogic.isInfoModeSet()){
					targetClass = LoginAndReg.class;
				}else{
					infoMode = BabyInfoLogic.syncInfoMode();
				}
			}catch(Exception e){
			}
			routeToNextPage();
		}

	}

	private void routeToNextPage() {
		if(GuideHelper.isGuideShown(this,"ubaby.guide.v31")){
			if (999 != this.infoMode) {
				// Modes -3, -2 and -1 open the postnatal, pregnant or prepared setup screens and
				// add the "from" extra. Mode 0 and any unlisted value open role selection. Modes 1
				// and 2 reset and start sync, schedule both background syncs, reschedule alarms
				// and open the home page.
				switch (this.infoMode) {
					case -3:
						targetClass = SetUserPostnatalInfo.class;
						this.isFromUserInfo = true;
						break;
					case -2:
						targetClass = SetUserPregnantInfo.class;
						this.isFromUserInfo = true;
						break;
					case -1:
						targetClass = SetUserPreparedInfo.class;
						this.isFromUserInfo = true;
						break;
					case 0:
						targetClass = SelectedRole.class;
						break;
					case 1:
					case 2:
						SyncManager.getInstance().reset();
						SyncManager.getInstance().setAutoSync(true);
						SyncManager.getInstance().startSync();
						SyncManager2.getInstance().scheduleSync(false);
						SyncManager2.getInstance().scheduleKnowledgeSync(false);
						targetClass = HomePageActivity.class;
						AlarmWarningLogic.getInstance().rescheduleAll();
						break;
					default:
						targetClass = SelectedRole.class;
						break;
				}
			}
			if(targetClass!=null){
				Intent intent = new Intent(this, targetClass);
				// Every routed Intent carries login_page_source = "launcher"; only the setup
				// screens also get "from".
				intent.putExtra("login_page_source", "launcher");
				if(isFromUserInfo){
					intent.putExtra("from", "launcher");
				}
				startActivity(intent);
				finish();
			}
		}else{
			startActivity(new Intent(this,GuidePageActivity.class));
			// In the guide branch, a logged-in user (non-empty user id) also gets a sync scheduled
			// with true.
			if(StringUtils.isNotEmpty2((CharSequence) UserSession.getUserId())){
				// 已登录用户判断更新
				SyncManager2.getInstance().scheduleSync(true);
			}
			finish();
		}
	}
}
