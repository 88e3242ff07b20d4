/*
 * Singleton entry point that starts sync work on TaskExecutor's background path: tip sync through
 * SyncTimeTask and TypeSyncHandler, per-type sync, knowledge sync through SyncScheduler and
 * CalendarSyncHandler, and a blocking baby-list download. syncBabyInfo fetches the baby list from
 * the API and replaces every row of the local babyinfo table in one transaction, keeping locally
 * known start times where the server sends none. syncBabyAndKnowledge orders the two on one
 * worker: baby list first, then knowledge sync.
 */
package com.obnolio.ubaby.logic.sync;

import android.text.TextUtils;
import android.util.Pair;

import com.obnolio.async.TaskExecutor;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.ubaby.database.UserInfoDatabase;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步管理器
 */
public class SyncManager2 {
	
	

	private SyncManager2() {
	}

	
	public static final SyncManager2 getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Holder idiom: the instance is created on the first getInstance call, and class
	 * initialisation ensures it is built once.
	 */
	private static class SingletonHolder {
		private static final SyncManager2 INSTANCE = new SyncManager2();
	}

	
	public void scheduleSync(final boolean _immediate_) {
		TaskExecutor.executeAsync(new Runnable() {
			@Override
			public void run() {
				// A fresh handler and task per call; scheduleSync computes the next run time and
				// registers the alarm.
				TypeSyncHandler checker = new TypeSyncHandler();
				SyncTimeTask task = new SyncTimeTask(checker);
				task.scheduleSync(_immediate_);
			}
		});
	}

	public void syncByType(final SyncAlarm.SyncType type){
		TaskExecutor.executeAsync(new Runnable() {
			@Override
			public void run() {
				TypeSyncHandler typeHandler = new TypeSyncHandler();
				typeHandler.syncByType(type);
			}
		});
	}


	/**
	 * 根据登录重新安排知识库同步
	 * @param _immediate_
     */
	public void scheduleKnowledgeSync(final boolean _immediate_){
		TaskExecutor.executeAsync(new Runnable() {
			@Override
			public void run() {
				CalendarSyncHandler checker2 = new CalendarSyncHandler();
				SyncScheduler scheduler = new SyncScheduler(checker2);
				scheduler.reschedule(_immediate_);
			}
		});
	}

	/**
	 * 直接运行知识库同步
     */
	public void syncKnowledgeNow(){
		// Handler and scheduler are built on the caller's thread; only triggerNow runs in the
		// background.
		final CalendarSyncHandler checker2 = new CalendarSyncHandler();
		final SyncScheduler scheduler2 = new SyncScheduler(checker2);
		TaskExecutor.executeAsync(new Runnable() {
			@Override
			public void run() {
				scheduler2.triggerNow();
			}
		});
	}

	/**
	 * 优先同步宝宝列表，然后再同步知识库
	 * @param _immediate_
     */
	public void syncBabyAndKnowledge(final boolean _immediate_){
		final CalendarSyncHandler checker2 = new CalendarSyncHandler();
		final SyncScheduler scheduler = new SyncScheduler(checker2);
		TaskExecutor.executeAsync(new Runnable() {
			@Override
			public void run() {
				// The baby sync's boolean result is ignored, so knowledge sync runs after it
				// whether it succeeded or not.
				if(_immediate_ == true){
					syncBabyInfo();
				}
				scheduler.triggerNow();
			}
		});
	}

	/**
	 * Runs the network request on the calling thread. Returns true only when the server answered
	 * errno 0 with a list, empty or not; any exception, including JSON errors, is printed and
	 * yields false.
	 */
	public boolean syncBabyInfo(){
		try {
			// 向服务器请求所有宝宝信息
			JSONObject babyListJSON = ApiClient.getInstance().requestSync("calapi@babyInfo", "getBabyInfo");
			if (babyListJSON != null && babyListJSON.getInt("errno") == 0 && babyListJSON.has("list")) {
				JSONArray babyList = babyListJSON.getJSONArray("list");
				if (babyList.length() > 0) {
					// 服务器未返回startTime时, 使用本地记录的开始时间
					ArrayList<Pair<Long, Long>> list = CalendarLogic20.getStartTimePairs();
					HashMap<Long, Long> tagMap = new HashMap<Long, Long>();
					if(list != null && list.size() > 0){
						int size = list.size();
						for(int i = 0; i < size; i++){
							// Maps each pair's second value to its first; it is looked up below by
							// birth date, and a later pair with the same second overwrites an
							// earlier one.
							tagMap.put(list.get(i).second, list.get(i).first);
						}
					}
					int count = babyList.length();
					// The lock keeps other holders of UserInfoDatabase.lock out between the delete
					// and the inserts; if any row throws, setTransactionSuccessful is skipped
					// before endTransaction.
					synchronized (UserInfoDatabase.lock) {
						UserInfoDatabase userInfoDatabase = null;
						try {
							userInfoDatabase = new UserInfoDatabase("babyinfo", UserInfoDatabase.WRITABLE);
							userInfoDatabase.beginTransaction();
							userInfoDatabase.delete(null);

							for (int j = 0; j < count; j++) {
								JSONObject babyInfo = babyList.getJSONObject(j);
								HashMap<String, String> mapInfo = new HashMap<String, String>();
								int bid = babyInfo.getInt("id");
								String babyNickName = babyInfo.getString("babyName");
								int babySex = babyInfo.getInt("babySex");
								// Server birthdays are in milliseconds and are divided to seconds
								// before toDate.
								long babyBirthday = (babyInfo.getLong("babyBirthday") / 1000);
								long babyBirthdayONLY = CalendarLogic20.toDate(babyBirthday);
								// Default start time is 280 days before the birth date.
								long startTime = CalendarLogic20.addDays(babyBirthdayONLY, -280L);
								// Precedence: a positive server startTime (milliseconds) first,
								// then the local start time matched by birth date, then the
								// 280-day default.
								long startTimeFromServer = babyInfo.optLong("startTime");
								if(startTimeFromServer > 0){
									startTime = CalendarLogic20.toDate(startTimeFromServer / 1000);
								} else {
									Long timestamp = tagMap.get(babyBirthdayONLY);
									if(timestamp != null && timestamp > 0){
										startTime = timestamp;
									}
								}
								String babyBirthdayStr = String.valueOf(babyBirthdayONLY);
								String dateline = "";
								// Without a dateline, the birth date in seconds is stored as a
								// string.
								if (babyInfo.has("dateline")) {
									dateline = babyInfo.getString("dateline");
								} else {
									dateline = babyBirthdayStr;
								}
								mapInfo.put("bid", String.valueOf(bid));// 宝宝id
								mapInfo.put("nick", TextUtils.isEmpty(babyNickName) ? "" : babyNickName);// 昵称
								mapInfo.put("dateline", String.valueOf(dateline));
								// updatetime and mtime both get the current time in seconds; the
								// two reads may differ by a second.
								mapInfo.put("updatetime", (System.currentTimeMillis() / 1000) + "");
								mapInfo.put("mtime", (System.currentTimeMillis() / 1000) + "");
								mapInfo.put("birthday", String.valueOf(babyBirthdayONLY));// 生日
								mapInfo.put("sex", String.valueOf(babySex));// 性别
								mapInfo.put("icon", babyInfo.optString("babyIcon"));
								mapInfo.put("startTime", String.valueOf(startTime));// 开始时间
								userInfoDatabase.insert(mapInfo, true);
							}
							userInfoDatabase.setTransactionSuccessful();// 提交
						} finally {
							if (userInfoDatabase != null) {
								userInfoDatabase.endTransaction();
								userInfoDatabase.close();
							}
						}
					}
				} else {
					// An empty server list clears the local table.
					synchronized (UserInfoDatabase.lock) {
						UserInfoDatabase userInfoDatabase = null;
						try {
							userInfoDatabase = new UserInfoDatabase("babyinfo", UserInfoDatabase.WRITABLE);
							userInfoDatabase.beginTransaction();// 开启事物
							userInfoDatabase.delete(null);
							userInfoDatabase.setTransactionSuccessful();// 提交
						} finally {
							if (userInfoDatabase != null) {
								userInfoDatabase.endTransaction();
								userInfoDatabase.close();
							}
						}
					}
				}
				return true;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
}
