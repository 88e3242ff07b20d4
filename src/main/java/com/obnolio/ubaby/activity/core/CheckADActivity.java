/*
 * Runs as a blank, short-lived screen that may fetch and show a full-screen ad. It starts a
 * background LoadingTask tagged "parseAD" only when a user id is present and AdCacheManager says
 * the ads are due for a refresh, then asks to finish right away. The background step fetches and
 * parses the ad list, picks one ad into the shared adInfo field and returns the marker "hasAd".
 * onPostExecute reads that marker and adInfo, then starts ScreenAdverActivity with the ad's fields
 * as extras, or finishes if there is no ad.
 */
package com.obnolio.ubaby.activity.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obnolio.controller.task.LoadingTask;
import com.obnolio.controller.user.UserSession;
import com.obnolio.dayima.v2.ad.AdInfo;
import com.obnolio.dayima.v2.ad.AdManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.cooperation.AdCacheManager;
import com.obnolio.ubaby.cooperation.ScreenAdverActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CheckADActivity extends Main implements LoadingTask.TaskHandler{
	/**
	 * Written on the background thread by doInBackground and read later in onPostExecute; stays
	 * null when no ad was chosen.
	 */
	private AdInfo adInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blankactivity);
		checkAndShowAd();
	}
	
	private void checkAndShowAd(){
		if (StringUtils.isNotEmpty2(UserSession.getUserId()) && AdCacheManager.getInstance().shouldRefreshAd(true)) {
			LoadingTask.create((Context)this).setTag("parseAD").execute(this);
		}
		// Called whether or not the task was started, so the screen is never kept open waiting
		// here.
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public Object doInBackground(String tag, Object object, LoadingTask.ProgressCallback progressCallback) {
		if ("parseAD".equals(tag)) {
			try {
				JSONArray adArray = AdManager.getInstance().fetchAds();
				List<AdInfo> infos = AdCacheManager.getInstance().parseAdList(adArray);
				if (infos != null) {
					if (infos.size() > 1) {
						// alternate between the first two ads depending on whether one was already shown today
						long showApptime = PrefsHelper.getLong("showapptime");
						long dateLine = CalendarLogic20.getTodayDateline();
						// Example: if the stored day differs from today, the second ad is picked
						// and today is saved; a later launch on the same day then matches and
						// picks the first ad.
						if (dateLine != showApptime) {
							adInfo = infos.get(1);
						} else {
							adInfo = infos.get(0);
						}
						PrefsHelper.putLong("showapptime", dateLine);
					} else {
						// A list with one ad always uses it; an empty list throws here and lands
						// in the catch below.
						adInfo = infos.get(0);
					}
					if(null != adInfo && null != progressCallback)
						progressCallback.onProgress("hasAd");
				}
			} catch (Exception e) {
				finish();
			}
		}
		// The string "hasAd" is the result that onPostExecute checks for; any other outcome
		// returns null.
		return null != adInfo ? "hasAd" : null;
	}

	@Override
	public void onPostExecute(String tag, Object result, boolean success, float status) {
		if ("parseAD".equals(tag)) {
			if ("hasAd".equals(result) && null != adInfo) {
				Intent intent = new Intent(this, ScreenAdverActivity.class);
				intent.putExtra("advert_id", adInfo.id);
				intent.putExtra("advert_pic", adInfo.picPath);
				intent.putExtra("advert_txt", adInfo.description);
				intent.putExtra("advert_link", adInfo.title);
				intent.putExtra("saleType",adInfo.adType);
				// Tracker lists are attached only when non-empty, and the cast needs the runtime
				// list to be an ArrayList.
				if(null != adInfo.clickTrackers && adInfo.clickTrackers.size() > 0)
				    intent.putStringArrayListExtra("click_trackers", (ArrayList<String>) adInfo.clickTrackers);
				if(null != adInfo.showTrackers && adInfo.showTrackers.size() > 0)
				    intent.putStringArrayListExtra("imp_trackers", (ArrayList<String>) adInfo.showTrackers);
				// monitorLink is added only when imageUrl is non-empty.
				if(!TextUtils.isEmpty(adInfo.imageUrl)){
				    intent.putExtra("monitorLink", adInfo.imageUrl);
				}
				startActivity(intent);
			} else {
				finish();
			}
		}
	}

}
