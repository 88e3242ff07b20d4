/*
 * Decides which mode the app should open in and keeps the stored mode and user details in step
 * with server data. hasModuleData reads the saved mode (beiyun, huaiyun, chanhou) and the
 * pregnancy start from getNowPregnantStart, and may switch the mode to huaiyun. For pregnant and
 * postpartum data it calls getExUserInfo at most once per five minutes, gated by the
 * sync_state_runtime setting that getExUserInfo's success callback writes. getExUserInfo and
 * getBabyInfo send asynchronous PeriodAPI requests and write the returned fields into Settings
 * from their callbacks.
 */
package com.obnolio.ubaby.logic;

import android.text.TextUtils;
import android.util.Pair;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.home.DataPoolLogic;
import com.obnolio.ubaby.logic.sync.Sync2;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.utils.event.PregnantUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JumpLogic {
	
	/**
	 * Written by the getExUserInfo callbacks and returned by getExUserInfo; since the request is
	 * asynchronous, the returned value is whatever an earlier callback stored, false before any
	 * has run.
	 */
	private static boolean result = false;
	
	/**
	 * 判断系统是否存在login
	 * @return boolean
	 */
	public static boolean isLogin(){
		return !User.isAnonymouse();
	}
	
	/**
	 * 输入模式的逻辑 判断是否是第一次启动
	 */
	public static boolean isNeedLogin() {
		return StringsUtils.isEmpty(Settings.get("ubaby_info_mode"));
	}
	
	
	/**
	 * 判断mode是不是为空
	 * @return
	 */
	public static boolean haveMode() {
		return !"".equals(Settings.get("ubaby_info_mode"));
	}
	
	//0为失败，还要再次刷新，1为备孕，数据正常，2为其他哪一个待孕数据正常,-1为备孕缺少经期或周期信息
	public static int hasModuleData() {
		int result = 0;
		
		String module = Settings.get("ubaby_info_mode");
		long start_pregnant_time = getNowPregnantStart();
		// A positive start means a pregnancy is in progress; this takes priority over the stored
		// mode, which is switched to huaiyun below when it differs.
		if (start_pregnant_time > 0) {
			result = 2;			
			if("huaiyun".equals(module)){
				return result;
			}else{
				long syncState = Settings.getLong("sync_state_runtime", 0);
				// For example, a last successful fetch 4 minutes ago gives 240000 ms, which is not
				// above 300000, so no request is sent.
				if (System.currentTimeMillis() - syncState > 5*60*1000) {
					//只有当上次拉取时间超过5分钟的时候才拉取数据
					getExUserInfo(start_pregnant_time+"", 2);
				}
				
				// Both the plain mode and its JSON form with time 0 are written, so later reads of
				// either see huaiyun with nothing pending.
				Settings.set("ubaby_info_mode", "huaiyun");
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("value", "huaiyun");
					jsonObject.put("time", "0");
					Settings.set("key_ubaby_info_mode", jsonObject.toString());
				} catch (JSONException e) {
				}				
			}						
		}else{
			if ("beiyun".equals(module)) {
				String value = Settings.get("key_ubaby_info_mode");
				try {
					// The JSON form carries a time; if it lies after today's dateline the switch
					// is not due yet and 0 is returned, while a time of 0 never blocks.
					if (!TextUtils.isEmpty(value) && value.contains("{")) {
						JSONObject jsonObject = new JSONObject(value);
						String timeString = jsonObject.getString("time");
						long time = Misc.parseLong(timeString,0); 
						if (time > CalendarLogic20.getTodayDateline()) {
							return result;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				result = 1;
				// With both period and cycle saved, prepared-days data is built and 1 returned; if
				// either is empty, -1 reports incomplete beiyun info.
				String period = Settings.get("info_period");
				String cycle = Settings.get("info_cycle");
				if(!TextUtils.isEmpty(period) && !TextUtils.isEmpty(cycle)){
					DataPoolLogic.getPreparedDaysInfo();						
					return result;					
				}else{
					return -1;
				}
			} else if ("huaiyun".equals(module)) {
				Sync2.getInstance().start();  //检测是否需要同步
				Sync2.getInstance().requestUploadUserInfo(); //检测是否有需要上传的事件
				// The first check gave 0 or less here; a fresh call returning 0, meaning the
				// pregnancy has ended, still counts as data present.
				if (getNowPregnantStart() >= 0) {
					result = 2;	
				}
				
			} else if("chanhou".equals(module)){
				// Postpartum needs a last pregnancy; its second value is sent as the query date
				// with module 3, which makes getExUserInfo read baby and delivery info.
				Pair<Long, Long> mData = DataPoolLogic.getLastPregnantData();
				if (mData != null) {
					//重新进来又同步数据
					long syncState = Settings.getLong("sync_state_runtime", 0);
					if (System.currentTimeMillis() - syncState > 5*60*1000) {
						//只有当上次拉取时间超过5分钟的时候才拉取数据
						SyncManager.getInstance().syncCalendarData(false);
						getExUserInfo(mData.second+"", 3);
					}
					
					DataPoolLogic.getBabyMotherData();
					String baby_id = Settings.get("user_babyid", "");
					// An empty baby id raises the need_create_baby flag; the result is still 2.
					if (TextUtils.isEmpty(baby_id)) {
						Settings.setBoolean("need_create_baby", true);
					}
					result = 2;	
				}
				
			}
		}
		return result;
	}
	
	
	/**
	 * 得到最近一个孕期的开始时间
	 * @return
	 */
	public static long getNowPregnantStart(){
		Pair<Long, Long> mData = DataPoolLogic.getNowPregnantData(true);
		// Returns -1 when there is no pregnancy data, 0 when PregnantUtil reports it ended,
		// otherwise the first value of the pair.
		return mData == null ? -1 : PregnantUtil.isPregnantEnd() ? 0 : mData.first;
	}
	
	/**
	 * 从后台获取数据
	 * @param dateline
	 */
	public static boolean getExUserInfo(String dateline, final int model){
		// Module 3 selects the baby and delivery branch in the callback; any other value selects
		// the pregnancy branch.
		ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("querydate", dateline));
		param.add(new BasicNameValuePair("module", model+""));
		
		// apiAsync returns before either callback runs, so these Settings writes happen later, not
		// by the time this method returns.
		PeriodAPI.getInstance().apiAsync("user@user", "queryUserInfo", param,
				new BasicNetWork.JsonCallBack() {
					
					@Override
					public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException,
							NoSuchMethodException, InstantiationException,
							IllegalAccessException, InvocationTargetException {
						if (jsonObject != null) {
							if (3 == model) {
								// getJSONObject throws JSONException when a key is missing, so
								// both objects must be present for this branch to store anything.
								JSONObject babyInfo = jsonObject.getJSONObject("baby_info");
								JSONObject deliver = jsonObject.getJSONObject("deliver_info");
								if (babyInfo != null && babyInfo.length() > 0 && deliver != null && deliver.length() > 0) {
									String baby_name = babyInfo.getString("baby_name");
									Settings.set("user_babyname", baby_name);
									
									String baby_term = babyInfo.getString("baby_term");
									String baby_weight = babyInfo.getString("baby_weight");
									String baby_height = babyInfo.getString("baby_height");
									Settings.set("user_babyterm", baby_term);
									Settings.set("user_baby_weight", baby_weight);
									Settings.set("user_baby_height", baby_height);
									
									String is_cesarean = deliver.getString("is_cesarean");
									String is_breast_milk = deliver.getString("is_breast_milk");
									String is_comp = deliver.getString("is_comp");
									String deliver_begin_date = deliver.getString("deliver_begin_date");
									Settings.set("user_cesarean", is_cesarean);
									Settings.set("user_breast_milk", is_breast_milk);
									Settings.set("user_comp", is_comp);
									Settings.set("user_deliever_date", deliver_begin_date);
									
								}else {
									result = false;
								}
								
								
							}else {
								JSONObject pregnancy_info = jsonObject.getJSONObject("pregnancy_info");
								if (pregnancy_info != null && pregnancy_info.length() > 0) {
									String fertilization_mode = pregnancy_info.getString("fertilization_mode");
									String is_abortion = pregnancy_info.getString("is_abortion");
									String weight = pregnancy_info.getString("weight");
									// Height is read as an int, unlike the other fields, which are
									// read as strings.
									int height = pregnancy_info.getInt("height");
									
									Settings.set("user_fertilization_mode", fertilization_mode);
									Settings.set("user_abortion", is_abortion);
									Settings.set("user_pre_weight", weight);
									Settings.set("user_pre_height", height);
								}else {
									result = false;
								}
								
							}
						}
						
						result =  true;
						// This timestamp feeds the five-minute gate in hasModuleData; onError
						// leaves it unchanged, so the next call tries again.
						Settings.set("sync_state_runtime", System.currentTimeMillis());
					}
					@Override
					public void onError(JSONObject err_json,ApiModel err_apiModel) {
						result =  true;
					}
				});
		return result;
	}
	
	
	
	/**
	 * 获取所有宝宝信息
	 */
	public static void getBabyInfo(){
		PeriodAPI.getInstance().apiAsync("calapi@babyInfo", "getBabyInfo",
				new BasicNetWork.JsonCallBack() {
					
					@Override
					public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException,
							NoSuchMethodException, InstantiationException,
							IllegalAccessException, InvocationTargetException {
						if (jsonObject != null) {
							if (jsonObject.has("list")) {
								JSONArray list=jsonObject.getJSONArray("list");
								if (list.length()>0){
									JSONObject obj = null;
									int size = list.length();
									// Only the last baby in the list is stored, e.g. three entries
									// store index 2; babyBirthday arrives in milliseconds and is
									// divided by 1000 before being turned into a dateline.
									obj = list.getJSONObject(size - 1);
									Settings.set("user_babyid", obj.getInt("id"));
									Settings.set("user_babysex", obj.getInt("babySex"));
									Settings.set("user_babyname", obj.getString("babyName"));
									//转时间戳
									Settings.set("user_baby_birthday", CalendarLogic20.getNewDateline(obj.getLong("babyBirthday")/1000));
								}
							}
						}
						
					}
					
					@Override
					public void onError(JSONObject err_json,
							ApiModel err_apiModel) {
					}
				});
	}
	
}
