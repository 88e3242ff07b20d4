/*
 * Sends a user count to the "user/usercount" API when the stored uid or the current day differs
 * from the last successful count, and checks no more than once an hour. It reads the last check
 * time and a "uid,yyyy-MM-dd" pair from Settings. It saves the new check time before the async
 * request starts. It writes the pair only in the success callback. UserChangeLogic resets both
 * keys, so the next check passes.
 */
package com.obnolio.controller.user;

import android.text.TextUtils;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;

import java.lang.reflect.InvocationTargetException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCountLogic {

	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	private static final long COUNT_TIME_LENGTH =  60 * 60 * 1000;
	
	/**
	 * 统计用户唯一性的
	 */
	public static void checkUserCount() {
	    
	    //统计功能已关闭
	    boolean enableUse = false;
		if(enableUse){
		    
		    //上次统计时间的毫秒数
	        long lastCountTime = 0;
	        //读取上次统计时间
	        String lastCountTimeString = Settings.get("key_info_last_count_time");
	        // A missing or non-digit value leaves lastCountTime at 0, so the hour check passes on
	        // the first run.
	        if(lastCountTimeString != null && isNumeric(lastCountTimeString)){
	            lastCountTime = Long.parseLong(lastCountTimeString);
	        }
	        long currentTime = System.currentTimeMillis();
	        //若当前时间距离上次统计超过1小时，则进行统计
	        if(currentTime - lastCountTime > COUNT_TIME_LENGTH ){

	            final String uid = UserExtend.getNewUid();
	            String currentDay =  Misc.dateFormat(currentTime, "yyyy-MM-dd");
	            String lastConutUidAndDay = Settings.get("key_info_last_count_success_uid");
	            String lastConutUidAndDayResult;
	            // A stored value that is empty or does not split into exactly two parts is
	            // replaced by "-,-", so array[0] and array[1] below always exist; e.g. "123"
	            // becomes "-,-", while "123,day" is kept.
	            if(TextUtils.isEmpty(lastConutUidAndDay)
	                    || !lastConutUidAndDay.contains(",") 
	                        || lastConutUidAndDay.split(",").length != 2){
	                lastConutUidAndDayResult = "-,-";
	            }else{
	                lastConutUidAndDayResult = lastConutUidAndDay;
	            }
	            
	            String[] array = lastConutUidAndDayResult.split(",");
	            String lastCountUid = array[0];
	            String lastSuccessCountDay = array[1];
	            
	            //uid有效并且是数字
	            if(!TextUtils.isEmpty(uid)
	                    && isNumeric(uid)){
	                //若当前uid和上次成功统计时的uid不同或者统计时的uid与相同但是日期不同则请求统计接口
	                if(!uid.equals(lastCountUid)
	                        || !currentDay.equals(lastSuccessCountDay)){
	                	// Final copy so the anonymous callback can capture the day.
	                	final String currentDayf = currentDay;
	                    // The time is saved before the request, so after a failed request the next
	                    // attempt waits another hour.
	                    Settings.set("key_info_last_count_time", currentTime);
	                    PeriodAPI.getInstance().apiAsync("user", "usercount", new BasicNetWork.JsonCallBack() {
	                        @Override
	                        public void onSuccess(JSONObject json) throws JSONException,
	                                SecurityException, IllegalArgumentException,
	                                NoSuchMethodException, InstantiationException,
	                                IllegalAccessException, InvocationTargetException {
	                            //在此处记录成功时的uid,并保存为"uid,yyyy-MM-dd"格式
	                            Settings.set("key_info_last_count_success_uid", uid + "," + currentDayf);
	                        }

	                        // On error the stored pair is left unchanged, so a later check after
	                        // the hour tries again.
	                        @Override
	                        public void onError(JSONObject json, ApiModel err) {
	                            
	                        }
	                    });
	                }
	            }
		    }
		}
	}
	
	 /**
	  * True only when the whole string is one or more ASCII digits; empty, signed or decimal
	  * strings give false. The pattern is compiled on every call.
	  */
	 public static boolean isNumeric(String str){
	        Pattern pattern = Pattern.compile("[0-9]+");
	        return pattern.matcher(str).matches();
	    }
	
	
}
