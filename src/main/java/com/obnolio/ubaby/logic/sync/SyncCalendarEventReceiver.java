/*
 * Syncs baby calendar events and the baby list with the server through PeriodAPI.
 * doSyncBabyCalendar first uploads local events whose updatetime is 0. It then pages through
 * server events newer than eventLastSyncTime, and saveEvents writes each page to babynewevents and
 * advances that field. doSyncBabyInfo replaces the babyinfo table with the server's list. Database
 * access is serialised on UserDB.muti_thread_lock, but the paging fields are unsynchronised
 * instance state shared by doSyncBabyCalendar and saveEvents.
 */
package com.obnolio.ubaby.logic.sync;

import android.text.TextUtils;
import android.util.Pair;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.libcore.database.Row;
import com.obnolio.im.ctrl.db.Rows;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.database.UserDB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventUploadLogic;
import com.obnolio.ubaby.model.event.IEventApi;
import com.obnolio.ubaby.model.event.UserEvent;
import com.obnolio.ubaby.utils.database.UpdataUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历事件同步
 */
public class SyncCalendarEventReceiver implements ISyncReceiver {
    /**保存 分页请求中 每一页保存的条数 */
    private int eventPerpageSize  = 0;
    /** 保存事件的最后一次同步时间 */
    private long eventLastSyncTime = 0;
    /**
     * Holds the cursor value from before the current page. If a non-empty page leaves
     * eventLastSyncTime equal to it, paging has stalled.
     */
    private long eventChecklastSyncTime = 0;

    public SyncCalendarEventReceiver(){
    }

    @Override
    public boolean doSync(SyncUtils.SYNCTYPE syncType) {
        boolean result = false;
        // Null means a full sync. When the appver string parses above 14 (it counts as 13 if
        // unparsable), both the calendar and the baby list sync; because && short-circuits, the
        // list step is skipped if the calendar step fails. Otherwise only the calendar syncs.
        if(syncType == null){
         	//如果是null，表示要全部同步
        	 if (Misc.parseInt(Misc.getStrValue(R.string.appver),13) > 14) {
        		 if (doSyncBabyCalendar() && doSyncBabyInfo())
        		 result = true;
        		 else
        			 result = false;
			}else{
				result = doSyncBabyCalendar();
			}
	        return result;
         }
        //针对类型数据进行同步
        switch (syncType){
            case SYNC_BABY_EVENT:
                result = doSyncBabyCalendar();
                break;
            case SYNC_BABY_LIST:
            	result = doSyncBabyInfo();
            	break;
        }
        // SYNCTYPE values without a case return false.
        return result;
    }


    /**
     * 先上传未同步的事件，再分页拉取服务器上的事件并保存到本地
     */
    private boolean doSyncBabyCalendar() {
        boolean result = false;
        try{
            String isUpload = Settings.get("events_datas_for_upload2");
            if(!TextUtils.isEmpty(isUpload)) {
                UpdataUtil.getInstance().modifyEventsForUpload(0);
            }
            // <1> 找出需要上传的数据
            // <2> 上传
            JSONObject jsonInfo = null;
            ArrayList<UserEvent> pushData = getPushData();
            // Rows with updatetime 0 are all sent in one request, as a JSON array in the 'data'
            // field.
            if(pushData != null && pushData.size() != 0) {
                JSONArray array = makeJsonArray(pushData);
                ArrayList<BasicNameValuePair> addList = new ArrayList<>();
                addList.add(new BasicNameValuePair("data", array.toString()));
                jsonInfo = PeriodAPI.getInstance().api("calapi@babyCalendar", "update", addList);
            }
            if(null != jsonInfo && jsonInfo.getInt("errno") == 0 && pushData != null) {
                int count = 0;
                if(jsonInfo.has("count")) {
                    count = jsonInfo.getInt("count");
                }
                if(count == pushData.size()) {
                }
            }
            // <3> 拉取事件
            eventLastSyncTime = EventUploadLogic.getLastSyncTime(0);
            //开始第一次同步，如果没有数据，同步正常结束
            eventChecklastSyncTime = eventLastSyncTime;
            // Each request asks for events after eventLastSyncTime, and saveEvents moves the
            // cursor to the page's largest updatetime. For example, starting at 1000, a page with
            // updatetimes 1200 and 1500 moves it to 1500 and the loop repeats from 1500. An empty
            // page, a failed request or an error response sets eventPerpageSize to 0 and ends the
            // loop without an alert.
            do {
                //开始请求循环中首先赋值
                eventPerpageSize = 0;
                jsonInfo = null;
                ArrayList<BasicNameValuePair> list = new ArrayList<>();
                list.add(new BasicNameValuePair("updatetime", Misc.toString(eventLastSyncTime)));
                jsonInfo = PeriodAPI.getInstance().api("calapi@babyCalendar", "getBabyCal", list);
                if(jsonInfo != null && jsonInfo.getInt("errno") == 0 && jsonInfo.has("list")) {
                    // Taken before saveEvents so the loop condition can tell whether this page
                    // moved the cursor.
                    eventChecklastSyncTime = eventLastSyncTime;
                    JSONArray array = jsonInfo.getJSONArray("list");
                    eventPerpageSize = array.length();
                    if(eventPerpageSize > 0) {
                        //拉取成功
                        saveEvents(array, eventLastSyncTime);
                    }
                }
            }while(eventPerpageSize > 0 && eventChecklastSyncTime != eventLastSyncTime);
            // A non-empty page with no advance means no returned event was newer than the cursor,
            // or saving failed. Repeating would fetch the same page forever, so it alerts and
            // returns false; for example, cursor 1500 and a page whose only event has updatetime
            // 1500.
            if(  eventPerpageSize > 0 && eventChecklastSyncTime == eventLastSyncTime ){
                Base.alertStatic("日历数据同步错误!");
                return result;
            }
            // Success means a fresh query finds no rows still at updatetime 0. A pull that ended
            // on a failed request still returns true if nothing is pending.
            result = getPushData().size() <= 0;
        } catch (Exception e){
            e.printStackTrace();
            // Any API or JSON exception returns false.
            return result;
        }
        return result;
    }
    //START 获取宝宝列表数据
    private boolean doSyncBabyInfo() {
    	boolean result = false;
    	JSONObject jsonInfo = null;
    	try {
			// A null response, a non-zero errno or a missing 'list' leaves result false without
			// touching the table.
			jsonInfo = PeriodAPI.getInstance().api("calapi@babyInfo", "getBabyInfo",null);
			if (null != jsonInfo && jsonInfo.getInt("errno") == 0
					&& jsonInfo.has("list")) {
				JSONArray array = jsonInfo.getJSONArray("list");
				//如果没有宝宝信息列表，那么把本地表清空
				if (array.length()>0) {
					// Maps each pregnancy range's end (second) to its start (first), so a baby
					// whose birthday matches a range end can reuse that start.
					ArrayList<Pair<Long,Long>> pairList = CalendarLogic20.getAllPregnentRanges();
					HashMap<Long,Long> pairMap = new HashMap<Long, Long>();
					if(pairList!=null&&pairList.size()>0){
						int pregnantsize = pairList.size();
						for(int i=0;i<pregnantsize;i++){
							pairMap.put(pairList.get(i).second, pairList.get(i).first);
						}
					}
					
					int length = array.length();
					HashMap<String, String> row;
					// 保存到userDB的宝宝表中
					synchronized(UserDB.muti_thread_lock) {
						// The table is emptied and refilled inside one transaction.
						// setTransactionSuccessful runs only after every row inserts; an exception
						// skips it, and result stays false.
						UserDB db = new UserDB("babyinfo", UserDB.WRITABLE);
						try {
							db.beginTransaction();
							db.delete(null);
							for (int i = 0; i < length; i++) {
								JSONObject data = array.getJSONObject(i);
								row = new HashMap<>();
								int id = data.getInt("id");
								String name = data.getString("babyName");
								int sex = data.getInt("babySex");
								// babyBirthday arrives in milliseconds, so dividing by 1000 gives
								// seconds before getNewDateline normalises it.
								long endTime = CalendarLogic20.getNewDateline(data
										.getLong("babyBirthday") / 1000);
								// The start defaults to date_add(endTime, -280). A positive server
								// startTime (in ms, normalised like the birthday) overrides it;
								// otherwise a local pregnancy start whose range ends exactly on
								// endTime does.
								long startTime = CalendarLogic20.date_add(endTime, -280);
								long st = data.optLong("startTime");
								if(st>0){
									startTime = CalendarLogic20.getNewDateline(st/1000);
								}else{
									Long start = pairMap.get(endTime);
									if(null!=start&&start>0){
										startTime = start;
									}
								}
								// dateline falls back to the normalised birthday when the server
								// omits it.
								String dateline = String.valueOf(endTime);
								if (data.has("dateline")) {
									dateline = data.getString("dateline");
								}
								row.put("bid", String.valueOf(id));
								name = TextUtils.isEmpty(name) ? "" : name;
								row.put("nick", name);
								row.put("dateline", String.valueOf(dateline));
								// updatetime and mtime both hold the current time in seconds; for
								// example, 1234567 ms becomes 1234.
								row.put("updatetime",
										System.currentTimeMillis() / 1000 + "");
								row.put("mtime",
										System.currentTimeMillis() / 1000 + "");
								row.put("birthday", String.valueOf(endTime));
								row.put("sex", String.valueOf(sex));
								row.put("icon", data.optString("babyIcon"));
								row.put("startTime", String.valueOf(startTime));
								db.insert(row, true);
							}
							db.setTransactionSuccessful();
						} finally{
							if(db != null) {
								db.endTransaction();
								db.close();
							}
						}
						result = true;
					}
				}else{
					// An empty server list clears the local table and still counts as success.
					synchronized(UserDB.muti_thread_lock) {
						UserDB db = new UserDB("babyinfo", UserDB.WRITABLE);
						try {
							db.beginTransaction();
							db.delete(null);
							db.setTransactionSuccessful();
						} finally{
							if(db != null) {
								db.endTransaction();
								db.close();
							}
						}
					}
					result = true;
				}

			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

    /**
     * 获取没有上传的事件
     * @return 要上传到服务器的数据
     */
    private ArrayList<UserEvent> getPushData() {
    	// Reads under the shared DB lock. A query error is printed and yields an empty list, never
    	// null.
    	synchronized (UserDB.muti_thread_lock) {
    		ArrayList<UserEvent> al = new ArrayList<UserEvent>();
            UserDB db = null ;
            Rows rows = null;
            try {
            	db = new UserDB("babynewevents");
                // updatetime 0 marks events not yet uploaded.
                Where where = new Where("updatetime = 0", null);
                ArrayList<HashMap<String, String>> array = db.findAll(where);
                if (array != null && array.size() > 0) {
                    rows = new Rows(array);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                if(db != null){
                    db.close();
                }
            }
            if(rows != null) {
                for(Row row : rows) {
                    UserEvent event = new UserEvent();
                    event.fromDb(row);
                    al.add(event);
                }
            }
            return al;
        }
	}

    /**
     * The array keeps eventList's order, and each element is that event's toJson().
     */
    private JSONArray makeJsonArray(ArrayList<UserEvent> eventList) throws JSONException {
	    JSONArray jsonArr = new JSONArray();
        for(UserEvent event: eventList){
            jsonArr.put(event.toJson());
        }
        return jsonArr;
    }
    /**
     * 保存jsonArray中的数据到本地
     * @param jsonArray 服务器上拉到的事件数据
     * @param lastSync 老的同步
     * @throws JSONException
     */
    private void saveEvents(JSONArray jsonArray, long lastSync) throws JSONException {
    	synchronized (UserDB.muti_thread_lock) {
    		ArrayList<UserEvent> eventList = new  ArrayList<UserEvent>();
    		int length = jsonArray.length();
    		
    		// All JSON is parsed before the database opens, so a malformed element throws before
    		// any row is written.
    		for (int i = 0; i < length; i++) {
    			JSONObject jsonObject = jsonArray.getJSONObject(i);
    			UserEvent event = new UserEvent();
    			event.fromJson(jsonObject);
    			eventList.add(event);
    		}
    		UserDB db = null ;
    		long eventTypeId;
    		String data;
    		long updateTime;
    		// Starts from the current cursor, so the maximum only grows; for example, cursor 1000
    		// with updatetimes 900 and 1200 gives 1200.
    		long maxUpdateTime = eventLastSyncTime;
    		HashMap<String,String> row;
    		try {
    			db = new UserDB("babynewevents",UserDB.WRITABLE);
    			db.beginTransaction();
    			for(UserEvent event : eventList) {
    				eventTypeId = event.getEventTypeId();
    				data = event.getData();
    				updateTime = event.getUpdateTime();
    				row = new HashMap<>();
    				long dateline = event.getDateline();
    				// The stored dateline is normalised through getNewDateline, and relationid
    				// carries the baby id.
    				long newDateLine = CalendarLogic20.getNewDateline(dateline);
    				row.put("event", eventTypeId + "");
    				row.put("data", data);
    				row.put("dateline", newDateLine +"");
    				row.put("updatetime", updateTime + "");
    				row.put("mtime", event.getmTime()+"");
    				row.put("relationid", event.getBabyId()+"");
    				db.insert(row, true);
    				// eventLastSyncTime only ever grows here, once the page is committed.
    				// doSyncBabyCalendar uses it to page forward.
    				if(maxUpdateTime < updateTime) {
    					maxUpdateTime = updateTime;
    				}
    			}
    			db.setTransactionSuccessful();
    			// If any insert throws, the catch skips this line and the cursor stays put, which
    			// doSyncBabyCalendar treats as a stalled page.
    			eventLastSyncTime = maxUpdateTime;
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally{
    			if(db != null) {
    				db.endTransaction();
    				db.close();
    			}
    		}
        }
	}
}
