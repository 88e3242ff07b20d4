/*
 * Runs password and third-party logins and wipes local user data on logout. The public async
 * methods hand work to a thread pool, where doLogin can first run a sync and wait for it. It then
 * calls one of two request paths that compare the server's uid with the stored one. On a mismatch
 * they stop; otherwise they fetch user info, and finishLogin rewrites preferences, clears tables,
 * resyncs and waits. Progress text goes straight to the listener from the worker thread, while
 * outcomes are posted as message codes to the handler, which maps them to listener calls. The
 * static clearLocalData uses no instance state.
 */
package com.obnolio.ubaby.logic.event2;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.obnolio.controller.analytics.GaAnalytics;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.network.error.ResponseCodeException;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastInfo;
import com.obnolio.controller.user.CountInfoCache;
import com.obnolio.controller.user.UserSession;
import com.obnolio.dayima.v2.util.database.NotificationDbHelper;
import com.obnolio.libcore.config.UserInfoConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.database.child.SettingsDB;
import com.obnolio.libcore.util.Crypt;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.DataCryptUtil;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.database.TipKnowledgeDbHelper;
import com.obnolio.ubaby.database.UserInfoDatabase;
import com.obnolio.ubaby.logic.BabyInfoLogic;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.logic.background.ThreadManager;
import com.obnolio.ubaby.logic.chat.ChatSender;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.period.EventManager;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.utils.CallCounter;
import com.obnolio.ubaby.utils.startup.FirstSun;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录、第三方登录及退出登录时的本地数据处理
 */
public class LoginManager {
	/**
	 * Callbacks for login progress and outcome. handleResult's false return only triggers an error
	 * log in notifyResult, and handleResultDetail's return is ignored.
	 */
	public interface LoginListener {
		void showMessage(String msg);

		boolean handleResult(Object msg);

		boolean handleResultDetail(Object msg, String reason, String date);

		void showResult(Object msg);

	}

	/**
	 * May be null. getListener then builds a dialog-based listener on first use.
	 */
	private LoginListener listener;

	/**
	 * Built without an explicit Looper, so it binds to the thread that constructs this
	 * LoginManager, which must have one. Worker threads post here so outcomes reach the listener
	 * on that thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Code 1 is success; its obj is the nick. The text is built from the user_nick
			// preference, which finishLogin has just written.
			if (msg.what == 1) {
				notifyResultDetail(MiscUtils.concatValues("用户", "：", PrefsHelper.getString("user_nick"), " ", "登录成功"), msg.obj.toString(), null);
			} else if (msg.what == 2) {
				notifyResult(MiscUtils.get(R.string.other_441));
			} else if (msg.what == 3) {
				notifyResult(MiscUtils.get(R.string.other_438));
			} else if (msg.what == 4) {
				notifyResult(MiscUtils.get(R.string.other_440));
			} else if (msg.what == 5) {
				showMessage(MiscUtils.get(R.string.other_439));
			} else if (msg.what == 7) {
				notifyResult(MiscUtils.get(R.string.other_438));
			} else if (msg.what == 10) {
				// Code 10 means an account mismatch, with the server response JSON as obj. A
				// failed sync sends code 0 instead, with a text obj.
				if (msg.obj != null) {
					showMessage(msg.obj.toString());
				} else {
					notifyResult(MiscUtils.get(R.string.other_438));
				}
			} else {
				// Default code 0 carries an error description from the server or the sync-error
				// text. Without an obj nothing is reported.
				if (msg.obj != null) {
					notifyResult(msg.obj);
				}
			}
			// Returning false only means the message is not marked handled; every branch has
			// already done its work.
			return false;
		}
	});

	/**
	 * Recreated at the start of each doLogin, so the tryPass gate in notifyResult starts fresh for
	 * each attempt.
	 */
	CallCounter helper = new CallCounter();

	public LoginManager(LoginListener listener) {
		this.listener = listener;
	}
	

	/**
	 * Exceptions thrown anywhere in the login chain are printed and dropped here. The caller
	 * learns the outcome only through handler messages.
	 */
	public void loginAsync(final String userName, final String userPwd, final boolean clearLocalData) {
		ThreadManager.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					doLogin(userName, userPwd, clearLocalData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	public void loginAsyncWithToken(final String type, final String openid, final String token, final boolean clearLocalData) {
		ThreadManager.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The fixed non-empty name and password pass doLogin's length check. The three
					// extra values make orther non-empty, which selects loginByThird.
					doLogin("guestuser", "guestuser", clearLocalData, type, openid, token);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on a pool thread. orther is empty for password login, or holds type, openid and token
	 * in that order for third-party login.
	 */
	void doLogin(final String userName, final String userPwd, final boolean clearLocalData, String... orther) {
		// A new counter per attempt, so an earlier attempt's gate state does not carry over.
		helper = new CallCounter();
		if (userName.length() >= 1 && userPwd.length() >= 1) {
			showMessage(MiscUtils.get(R.string.other_436));
			// When set, a full sync is started and awaited before any login request.
			if (clearLocalData) {
				SyncManager.getInstance().reset();
				showMessage(MiscUtils.get(R.string.other_435) + "(0/3)");
				SyncManager.getInstance().startSync(true);
				// The loop exits once two sync parts have finished or after 30000 sleeps of 1000
				// ms, about 8.3 hours. An interrupt is printed and the loop continues.
				int j = 0;
				int progress;
				// 等待同步完成,最多等待30000次
				for (; (progress = SyncManager.getInstance().getFinishedCount()) < 2 && j++ < 30000;) {
					try {
						showMessage(MiscUtils.get(R.string.other_435) + "(" + progress + "/3)");
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// A failure with a recorded API error whose code is nonzero still goes on to log
				// in. A failure with no error or a zero code reports the sync-error text as code 0
				// and stops.
				if (SyncManager.getInstance().getFailedCount() > 0) {
					ResponseCodeException apiException = ApiClient.getInstance().getLastError();
					if (apiException != null && apiException.getCode() != 0) {

					} else {
						Message msg = handler.obtainMessage();
						msg.obj = MiscUtils.get(R.string.sync_error);
						handler.sendMessage(msg);
						return;
					}
				}
				if (orther != null && orther.length != 0) {
					loginByThird(orther[0], orther[1], orther[2]);
				} else {
					loginByPassword(userName, userPwd);
				}

			} else {

				if (orther != null && orther.length != 0) {
					loginByThird(orther[0], orther[1], orther[2]);
				} else {
					loginByPassword(userName, userPwd);
				}

			}
		} else {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Posts code 5 first, so the listener shows a progress text. The request result then decides
	 * between codes 0, 1, 10, 3 or a full info fetch.
	 */
	void loginByThird(String type, String openid, String token) {
		Message msg = handler.obtainMessage();
		msg.what = 5;
		handler.sendMessage(msg);
		ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("type", type));
		postData.add(new BasicNameValuePair("access_token", token));
		postData.add(new BasicNameValuePair("openid", openid));
		try {
			JSONObject data = ApiClient.getInstance().requestSync("dymuicapi@user", "loginbythirdpart", postData);
			// A nonzero errno forwards the server's errdesc as a code 0 message. Any exception in
			// this method ends as code 3.
			if (data == null || data.getInt("errno") != 0) {
				msg = handler.obtainMessage();
				msg.obj = data.getString("errdesc");
				handler.sendMessage(msg);
				return;
			}

			String oldNick = PrefsHelper.getString("user_nick");
			// A stored nick means an earlier login may exist, so the returned uid is compared with
			// the stored user_id. A null user_id counts as empty.
			if (StringUtils.isNotEmpty2(oldNick)) {
				String oldUid = PrefsHelper.getString("user_id");
				if (oldUid == null) {
					oldUid = "";
				}
				// Same account: no wipe and no info fetch. The sync is restarted and success is
				// reported with the stored nick.
				if (oldUid.equals(data.getString("uid"))) {
					SyncManager.getInstance().reset();
					SyncManager.getInstance().syncAllTables(false, false);
					SyncManager.getInstance().startSync(false);
					msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = oldNick;
					handler.sendMessage(msg);
				} else if (StringUtils.isNotEmpty2(oldUid) && !oldUid.equals(data.getString("uid"))) {
					// 帐户不一致,交给UI层处理
					msg = handler.obtainMessage();
					msg.what = 10;
					msg.obj = data.toString();
					handler.sendMessage(msg);
				} else {
					// No stored uid, so this is treated as a fresh login: local data is cleared if
					// the home page is active, then tokens and user info are fetched.
					if (HomePageActivity.isActive) {
						// 清理本地数据
						AccountCleaner.clearUserData();
					}
					saveTokens(data);
					fetchUserInfo(data);
				}
			} else {
				if (HomePageActivity.isActive) {
					// 清理本地数据
					AccountCleaner.clearUserData();
				}
				saveTokens(data);
				fetchUserInfo(data);
			}

		} catch (Exception e) {
			msg = handler.obtainMessage();
			msg.what = 3;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Writes only the keys present in the response. A missing access_token or uid leaves the old
	 * preference value in place.
	 */
	private void saveTokens(JSONObject data) throws JSONException {
		if (data != null) {
			if (data.has("access_token")) {
				PrefsHelper.put("user_access_token", data.getString("access_token"));
			}
			if (data.has("uid")) {
				PrefsHelper.put("user_id", data.getString("uid"));
			}

		}

	}

	/**
	 * data must contain nick and access_token; otherwise the JSONException becomes code 3.
	 * Clearing happens before getinfo so the new user's info lands in emptied storage.
	 */
	private void fetchUserInfo(JSONObject data) {
		try {
			if (HomePageActivity.isActive) {
				// 清理本地数据
				AccountCleaner.clearUserData();
			}
			// Uses the access token saved just before by saveTokens or saveAccessToken.
			JSONObject r = ApiClient.getInstance().requestSync("dymuicapi@user", "getinfo");
			if (r == null || r.getInt("errno") != 0) {
				Message msg = handler.obtainMessage();
				msg.what = 3;
				handler.sendMessage(msg);
				return;
			}

			finishLogin(data.getString("nick"), null, r, data.getString("access_token"));
			// Reads the user_id that finishLogin stored. A non-numeric value gives 0.
			GaAnalytics.setUid(MiscUtils.parseIntOr(PrefsHelper.getString("user_id"), 0));
		} catch (Exception e) {
			Message msg = handler.obtainMessage();
			msg.what = 3;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Continues with a login response that was held back, for example the JSON sent with code 10.
	 * It saves the token and user first, then follows the same info-fetch path as a normal login.
	 */
	public void syncUserInfoAsync(final JSONObject data) {
		ThreadManager.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					try {

						// A failure saving the token or user is printed, and the info fetch still
						// runs.
						ApiClient.getInstance().saveAccessToken(data.getString("access_token"));
						UserSession.saveUser(data.getString("uid"), data.getString("nick"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					fetchUserInfo(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same outcome codes as loginByThird. The server errdesc becomes code 0, and request or parse
	 * failures become code 3.
	 */
	void loginByPassword(final String userName, String userPwd) {
		Message msg = handler.obtainMessage();
		msg.what = 5;
		handler.sendMessage(msg);
		ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		// The password is encrypted with the user name before it is sent, and the encrypted form
		// is also what goes into the signature.
		userPwd = DataCryptUtil.uicEncrypt(userPwd, userName);
		postData.add(new BasicNameValuePair("username", userName));
		postData.add(new BasicNameValuePair("password", userPwd));
		// The signature input is the device code, "user/login", the trimmed user name and the
		// encrypted password, concatenated in that order and passed to Crypt.encrypt_data with its
		// length.
		StringBuilder sb = new StringBuilder();
		sb.append(ApiClient.getInstance().getDeviceCode());
		sb.append("user/login");
		sb.append(userName.trim());
		sb.append(userPwd);
		String key = Crypt.encrypt_data(0L, sb.toString(), sb.length());
		postData.add(new BasicNameValuePair("sign", key));
		try {
			JSONObject data = null;
			data = ApiClient.getInstance().requestSync("dymuicapi@user", "login", postData);
			// Stays true unless a stored nick and a non-empty stored uid both exist and that uid
			// differs from the server's uid.
			boolean canLogin = true;
			if (data != null && data.getInt("errno") == 0) {
				// 采用服务器数据来处理帐户不一致问题
				String oldNick = PrefsHelper.getString("user_nick");
				if (StringUtils.isNotEmpty2(oldNick)) {
					String oldUid = PrefsHelper.getString("user_id");
					if (oldUid == null) {
						oldUid = "";
					}
					if (StringUtils.isNotEmpty2(oldUid) && !oldUid.equals(data.getString("uid"))) {
						canLogin = false; // 不一致,暂不继续
						msg = handler.obtainMessage();
						msg.what = 10;
						msg.obj = data.toString();
						handler.sendMessage(msg);
					} else {
						canLogin = true; // 未登录或用户id一致
					}
				} else {
					canLogin = true; // 昵称为空
				}

				if (canLogin) {

					String uid = "";
					try {
						// If any of these reads fails, uid stays "" and the login continues. The
						// analytics uid then becomes 0.
						ApiClient.getInstance().saveAccessToken(data.getString("access_token"));
						uid = data.getString("uid");
						UserSession.saveUser(uid, data.getString("nick"));

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Local data is cleared only after the token is saved and before getinfo,
					// matching the order in fetchUserInfo.
					if (HomePageActivity.isActive) {
						// 清理本地数据
						AccountCleaner.clearUserData();
					}
					JSONObject r = ApiClient.getInstance().requestSync("dymuicapi@user", "getinfo");

					if (r == null || r.getInt("errno") != 0) {
						msg = handler.obtainMessage();
						msg.what = 3;
						handler.sendMessage(msg);
						return;
					}
					finishLogin(data.getString("nick"), null, r, data.getString("access_token"));
					GaAnalytics.setUid(MiscUtils.parseIntOr(uid, 0));
				}
			} else {
				// Any response other than errno 0 lands here. A null response, or one without
				// errdesc, reports code 3.
				if (data != null && data.get("errdesc") != null) {
					msg = handler.obtainMessage();
					msg.obj = data.get("errdesc");
					handler.sendMessage(msg);
				} else {
					msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg = handler.obtainMessage();
			msg.what = 3;
			handler.sendMessage(msg);
			return;
		}
	}

	/**
	 * r is the full getinfo response, and its data object must hold uid. outInfo is not read here.
	 */
	void finishLogin(String nick, String outInfo, JSONObject r, String access_token) throws JSONException {

		// A missing data object throws a JSONException, which the callers turn into code 3.
		r = r.getJSONObject("data");
		if (r.isNull("uid")) {
			Message msg = handler.obtainMessage();
			msg.what = 4;
			handler.sendMessage(msg);
			return;
		}
		// Cached counts and preferences are reset before the new account's values are written, so
		// none of the old user's cached values survive.
		CountInfoCache.resetCountInfo();
		// 清理本地缓存的相关信息
		PrefsHelper.clearCache();

		if (!r.isNull("init_password")) {
			PrefsHelper.put("user_password_init", r.getString("init_password"));
		}
		// The token, uid and nick written here are what the code 1 handler and fetchUserInfo's
		// analytics call read back.
		PrefsHelper.put("user_access_token", access_token);
		PrefsHelper.put("user_id", "" + r.getInt("uid"));// 保存用户ID
		PrefsHelper.put("user_nick", nick);// 保存用户昵称
		PrefsHelper.put("user_update_version", "0");
		PrefsHelper.put("user_update_time", "0");
		PrefsHelper.put("other_account_manage_red_spot_email", 0);// 标记账户管理的邮箱红点
		PrefsHelper.put("other_account_manage_red_spot_mobile", 0);// 标记账户管理的手机红点
		PrefsHelper.put("other_account_panel_red_spot", 0);// 标记账户的红点
		PrefsHelper.put("other_account_other_tab_red_spot", 0);// 标记4tab的红点

		PrefsHelper.put("user_update_version", 0);// 保存版本号对比重置
		PrefsHelper.remove("self_warning_json");// 清除自定义提醒
		PrefsHelper.remove("water_warning_json");// 清除自定义喝水提醒
		PrefsHelper.remove("other_account_mobile");// 清除手机号
		PrefsHelper.remove("ubaby_info_mode");// 清除孕期模式
		PrefsHelper.remove("cache_notify_count");// 清除下载表是否有数据标记

		// Runs after the warning preferences are removed above, with no prior schedule call.
		AlarmWarningLogic.getInstance().initCareWarnings();

		HomePageActivity.needReloadIndex = true;
		NotificationDbHelper notifyDb = null;
		try {
			notifyDb = new NotificationDbHelper("notification");
			notifyDb.delete(null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != notifyDb) {
				notifyDb.closeDb();
			}
		}
		// This table is closed only when delete throws.
		DatabaseHelper infoDb = null;
		try {
			infoDb = new DatabaseHelper("useranswer");
			infoDb.delete(null);
		} catch (Exception e) {
			if (null != infoDb) {
				infoDb.closeDb();
			}
		}

		// The sync below starts only after local events, notifications and answers are gone.
		EventRecordWriter.clearAllEvents();
		// 同步登陆后数据表中的数据
		showMessage(MiscUtils.get(R.string.other_514) + "(0/3)");
		// Order: reset, start the sync, request all tables, reload baby info and sync data, run
		// FirstSun init and apply, then start the knowledge sync.
		SyncManager.getInstance().reset();
		SyncManager.getInstance().startSync(false);
		SyncManager.getInstance().syncAllTables(false, false);
		BabyInfoLogic.reload();
		SyncManager.getInstance().reloadData();
		FirstSun.init();
		FirstSun.apply();
		SyncManager2.getInstance().syncKnowledgeNow();

		// The same wait as in doLogin, but with a 10 ms sleep, so the cap is about 300 s. progress
		// keeps the last count for the final message.
		int j = 0;
		int progress;
		// 等待同步完成,最多等待30000次
		for (; (progress = SyncManager.getInstance().getFinishedCount()) < 2 && j++ < 30000;) {
			try {
				showMessage(MiscUtils.get(R.string.other_514) + "(" + progress + "/3)");
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		showMessage(MiscUtils.get(R.string.other_514) + "(" + progress + "/3)");
		// 登陆完成，需要重新创建宝宝信息
		if ("chanhou".equals(PrefsHelper.getString("ubaby_info_mode"))) {
			// ubaby_info_mode was removed above, so this check passes only if it was stored again
			// during the sync steps. The flag is set only when no baby id exists.
			if (TextUtils.isEmpty(PrefsHelper.getString("user_babyid", ""))) {
				PrefsHelper.putBoolean("need_create_baby", true);
			}

		}

		// Success is posted only after the wait ends, whether the sync reached two parts or the
		// cap was hit.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = nick;
		handler.sendMessage(msg);

	}

	/**
	 * Calls the listener directly on the current thread, which is the pool thread during login,
	 * not the handler's thread.
	 */
	void showMessage(String msg) {
		getListener().showMessage(msg);
	}

	/**
	 * showResult runs whatever tryPass returns. handleResult is called only when the gate passes.
	 */
	void notifyResult(Object msg) {
		if (helper.tryPass()) {
			if (!getListener().handleResult(msg)) {
				Log.e("TAG...msg:", msg.toString());
			}
		}
		getListener().showResult(msg);
	}

	/**
	 * When no listener was given, builds a dialog listener on the current activity. If that
	 * throws, the exception is swallowed and null is returned.
	 */
	public LoginListener getListener() {
		if (listener == null) {
			try {
				listener = new SyncDialogHelper(MiscUtils.get(R.string.other_437), Base.getCurrentActivity());
			} catch (Exception e) {

			}
		}
		return listener;
	}

	/**
	 * type and remind go to handleResultDetail as reason and date. Exceptions from showResult are
	 * swallowed.
	 */
	void notifyResultDetail(Object msg, String type, String remind) {
		if (!getListener().handleResultDetail(msg, type, remind)) {

		}
		try {
			getListener().showResult(msg);
		} catch (Exception e) {

		}
	}

	/**
	 * Logout always keeps the database file and clears tables instead.
	 */
	public static void logout() {
		clearLocalData(false);
	}

	/**
	 * Static and free of instance state, so it can be called without a LoginManager. Each table is
	 * cleared under its helper class's lock, and a failure on one table is printed without
	 * stopping the rest.
	 */
	public static void clearLocalData(boolean isClearAll) {
		ChatSender.getInstance().logout();
		// 清理参数
		PrefsHelper.clearCache();
		PrefsHelper.remove("info_age");
		PrefsHelper.remove("info_period");
		PrefsHelper.remove("info_cycle");
		PrefsHelper.remove("info_last_period");
		PrefsHelper.remove("info_height");
		PrefsHelper.remove("user_nick");
		PrefsHelper.remove("info_yuchan");
		PrefsHelper.remove("info_recent_symptom_user");
		PrefsHelper.remove("cache_dynamic_cycle");
		PrefsHelper.remove(UserInfoConfig.KEY_DINAMIC_CYCLE);
		PrefsHelper.remove("self_warning_json");// 清除自定义提醒
		PrefsHelper.remove("water_warning_json");// 清除自定义喝水提醒
		PrefsHelper.remove("other_account_mobile");// 清除手机号
		PrefsHelper.remove("ubaby_info_mode");// 清除孕期模式
		PrefsHelper.remove("cache_notify_count");// 清除下载表是否有数据标记
		PrefsHelper.remove("events_datas_for_upload");
		PrefsHelper.remove("key_ad_data");
		PrefsHelper.remove("key_ad_lasttime");

		// Warnings are rescheduled after the warning preferences are removed above.
		AlarmWarningLogic.getInstance().scheduleSelfWarning();
		AlarmWarningLogic.getInstance().initCareWarnings();
		AlarmWarningLogic.getInstance().scheduleLiveWarning(false, (BroadcastInfo) null);

		TipKnowledgeDbHelper tipsDb = null;
		// Both tip tables share the TipKnowledgeDbHelper lock. Each delete runs in a transaction
		// that is ended and closed in finally.
		synchronized (TipKnowledgeDbHelper.syncLock) {
			try {
				tipsDb = new TipKnowledgeDbHelper("feedbacktip");
				tipsDb.beginTransaction();
				tipsDb.delete(null);
				tipsDb.setTransactionSuccessful();
			} catch (Exception e2) {
				e2.printStackTrace();
			} finally {
				if (null != tipsDb) {
					tipsDb.endTransaction();
					tipsDb.closeDb();
				}
			}

		}

		TipKnowledgeDbHelper tipKnowledge = null;
		synchronized (TipKnowledgeDbHelper.syncLock) {
			try {
				tipKnowledge = new TipKnowledgeDbHelper("foodfeedbacktip");
				tipKnowledge.beginTransaction();
				tipKnowledge.delete(null);
				tipKnowledge.setTransactionSuccessful();
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (null != tipKnowledge) {
					tipKnowledge.endTransaction();
					tipKnowledge.closeDb();
				}
			}

		}

		// true removes the whole database file; false clears only the events table. In both cases
		// EventManager is reset while dbLock is held.
		if (isClearAll) {
			// 直接删除数据库文件
			String filePath = Base.getAppContext().getApplicationContext().getFilesDir().getAbsolutePath() + "/../databases/ubaby.db";
			File f = new File(filePath);
			synchronized (DatabaseHelper.dbLock) {
				if (f.exists()) {
					f.delete();
					f.deleteOnExit();
				}
				EventManager.resetEvents();
			}

		} else {
			// 清理events表
			DatabaseHelper dbHelper = null;
			// The transaction commits only if delete succeeds. finally ends and closes it either
			// way.
			synchronized (DatabaseHelper.dbLock) {
				try {
					dbHelper = new DatabaseHelper("events");
					dbHelper.beginTransaction();
					dbHelper.delete(null);
					dbHelper.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != dbHelper) {
						dbHelper.endTransaction();
						dbHelper.closeDb();
					}
				}
				EventManager.resetEvents();
			}
		}

		// The settings table is cleared under SettingsDB's own lock, separate from the user
		// database lock.
		SettingsDB settingsDb = null;
		synchronized (SettingsDB.settings_lock) {
			try {
				settingsDb = new SettingsDB("settings");
				settingsDb.beginTransaction();
				settingsDb.delete(null);
				settingsDb.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != settingsDb) {
					settingsDb.endTransaction();
					settingsDb.closeDb();
				}
			}
		}

		// Unlike the other tables, this delete runs without a transaction.
		NotificationDbHelper notifyDb = null;
		synchronized (NotificationDbHelper.emptyBytes) {
			try {
				notifyDb = new NotificationDbHelper("notification");
				notifyDb.delete(null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != notifyDb) {
					notifyDb.closeDb();
				}
			}
		}

		// Both baby tables reuse infoDb, and each pass closes its own instance in finally.
		UserInfoDatabase infoDb = null;
		synchronized (UserInfoDatabase.lock) {
			try {
				infoDb = new UserInfoDatabase("babynewevents");
				infoDb.delete(null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != infoDb) {
					infoDb.closeDb();
				}
			}
		}
		synchronized (UserInfoDatabase.lock) {
			try {
				infoDb = new UserInfoDatabase("babyinfo");
				infoDb.delete(null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != infoDb) {
					infoDb.closeDb();
				}
			}
		}

		// 阿里云推送的logout
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// Unbinding is requested only when a push service exists. Its success and failure
		// callbacks do nothing, so the outcome is not reported.
		if (pushService != null) {
			pushService.unbindAccount(new CommonCallback() {
				@Override
				public void onSuccess(String s) {

				}

				@Override
				public void onFailed(String s, String s1) {

				}
			});
		}

	}

}
