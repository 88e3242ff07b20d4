/*
 * Syncs baby calendar data with the server in two parts. syncBabyEvents uploads local event rows
 * whose updatetime is 0, then downloads server events page by page from the newest known update
 * time, saving each page into "babynewevents". syncBabyList replaces the whole "babyinfo" table
 * with the server's baby list. The three fields carry the download's progress between
 * syncBabyEvents and saveEvents within one run.
 */
package com.obnolio.ubaby.logic.sync;

import android.text.TextUtils;
import android.util.Pair;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.database.Row;
import com.obnolio.im.ctrl.db.Rows;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.database.UserInfoDatabase;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventStore;
import com.obnolio.ubaby.model.event.EventJsonable;
import com.obnolio.ubaby.model.event.UserEvent;
import com.obnolio.ubaby.utils.sync.EventUploadResetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarSyncHandler implements SyncHandler{
	/**
	 * Rows returned by the latest download request; the loop continues only while this is above 0.
	 */
	private int fetchedCount = 0;
	/**
	 * Highest updatetime saved so far; saveEvents raises it and the next request sends it.
	 */
	private long lastUpdateTime = 0;
	/**
	 * The updatetime sent with the latest successful request, compared with lastUpdateTime after
	 * saving to see whether the download moved forward.
	 */
	private long pendingUpdateTime = 0;
	
	@Override
	public boolean handle(SyncAlarm.SyncType type) {
		// With no type the events always sync, and the baby list follows only when the appver
		// resource parses above 14 (13 when it cannot be parsed); && skips the list when the
		// events fail.
		if(type == null){
			int appVersionCode = MiscUtils.parseIntOr(MiscUtils.getStringResource(R.string.appver), 13);
			if(appVersionCode > 14){
				return syncBabyEvents() && syncBabyList();
			}else{
				return syncBabyEvents();
			}
		}else{
			switch(type){
			case SYNC_BABY_EVENT:
				return syncBabyEvents();
			case SYNC_BABY_LIST:
				return syncBabyList();
			// Any other SyncType falls through to false.
			default:
				break;
			}
		}
		return false;
	}
	
	
    private boolean syncBabyEvents(){
    	try{
    		String uploadDatas = PrefsHelper.getString("events_datas_for_upload2");
    		// A non-empty stored "events_datas_for_upload2" string triggers EventUploadResetter
    		// before pending rows are read.
    		if(!TextUtils.isEmpty(uploadDatas)){
    			EventUploadResetter.getInstance().resetBabyEvents(0);
    		}
    		
    		ArrayList<UserEvent> pendingEvents = loadPendingEvents();
    		JSONObject postResult = null;
    		// The upload runs only when rows with updatetime 0 exist; its returned count is read
    		// but changes nothing.
    		if(pendingEvents != null && pendingEvents.size() != 0){
    			JSONArray uploadingEvents = toJsonArray(pendingEvents);
    			ArrayList<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
    	    	requestParams.add(new BasicNameValuePair("data",uploadingEvents.toString()));
    	    	postResult = ApiClient.getInstance().requestSync("calapi@babyCalendar", "update",requestParams);
    		}
    		if(postResult!=null && postResult.getInt("errno") == 0){
    			int successCount = postResult.has("count") ? postResult.getInt("count") : 0;
    			if(pendingEvents!=null && successCount == pendingEvents.size()){
    				//上传结果暂不处理
    			}
            }
    	
    	/*
    	 * 更新数据
    	 */
    	lastUpdateTime = EventStore.getLatestNewEventUpdateTime(0);
    	pendingUpdateTime = lastUpdateTime;
    	// Example: with newest local time 100, a page of 3 events whose highest updatetime is 150
    	// moves lastUpdateTime to 150 while pendingUpdateTime stays 100, so the loop asks again
    	// with 150; an empty page sets fetchedCount to 0 and ends it. A failed request also leaves
    	// fetchedCount 0 and ends it.
    	do{
    		fetchedCount = 0;
	    	ArrayList<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
	    	requestParams.add(new BasicNameValuePair("updatetime", MiscUtils.toStringSafe(lastUpdateTime)));
	    	JSONObject getResult = ApiClient.getInstance().requestSync("calapi@babyCalendar", "getBabyCal",requestParams);
	    	if(getResult != null && getResult.getInt("errno") == 0 && getResult.has("list")){
	    		pendingUpdateTime = lastUpdateTime; //没有错误记录下调用时的updatetime,方便错误抓取
	    		JSONArray eventList = getResult.getJSONArray("list");
	    		fetchedCount = eventList.length();//表示本次获取的数据量
	    		if(fetchedCount > 0){
	    			saveEvents(eventList,lastUpdateTime);
	    		}
	    	}
    	}while(fetchedCount > 0 && pendingUpdateTime != lastUpdateTime); //获取到数据且updatetime有推进时继续获取
    	// Rows came back but lastUpdateTime did not move, as when saving failed or no row's
    	// updatetime exceeded the one sent; repeating that request would never progress, so the
    	// run stops with a toast and fails.
    	if( fetchedCount > 0 && pendingUpdateTime == lastUpdateTime ){
    		Base.toastOnUiThread("日历数据同步错误!");
    		return false;
    	}    	
    	// Success requires that no rows with updatetime 0 remain after upload and download.
    	return loadPendingEvents().size() > 0 ? false : true;
    	}catch(Exception e){
    		e.printStackTrace();
    		return false;
    	}
    }
    
    private boolean syncBabyList(){
    	try{
    		// Sends no parameters; a null result, non-zero errno or missing list falls through to
    		// the final false.
    		JSONObject getResult = ApiClient.getInstance().requestSync("calapi@babyInfo", "getBabyInfo", (List<BasicNameValuePair>)null);
    		if(getResult != null && getResult.getInt("errno") == 0  && getResult.has("list")  ){
    			JSONArray cursor = getResult.getJSONArray("list");
    			if(cursor!=null&&cursor.length()>0){
    				// Local pregnancy pairs are indexed by their second value, matched below
    				// against each baby's birthday dateline to recover a start date.
    				ArrayList<Pair<Long, Long>> list = CalendarLogic20.getPregnancyStartDates();
    			 	Map<Long,Long> map = new HashMap<Long,Long>();
    			 	if(list != null&&list.size()>0){
    			 		for(int j=0;j<list.size();j++){
    			 			map.put(list.get(j).second, list.get(j).first);
    			 		}
    			 	}
    				int len = cursor.length();
    				synchronized(UserInfoDatabase.lock) {
    					UserInfoDatabase databaseHelper = null;
    					try {
    						databaseHelper = new UserInfoDatabase("babyinfo",UserInfoDatabase.WRITABLE);
    						// The delete and all saves are marked successful only after the loop
    						// ends, so an exception on any baby skips setTransactionSuccessful
    						// before endTransaction; a JSONException for a missing id, babyName,
    						// babySex or babyBirthday returns false through the outer catch.
    						databaseHelper.beginTransaction();
    						databaseHelper.delete(null);
    						for (int i = 0; i < len; i++) {
    							JSONObject temp = cursor.getJSONObject(i);
    							HashMap<String, String> values = new HashMap<String, String>();
    							int id = temp.getInt("id");
    							String name = temp.getString("babyName");
    							int sex = temp.getInt("babySex");
    							// babyBirthday arrives in milliseconds and becomes seconds before
    							// toDateline.
    							long dateline = temp.getLong("babyBirthday")/1000L;
    							dateline = CalendarLogic20.toDateline(dateline);
    							long conceptionDate = CalendarLogic20.addDays(dateline,-280);
    							// Start date comes from the server startTime in milliseconds when
    							// above 0, else from a local pregnancy matching the birthday with
    							// a positive first value, else the conception date; with neither
    							// source it is the dateline 280 days before the birthday.
    							long startTime = temp.optLong("startTime");
    							if(startTime>0){
    								startTime = CalendarLogic20.toDateline(startTime/ 1000L);
    							}else{
        							if(map.get(dateline)!=null&& map.get(dateline)>0){
        								startTime = map.get(dateline);  
        							}else{
        								startTime = conceptionDate;
        							}
    							}
    							
    							String dt = String.valueOf(dateline);
    							// A server "dateline" string replaces the birthday in the dateline
    							// column, while birthday always stores the birthday dateline.
    							if(temp.has("dateline")){
    								dt = temp.getString("dateline");
    							}
    							values.put("bid",String.valueOf(id));
    							values.put("nick",TextUtils.isEmpty(name) ? "" : name);
    							values.put("dateline",String.valueOf(dt));
    							// updatetime and mtime both get the current time in seconds.
    							values.put("updatetime",""+System.currentTimeMillis()/1000L);
    							values.put("mtime",""+System.currentTimeMillis()/1000L);
    							values.put("birthday",String.valueOf(dateline));
    							values.put("sex",String.valueOf(sex));
    							values.put("icon",temp.optString("babyIcon"));
    							values.put("startTime", String.valueOf(startTime));
    							databaseHelper.save(values, true);
    						}
    						databaseHelper.setTransactionSuccessful();
    					} finally{
    						if(databaseHelper != null){
    							databaseHelper.endTransaction();
    							databaseHelper.close();
    						}
    					}
    				}
    				return true;
    			}else{
    				// A successful response with an empty list still clears the local table and
    				// counts as success.
    				synchronized(UserInfoDatabase.lock) {
    					UserInfoDatabase databaseHelper = null;
    					try {
    						databaseHelper = new UserInfoDatabase("babyinfo",UserInfoDatabase.WRITABLE);
    						databaseHelper.beginTransaction();
    						databaseHelper.delete(null);
    						databaseHelper.setTransactionSuccessful();
    					}finally{
    						if(databaseHelper!=null){
    							databaseHelper.endTransaction();
    							databaseHelper.close();
    						}
    					}
    				}
    				return true;
    			}
    		}
    	}catch(Exception e){
    		// Exceptions here are not printed and show only as false.
    		return false;
    	}
    	return false;
    }
    
	/**
	 * Reads every "babynewevents" row with updatetime 0 under UserInfoDatabase.lock and builds a
	 * UserEvent from each via fromDb; a failed query is printed and yields an empty list, so the
	 * result is never null.
	 */
	private ArrayList<UserEvent> loadPendingEvents(){
		UserInfoDatabase eventDatabase = null;
		ArrayList<UserEvent> localEvents = new ArrayList<UserEvent>();
		synchronized (UserInfoDatabase.lock) {
			Rows eventList = null;
			try {
				eventDatabase = new UserInfoDatabase("babynewevents");
				ArrayList<HashMap<String, String>> rows = eventDatabase.query(new Where("updatetime = 0", null), null, 0, 0);
				if(rows != null && rows.size() > 0){
					eventList = new Rows(rows);
				}
			}catch (Exception e) {
				e.printStackTrace();
		    }finally{
				if(eventDatabase != null){
					eventDatabase.close();
				}
			}
			if (eventList != null) {
				for(Row item: eventList){
					UserEvent userEvent = new UserEvent();
		        	userEvent.fromDb(item);
		        	localEvents.add(userEvent);
				}
			}
		}
		return localEvents;
	}
    
	/**
	 * Serialises the events in list order through each item's toJson; a JSONException goes to the
	 * caller.
	 */
	private JSONArray toJsonArray(ArrayList<UserEvent> list) throws JSONException{
		JSONArray resultSet = new JSONArray();
		for(EventJsonable item : list){
			resultSet.put(item.toJson());
		}
		return resultSet;
	}
   
	/**
	 * All JSON is parsed into UserEvent objects before the database opens, so a malformed entry
	 * throws to syncBabyEvents without touching the table. The running maximum starts from the
	 * field lastUpdateTime, which is raised only after every row is saved; after a database
	 * failure it keeps its old value, so the caller's no-progress check ends the download with an
	 * error.
	 */
	private void saveEvents(JSONArray eventList,long lastupdateTime) throws JSONException{
		synchronized (UserInfoDatabase.lock) {
			List<UserEvent> list = new ArrayList<UserEvent>();
			for(int i = 0,j = eventList.length(); i < j; i++){
				JSONObject temp = eventList.getJSONObject(i);
				UserEvent userEvent = new UserEvent();
				userEvent.fromJson(temp);
	        	list.add(userEvent);
			}
			UserInfoDatabase eventDatabase = null;
			try {
				eventDatabase = new UserInfoDatabase("babynewevents", UserInfoDatabase.WRITABLE);   
				eventDatabase.beginTransaction();
		    	long updatetime_temp = lastUpdateTime;
		    	for(UserEvent userEvent : list) {
		    		long relationid = userEvent.getEventTypeId();
			    	String data = userEvent.getData();
			    	long updatetime = userEvent.getUpdateTime();
			    	HashMap<String,String>values = new HashMap<String, String>();
			    	// Server datelines go through toDateline before saving, and the baby id is
			    	// stored as relationid.
			    	long dateline = CalendarLogic20.toDateline( userEvent.getDateline());
			    	values.put("event",""+relationid);
			    	values.put("data",data);
			    	values.put("dateline",""+dateline);
			    	values.put("updatetime",""+updatetime);
			    	values.put("mtime", ""+userEvent.getmTime());
			    	values.put("relationid", ""+userEvent.getBabyId());
			    	eventDatabase.save(values, true);
			    	if(updatetime_temp < updatetime){
			    		updatetime_temp = updatetime;
			    	}
		    	}
		    	eventDatabase.setTransactionSuccessful();
		    	lastUpdateTime = updatetime_temp;
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(eventDatabase != null){
					eventDatabase.endTransaction();
					eventDatabase.close();
				}
			}
		}
	}	
}
