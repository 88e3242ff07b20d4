/*
 * Acts as a singleton front for the app's sync work. The knowledge and calendar methods build a
 * fresh receiver and task on each call and mostly run them on TaskExecutor, either with alarm
 * rescheduling (startSync) or without it (syncData). updateBabyInfo fetches the baby list from the
 * period API and rewrites the local "babyinfo" table under UserDB's shared lock. The remaining
 * methods are one-line forwards to the Sync2 singleton, grouped by the Sync2 call they make.
 */
package com.obnolio.ubaby.logic.sync;

import android.text.TextUtils;
import android.util.Pair;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.ubaby.database.UserDB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.async.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 启动同步数据服务
 */
public class SyncManager {
	
	private SyncManager(){
		
	}

	/**
	 * Holder idiom: INSTANCE is created when SingletonHolder is first loaded on the first
	 * getInstance call, and class initialisation makes that creation thread-safe.
	 */
	public static final SyncManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final SyncManager INSTANCE = new SyncManager();
	}
	
	public void syncKnowledgeData(final boolean isRightNow) {
		TaskExecutor.start(new Runnable(){
			@Override
			public void run() {
				ISyncReceiver receiver = new SyncKnowledgeReceiver();
				SyncKnowledgeTask syncTask = new SyncKnowledgeTask(receiver);
				syncTask.startSync(isRightNow);
			}
			
		});
	}
	
	/**
	 * Calls doSync with the given type directly, so no next-run time is computed and no alarm is
	 * set.
	 */
	public void syncKnowledgeData(final SyncUtils.SYNCTYPE type) {
		TaskExecutor.start(new Runnable(){
			@Override
			public void run() {
				ISyncReceiver receiver = new SyncKnowledgeReceiver();
				receiver.doSync(type);
			}
			
		});
	}
	/**
	 * Runs on the caller's thread, unlike the other update methods, so it blocks until the sync
	 * ends; exceptions are logged inside syncData.
	 */
	public void updateKnowledgeData(){
		ISyncReceiver receiver = new SyncKnowledgeReceiver();
		SyncKnowledgeTask syncTask = new SyncKnowledgeTask(receiver);
		syncTask.syncData();
	}
	/**
	 * 同步日历首页事件
	 * @param isRightNow 是否立即执行
	 */
	public void syncCalendarData(final boolean isRightNow) {
		TaskExecutor.start(new Runnable(){
			@Override
			public void run() {
				ISyncReceiver receiver = new SyncCalendarEventReceiver();
				SyncCalendarTask syncTask = new SyncCalendarTask(receiver);
				syncTask.startSync(isRightNow);
			}
		});
	}
	/**
	 * The task is built on the caller's thread but synced on TaskExecutor, and no alarm is
	 * scheduled.
	 */
	public void updateCalendarData(){
	
		ISyncReceiver receiver = new SyncCalendarEventReceiver();
		final SyncCalendarTask syncTask = new SyncCalendarTask(receiver);
		TaskExecutor.start(new Runnable() {
			@Override
			public void run() {
				syncTask.syncData();
			}
		});
	}
	
	/**
	 * Baby info is refreshed before the calendar sync inside the same runnable, so the care-event
	 * sync runs after the new rows are written; the updateBabyInfo result is ignored.
	 */
	public void updateBabyInfoData(final boolean isBabyInfoSynced){
		//孕宝宝、备孕宝宝
		ISyncReceiver receiver = new SyncCalendarEventReceiver();
		final SyncCalendarTask syncTask = new SyncCalendarTask(receiver);
		TaskExecutor.start(new Runnable() {
			@Override
			public void run() {
				if(isBabyInfoSynced){
					updateBabyInfo();	
				}			
				//同步关怀事件
				syncTask.syncData();
			}
		});
	}
	
	
	/**
	 * 更新 我的宝宝状态 false表示更新失败,true表示更新OK
	 */

	public boolean updateBabyInfo() {
		// Stays false unless the server answers errno 0 with a "list"; both a filled and an empty
		// list give true, while a null result, another errno, a missing list or any exception
		// leave it false.
		boolean isupdate = false;

		try {
			JSONObject result = PeriodAPI.getInstance().api(
					"calapi@babyInfo", "getBabyInfo");

			if (result != null && result.getInt("errno") == 0
					&& result.has("list")) {
				JSONArray values = result.getJSONArray("list");
				if (values.length() > 0) {

					
					//获取本地的 怀孕记录
					 ArrayList<Pair<Long,Long>> localBubyList = CalendarLogic20.getAllPregnentRanges();  //本地已有记录
					 // Keyed by each range's second value (later compared with the normalised
					 // birthday) and holding its first value as the start, so a baby without a
					 // server start time can reuse the locally known start.
					 HashMap<Long,Long> localdatemap = new HashMap<Long,Long>();
					 if(localBubyList!= null && localBubyList.size()>0){
						 for(int i = 0,size = localBubyList.size();i<size;i++){
							 localdatemap.put(localBubyList.get(i).second, localBubyList.get(i).first);
						 }
					 }

					
					int size = values.length();

					/**
					 * 数据库操作
					 */
					synchronized (UserDB.muti_thread_lock) {
						UserDB db = new UserDB("babyinfo",
								UserDB.WRITABLE);
						try {
							db.beginTransaction();
							// delete(null) runs before the inserts in the same transaction; if any
							// JSON read or insert throws, setTransactionSuccessful is skipped
							// before endTransaction.
							db.delete(null);
							for (int i = 0; i < size; i++) {
								JSONObject child = values.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();

								int bid = child.getInt("id");
								String nick = child.getString("babyName");
								int sex = child.getInt("babySex");

								// babyBirthday arrives in milliseconds; seconds are used from here
								// on.
								long dateTime = child.getLong("babyBirthday") / 1000;
								dateTime = CalendarLogic20
										.getNewDateline(dateTime); // 过滤掉时分秒

								long startTime = CalendarLogic20.date_add(
										dateTime, -280); // 根据宝宝的出生时间  计算出怀孕开始的时间

								long tmpstartTime = child.optLong("startTime");
								// A positive server startTime wins; otherwise the local start
								// found for this birthday is used, and failing that the
								// birthday-minus-280 default set above.
								if (tmpstartTime > 0) {
									startTime = tmpstartTime / 1000;
									startTime = CalendarLogic20.getNewDateline(startTime); // 过滤掉时分秒;
								} else {
									// 如果本地有记录，那么取本地的开始时间
									Long localBubyStart = localdatemap.get(dateTime);
									if(localBubyStart != null && localBubyStart > 0){
										startTime = localBubyStart;   
									}
								}
								
								String uptdatetime = String.valueOf(dateTime);
								// The server's dateline string is stored when present, else the
								// normalised birthday in seconds.
								if(child.has("dateline")){
									uptdatetime = child.getString("dateline");
								}

								map.put("bid", bid + "");
								// An empty name is stored as "".
								nick=(TextUtils.isEmpty(nick)?"":nick);
								map.put("nick", nick);
								map.put("dateline", uptdatetime+ "");
								// updatetime and mtime both get the current time in seconds.
								map.put("updatetime", System.currentTimeMillis()/1000+ "");
								map.put("mtime", System.currentTimeMillis()/1000+ "");
								map.put("birthday", dateTime + "");
								map.put("sex", sex + "");
								map.put("icon",child.optString("babyIcon"));
								map.put("startTime", startTime + "");

								db.insert(map, true);
							}

							db.setTransactionSuccessful();
						} finally {
							if (db != null) {
								db.endTransaction();
								db.close();
							}
						}
					}
					isupdate = true;
				} else {

					// An empty list still runs delete(null) in a transaction and counts as a
					// successful update.
					synchronized (UserDB.muti_thread_lock) {
						UserDB db = new UserDB("babyinfo",
								UserDB.WRITABLE);
						try {
							db.beginTransaction();
							db.delete(null);
							db.setTransactionSuccessful();
						} finally {
							if (db != null) {
								db.endTransaction();
								db.close();
							}
						}
					}
					isupdate = true;

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isupdate;

	}

	/**
	 * Starts a new round of the user data sync (Sync2.start).
	 */
	public void reset() {
		Sync2.getInstance().start();
	}

	/**
	 * Calls Sync2.start, just as reset does; the other no-argument methods down to syncLocal do
	 * the same.
	 */
	public void clearLocal() {
		Sync2.getInstance().start();
	}

	public void cancel() {
		Sync2.getInstance().start();
	}

	public void prepare() {
		Sync2.getInstance().start();
	}

	public void enterSettings() {
		Sync2.getInstance().start();
	}

	public void syncLocal() {
		Sync2.getInstance().start();
	}

	/**
	 * Fetches the user's records, babies and knowledge (Sync2.requestSyncUserData); with true the
	 * local user info is sent first.
	 */
	public void setAutoSync(boolean upload) {
		Sync2.getInstance().requestSyncUserData(upload);
	}

	/**
	 * Makes the same requestSyncUserData(upload) forward as setAutoSync, as do the following
	 * boolean methods through startSync(boolean).
	 */
	public void setEnabled(boolean upload) {
		Sync2.getInstance().requestSyncUserData(upload);
	}

	public void exitSettings(boolean upload) {
		Sync2.getInstance().requestSyncUserData(upload);
	}

	public void pushUpdates(boolean upload) {
		Sync2.getInstance().requestSyncUserData(upload);
	}

	public void syncAccount(boolean upload) {
		Sync2.getInstance().requestSyncUserData(upload);
	}

	public void syncKnowledge(boolean upload) {
		Sync2.getInstance().requestSyncUserData(upload);
	}

	public void startSync(boolean upload) {
		Sync2.getInstance().requestSyncUserData(upload);
	}

	/**
	 * Fetches the user's records, babies and knowledge (Sync2.requestSyncUserData).
	 */
	public void download() {
		Sync2.getInstance().requestSyncUserData(false);
	}

	/**
	 * Same as download: requestSyncUserData(false), so local user info is not sent first.
	 */
	public void reloadData() {
		Sync2.getInstance().requestSyncUserData(false);
	}

	public void syncData() {
		Sync2.getInstance().requestSyncUserData(false);
	}

	public void syncAll() {
		Sync2.getInstance().requestSyncUserData(false);
	}

	public void startSync() {
		Sync2.getInstance().requestSyncUserData(false);
	}

	/**
	 * Syncs the calendar records (Sync2.doSyncCalendar).
	 */
	public void sync(boolean isRightNow, boolean withBabyInfo) {
		Sync2.getInstance().doSyncCalendar(isRightNow, withBabyInfo);
	}

	/**
	 * Like sync, each two-argument method down to refreshData passes both flags unchanged to
	 * Sync2.doSyncCalendar.
	 */
	public void syncData(boolean isRightNow, boolean withBabyInfo) {
		Sync2.getInstance().doSyncCalendar(isRightNow, withBabyInfo);
	}

	public void syncAllTables(boolean isRightNow, boolean withBabyInfo) {
		Sync2.getInstance().doSyncCalendar(isRightNow, withBabyInfo);
	}

	public void syncAll(boolean isRightNow, boolean withBabyInfo) {
		Sync2.getInstance().doSyncCalendar(isRightNow, withBabyInfo);
	}

	public void startSync(boolean isRightNow, boolean withBabyInfo) {
		Sync2.getInstance().doSyncCalendar(isRightNow, withBabyInfo);
	}

	public void syncBabyInfo(boolean isRightNow, boolean withBabyInfo) {
		Sync2.getInstance().doSyncCalendar(isRightNow, withBabyInfo);
	}

	public void syncBabyAndKnowledge(boolean isRightNow, boolean withBabyInfo) {
		Sync2.getInstance().doSyncCalendar(isRightNow, withBabyInfo);
	}

	public void refreshData(boolean isRightNow, boolean withBabyInfo) {
		Sync2.getInstance().doSyncCalendar(isRightNow, withBabyInfo);
	}

	/**
	 * Sends the newest changed user info (Sync2.requestUploadUserInfo).
	 */
	public void upload() {
		Sync2.getInstance().requestUploadUserInfo();
	}

	/**
	 * Makes the same requestUploadUserInfo forward as upload, as do syncProfile, stopSync and
	 * pullUpdates.
	 */
	public void syncRemote() {
		Sync2.getInstance().requestUploadUserInfo();
	}

	public void syncProfile() {
		Sync2.getInstance().requestUploadUserInfo();
	}

	public void stopSync() {
		Sync2.getInstance().requestUploadUserInfo();
	}

	public void pullUpdates() {
		Sync2.getInstance().requestUploadUserInfo();
	}

	/** Requests of the current round done. */
	public int getFinishedCount() {
		return Sync2.getInstance().getCompletedRequest();
	}

	/**
	 * Returns whatever Sync2.getErrorNum reports.
	 */
	public int getFailedCount() {
		return Sync2.getInstance().getErrorNum();
	}
}
