/*
 * Exposes the signed-in user's profile values, read mostly from PrefsHelper through static
 * accessors, so callers need no instance. It also supplies the lists of sync tags for first and
 * secondary sync, each built once and cached in a static field. It derives today's symptom
 * keywords by querying the "events" table under the shared database lock and mapping each stored
 * symptom to its keyword. Only getGroupId, getVipImpl and getUserNickWithIcon need an instance;
 * the last passes this user to a new VipImpl, which decorates the nickname.
 */
package com.obnolio.ubaby.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.obnolio.libcore.config.UserInfoConfig;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.model.event.Sym;
import com.obnolio.ubaby.model.vip.VipImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class User implements GroupIdHolder {

	
	/**
	 * Returns true only when the stored nickname is empty.
	 */
	public static boolean isAnonymouse(){
		String nick_name = PrefsHelper.getString("user_nick");
		if (nick_name.length() == 0){//无任何信息的匿名
			return true;
		}else{
			return false;
		}
	}
	
	public static int getUid(){
		return PrefsHelper.getInt("user_id");
	}
	 /**
     * 返回关于UserId
     */
    public static String getNewUid(){
        // Reads the same "user_id" key as getUid, but as a string.
        return PrefsHelper.getString("user_id");
    }

	public static String getUserNick(){
		return PrefsHelper.getString("user_nick");
	}
	
	/**
	 * 获取用户头像地址
	 */
	public static String getUserIcon(){
		return PrefsHelper.getString("other_account_head_icon");
	}
	
	/**
	 * Puts the plain nickname in a span and lets a new VipImpl from getVipImpl add its icon to it.
	 */
	public CharSequence getUserNickWithIcon(Context mContext){
		SpannableStringBuilder nameSpan = new SpannableStringBuilder();
		nameSpan.append(getUserNick());
		return this.getVipImpl().addIcon(nameSpan,mContext,0,0);
	}
	
	/**
	 * Filled on the first getMainSyncTags call; every later call returns this same mutable list,
	 * so a change made by one caller is seen by all.
	 */
	static ArrayList<String> mainSyncTags = null; 
	/**
	 * 首次同步所使用的tag
	 */
	public static ArrayList<String> getMainSyncTags(){
		if (null == mainSyncTags){
			mainSyncTags = new ArrayList<String>();
			mainSyncTags.add("info_age");
			mainSyncTags.add("info_period");
			mainSyncTags.add("info_last_period");
			mainSyncTags.add("info_cycle");
			mainSyncTags.add("info_menarche");
			mainSyncTags.add("info_recent_symptom_user");
		}
		return mainSyncTags;
	}
	
	/**
	 * Filled once by getExtraSyncTags and then shared the same way as mainSyncTags.
	 */
	static ArrayList<String> extraSyncTags = null; 
	/**
	 * 次要同步tag
	 */
	public static ArrayList<String> getExtraSyncTags(){
		if (null == extraSyncTags){
			extraSyncTags = new ArrayList<String>();
			extraSyncTags.add("keywords");
			extraSyncTags.add("user_update_version");
			extraSyncTags.add("info_yuchan");
			extraSyncTags.add(UserInfoConfig.KEY_DINAMIC_CYCLE);
			extraSyncTags.add("user_update_version");
			extraSyncTags.add("info_height");
			extraSyncTags.add("user_password_init");
			extraSyncTags.add("ubaby_info_mode");
		}
		return extraSyncTags;
	}
	/**
	 * Loads today's symptom event row, splits its data on "||", keeps entries that are known
	 * symptoms with a non-empty keyword, and returns the distinct keywords. Keywords are joined
	 * with commas and then split again, so a keyword holding commas yields several entries:
	 * "cramp" and "pain,fatigue" give {cramp, pain, fatigue}.
	 */
	public static Set<String> getKeywords(){
		Set<String> keywords = new HashSet<String>();
		
		// The bind list must follow the placeholder order: today's dateline first, then the
		// period-symptom event id, both as strings.
		Where params = new Where("dateline = ? and event = ?", new ArrayList());
		((ArrayList) params.second).add(""+CalendarLogic20.getTodayDateline());
		((ArrayList) params.second).add(""+PeriodData.PeriodType.PERIOD_SYM.getId());
		
		DatabaseHelper db = null;
		HashMap<String, String> item = null;
		// The query runs while holding DatabaseHelper.dbLock, and the finally block closes the
		// helper even if the query throws; an exception is only printed and leaves item null.
		synchronized (DatabaseHelper.dbLock) {
			try {
				db = new DatabaseHelper("events");
				if(db != null){
					item = db.query(params);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				 if(db != null){
					 db.close();
				 }
			}
		}
		// With no row for today, or a row without data, the result is an empty set.
		if (item != null && item.get("data") != null){
			String[] apos = item.get("data").split("\\|\\|");
			ArrayList<String> eventList = PeriodData.getSymptoms();
			LinkedHashMap<String, Sym> event_maps = PeriodData.getSymMap();
			Sym sym = null;
			StringBuilder sb = new StringBuilder();

			if (apos != null){
				for (String str : apos) {
					// Stored entries that are not in the known symptom list are skipped.
					if (eventList.contains(str)){
						sym = event_maps.get(str);
						if(null != sym){
							String keyword = sym.keyword;
							if (!TextUtils.isEmpty(keyword)){
								sb.append(keyword);
								sb.append(",");
							}
						}
						
					}
				}
			}
			if (sb.length() > 0){
				// Drops the trailing comma left by the loop before splitting.
				String keysStrings = sb.substring(0, sb.length()-1);
				String[] keysArray = keysStrings.split(",");
				if (keysArray!=null){
					for (String key : keysArray) {
						keywords.add(key);
					}
				}
			}
		}
		return keywords;
	}
	
	/**
	 * Clears the three stored baby keys; the other user keys are kept.
	 */
	public static void delBabyInfo(){
		PrefsHelper.remove("user_baby_birthday");
		PrefsHelper.remove("user_babyid");
		PrefsHelper.remove("user_babyname");
	}
	
	public static long getUserRegTime() {
		// Passes 0L to parseLongOr as the fallback value.
		return MiscUtils.parseLongOr(PrefsHelper.getString("key_info_reg_time"), 0L);
	}

    @Override
    public int getGroupId() {
        // Returns 0 when no group id is stored.
        return PrefsHelper.getInt("user_group_id", 0);
    }
	
	/**
	 * Each call wraps this user in a new VipImpl; nothing is cached.
	 */
	public VipImpl getVipImpl() {
		VipImpl vip = new VipImpl(this);
		return vip;
	}
}
