/*
 * Decides the user's stage at start-up from stored preferences and the cached calendar range, and
 * keeps those preferences aligned with the server. syncInfoMode reads ubaby_info_mode, uses
 * getLatestDateline to spot an active pregnancy range, and may rewrite the mode, start calendar
 * syncs or call syncUserInfo. The request callbacks of syncUserInfo and syncBabyInfo write server
 * values into preferences; a successful user-info reply also stamps sync_state_runtime, which
 * syncInfoMode reads to ask again at most once per five minutes.
 */
package com.obnolio.ubaby.logic;

import android.text.TextUtils;
import android.util.Pair;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.utils.album.PregnancyEvents;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户胎/宝相关信息
 */
public class BabyInfoLogic {
	/**
	 * Written by the syncUserInfo callbacks and returned by syncUserInfo.
	 */
	private static boolean syncSucceeded = false;

	/**
	 * 判断用户是否登录
	 * 
	 * @return true-已登录，false-未登录
	 */
	public static boolean isLoggedIn() {
		return !User.isAnonymouse();
	}
	
	/**
	 * True when the app must start at the login screen: a guest who has not chosen a mode yet
	 * (the same test the launcher makes with isInfoModeSet before routing).
	 */
	public static boolean isNotLoggedIn() {
		// With isInfoModeSet true for an empty mode, this is true only for an anonymous user with
		// no stored ubaby_info_mode.
		return !isLoggedIn() && isInfoModeSet();
	}

	/**
	 * The user's stage for start-up routing, as syncInfoMode reports it: 2 pregnant or postpartum
	 * with data, 1 preparing with period and cycle set, -1 preparing without them, 0 no mode.
	 * It may sync with the server, so call it off the UI thread where possible.
	 */
	public static int getUserRole() {
		return syncInfoMode();
	}

	/**
	 * 检查用户宝/胎信息状态
	 */
	public static boolean isInfoModeSet() {
		// Returns true when ubaby_info_mode is empty and false once any mode is stored; the
		// conditional only passes the isEmpty result through.
		return StringUtils.isEmpty(PrefsHelper.getString("ubaby_info_mode")) ? true : false;
	}
	
	/**
	 * 是否已设置了info mode
	 */
	public static boolean hasInfoMode() {
		// Tests only for the exact empty string, unlike isInfoModeSet which goes through
		// StringUtils.isEmpty.
		return !"".equals(PrefsHelper.getString("ubaby_info_mode"));
	}

	/**
	 * Checks run in a fixed order: a positive pregnancy range start wins over any stored mode,
	 * then beiyun, huaiyun and chanhou are tested; an unknown or empty mode gives 0.
	 */
	public static int syncInfoMode() {
		String mode = PrefsHelper.getString("ubaby_info_mode");
		// info_mode adjustment
		long lastdt = getLatestDateline();
		// getLatestDateline gives -1 with no range and 0 when the pregnancy ends today, so only a
		// real range start takes this branch.
		if (lastdt > 0) {
			if (!"huaiyun".equals(mode)) {
				long currentSyncState = PrefsHelper.getLong("sync_state_runtime", 0);
				// 300000 ms is five minutes; sync_state_runtime is stamped by a successful
				// syncUserInfo reply, so calls within that window skip the request.
				if (System.currentTimeMillis() - currentSyncState > 300000) {
					syncUserInfo((lastdt + ""), 2);
				}
				PrefsHelper.set("ubaby_info_mode", "huaiyun");
				// 恢复怀孕日记的标识
				JSONObject jsonObject = new JSONObject();
				// The mode is also stored as JSON with value huaiyun and time 0 under
				// key_ubaby_info_mode, the key the beiyun branch reads; once switched, 2 is
				// returned whatever the mode was before.
				try {
					jsonObject.put("value", "huaiyun");
					jsonObject.put("time", "0");
					PrefsHelper.set("key_ubaby_info_mode", jsonObject.toString());
				} catch (JSONException e) {
				}
			}

			return 2;
		} else if ("beiyun".equals(mode)) {
			String strValue = PrefsHelper.getString("key_ubaby_info_mode");
			try {
				// The contains check skips values that are not JSON, and any parse error is
				// printed and ignored; a stored time later than today's dateline gives 0.
				if (!TextUtils.isEmpty(strValue) && strValue.contains("{")) {
					JSONObject jsonObject = new JSONObject(strValue);
					long time = MiscUtils.parseLongOr(jsonObject.getString("time"), 0);
					if (time > CalendarLogic20.getTodayDateline())
						return 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String date = PrefsHelper.getString("info_period");
			String info_cycle = PrefsHelper.getString("info_cycle");
			if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(info_cycle)) {
				CalendarRangeCache.getTodayCalendarRange();
				return 1;
			} else {
				return -1;// 没有经期也没有怀孕日期
			}
		} else if ("huaiyun".equals(mode)) {
			// Upload runs before download, and getLatestDateline is read again afterwards so the
			// synced data decides the result.
			SyncManager.getInstance().upload();

			SyncManager.getInstance().download();

			// Only -1 (no range) gives 0 here; 0, a pregnancy ending today, still gives 2.
			if (getLatestDateline() < 0) {

				return 0;
			}
			return 2;
		} else if ("chanhou".equals(mode)) {
			Pair<Long, Long> range = CalendarRangeCache.getCachedRange();
			if (range == null) {
				return 0;
			} else {
				long currentSyncState = PrefsHelper.getLong("sync_state_runtime", 0);
				if (System.currentTimeMillis() - currentSyncState > 300000) {
					SyncManager2.getInstance().scheduleSync(false);

					// Queries postpartum info (module 3) using the end of the cached range as the
					// query date.
					syncUserInfo((range.second + ""), 3);
				}
				CalendarRangeCache.getCalendarRange();
				if (TextUtils.isEmpty(PrefsHelper.getString("user_babyid", ""))) {
					PrefsHelper.setBoolean("need_create_baby", true);
				}
				return 2;
			}
		}

		return 0;
	}

	/**
	 * 孕期范围起点；无范围时返回-1，孕期今日结束时返回0
	 */
	public static long getLatestDateline() {

		// 重新校对rang
		Pair<Long, Long> range = CalendarRangeCache.refreshRange(true);
		if(range == null)
			return -1;

		// Checked after the null test, so a missing range gives -1 even when the pregnancy would
		// end today.
		if(PregnancyEvents.isPregnancyEndToday()){
			return 0;
		}

		return  range.first;
	}

	/**
	 * 获得用户填写胎宝基本信息
	 * 
	 * @param querydate
	 *            查询日期
	 * @param module
	 *            是模块 2: 孕历模块（怀孕段），3:宝宝模块（产后段）
	 */
	public static boolean syncUserInfo(String querydate, final int module) {
		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		nvps.add(new BasicNameValuePair("querydate", querydate));
		nvps.add(new BasicNameValuePair("module", module + ""));

		ApiClient.getInstance().requestAsync("user@user", "queryUserInfo", nvps, new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				if (json != null) {
					// Module 3 stores baby and delivery details only when both objects are
					// non-empty; any other module reads pregnancy_info. getJSONObject throws
					// JSONException when the key is absent, so a missing object ends the callback
					// before these checks.
					if (3 == module) {

						JSONObject babyInfoJsonObject = json.getJSONObject("baby_info");
						JSONObject deliverInfoJsonObject = json.getJSONObject("deliver_info");
						if (babyInfoJsonObject != null && babyInfoJsonObject.length() > 0 && deliverInfoJsonObject != null && deliverInfoJsonObject.length() > 0) {
							String babyName = babyInfoJsonObject.getString("baby_name");
							PrefsHelper.set("user_babyname", babyName);
							String babyTerm = babyInfoJsonObject.getString("baby_term");
							String babyWeight = babyInfoJsonObject.getString("baby_weight");
							String babyHeight = babyInfoJsonObject.getString("baby_height");
							PrefsHelper.set("user_babyterm", babyTerm);
							PrefsHelper.set("user_baby_weight", babyWeight);
							PrefsHelper.set("user_baby_height", babyHeight);

							String isCesarean = deliverInfoJsonObject.getString("is_cesarean");
							String isBreastMilk = deliverInfoJsonObject.getString("is_breast_milk");
							String isComp = deliverInfoJsonObject.getString("is_comp");
							String deliverBeginDate = deliverInfoJsonObject.getString("deliver_begin_date");
							PrefsHelper.set("user_cesarean", isCesarean);
							PrefsHelper.set("user_breast_milk", isBreastMilk);
							PrefsHelper.set("user_comp", isComp);
							PrefsHelper.set("user_deliever_date", deliverBeginDate);
						} else {
							syncSucceeded = false;
						}
					} else {

						JSONObject preganInfoJsonObject = json.getJSONObject("pregnancy_info");
						if (preganInfoJsonObject != null && preganInfoJsonObject.length() > 0) {
							String fertilizationMode = preganInfoJsonObject.getString("fertilization_mode");
							String isAbortion = preganInfoJsonObject.getString("is_abortion");
							String weight = preganInfoJsonObject.getString("weight");
							int height = preganInfoJsonObject.getInt("height");
							PrefsHelper.set("user_fertilization_mode", fertilizationMode);
							PrefsHelper.set("user_abortion", isAbortion);
							PrefsHelper.set("user_pre_weight", weight);
							PrefsHelper.set("user_pre_height", height);
						} else {
							syncSucceeded = false;
						}
					}
				}
				// Runs after either branch, even when json is null, and stamps the time that the
				// five-minute check in syncInfoMode compares against.
				syncSucceeded = true;
				PrefsHelper.set("sync_state_runtime", System.currentTimeMillis());
			}

			@Override
			public void onError(JSONObject json, ErrorInfo errorInfo) {
				// An error sets the flag but leaves sync_state_runtime unchanged, so the next
				// syncInfoMode call asks again once five minutes have passed since the last
				// success.
				syncSucceeded = true;
			}
		});
		return syncSucceeded;
	}

	/**
	 * Fetches the babies of the account again, after a login.
	 */
	public static void reload() {
		syncBabyInfo();
	}

	/**
	 * 同步宝宝基本信息
	 * 
	 */
	public static void syncBabyInfo() {

		ApiClient.getInstance().requestAsync("calapi@babyInfo", "getBabyInfo", new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				if (json != null && json.has("list")) {
					JSONArray array = json.getJSONArray("list");
					if (array.length() > 0) {
						// Only the last baby in the list is stored.
						JSONObject userObj = array.getJSONObject(array.length() - 1);
						int userId = userObj.getInt("id");
						PrefsHelper.set("user_babyid", userId);
						int babySex = userObj.getInt("babySex");
						PrefsHelper.set("user_babysex", babySex);
						String babyName = userObj.getString("babyName");
						PrefsHelper.set("user_babyname", babyName);
						// The server value is divided by 1000 before CalendarLogic20.getDateline
						// turns it into a dateline.
						Long babyBirthday = CalendarLogic20.getDateline(userObj.getLong("babyBirthday") / 1000);
						PrefsHelper.set("user_baby_birthday", babyBirthday);
					}
				}
			}

			@Override
			public void onError(JSONObject json, ErrorInfo errorInfo) {
				// 失败
			}
		});
	}
}
