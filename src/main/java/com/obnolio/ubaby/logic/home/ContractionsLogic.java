/*
 * Stores and reads uterine contraction records in the "events" table, where one row per dateline
 * holds, in its data column, a JSON object keyed by contraction start time in seconds, each value
 * carrying end_time and duration_time. saveData builds the merged JSON for a new or changed
 * contraction and hands it back to the caller, while deleteData blanks one entry and writes the
 * row through EventRecordLogic. The two list methods read rows through findDataByDateline, walk
 * each day's keys in order, derive duration and interval text, and return the newest contraction
 * first. calculateContractionsDataToFeedBack grades the two newest contractions returned by
 * getLastCountContractionsData. Every database access opens a DB under DB.muti_thread_lock and
 * closes it in a finally block.
 */
package com.obnolio.ubaby.logic.home;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventLogic;
import com.obnolio.ubaby.logic.event.EventRecordLogic;
import com.obnolio.ubaby.model.records.ContractionsModel;
import com.obnolio.ubaby.utils.extend.ExCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractionsLogic {

	/**
	 * 保存宫缩数据
	 * @param endtime 宫缩结束时间
	 * @param key startTime
	 * @param distime 宫缩持续时间
	 * @return 合并后的数据 JSON，失败时为 null
	 */
	public static String saveData(long endtime,long key,long distime,String dateline){
		
		// Looks up the single row for this dateline and the contraction event id; nothing is
		// written here, the merged JSON is only returned.
		long eventId = EventLogic.TYPE.UTERINE_CONTRACTION.getId();
		Where where = new Where("dateline = ? "+" and event in (?)", new ArrayList<String>());
		where.second.add(dateline);
		where.second.add(String.valueOf(eventId));
        HashMap<String, String> fdatemap = null;
        // Opening, querying and closing happen under the shared DB lock. A failed query is
        // printed and the method returns null.
        synchronized (DB.muti_thread_lock) {
	        DB db = null;
	        try {
	             db = new DB("events");
	             fdatemap = db.findOne(where);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	            return null;
	        } finally {
	            if (db != null) {
	                db.close();
	            }
	        }
        }
		try {
			// No row yet, so the result holds just this contraction; for example, key 1000,
			// endtime 1060 and distime 60 give {"1000":{"end_time":1060,"duration_time":60}}.
			if(fdatemap==null||fdatemap.size()==0){
				JSONObject dicitem = new JSONObject();
				JSONObject jino = new JSONObject();
				dicitem.put("end_time", endtime);
				dicitem.put("duration_time", distime);
				jino.put(String.valueOf(key), dicitem);
				return jino.toString();
			}
			String data = fdatemap.get("data");
			// A row whose data is empty falls through to the final null, as does any JSON parse
			// error swallowed below.
			if(!TextUtils.isEmpty(data)){
				JSONObject dicno = new JSONObject(data);
				String keys = String.valueOf(key);
				// A contraction with the same start time is updated in place, so saving twice for
				// one start never creates a duplicate entry.
				if(dicno!=null&&dicno.has(keys)){
					JSONObject dic = dicno.getJSONObject(keys);
					dic.put("end_time", endtime);
					dic.put("duration_time", distime);
					return dicno.toString();
				}
				if(dicno!=null){
					JSONObject dic = new JSONObject();
					dic.put("end_time", endtime);
					dic.put("duration_time", distime);
					dicno.put(keys, dic);
					return dicno.toString();
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	
	/**
	 * 删除宫缩数据
	 * @param key startTime
	 * @param dateline
	 */
	public static void deleteData(String key,String dateline){
		
		// The row is read outside the JSON try block; on a query failure fdatemap stays null and
		// the method returns without saving.
		long event = EventLogic.TYPE.UTERINE_CONTRACTION.getId();
		Where where = new Where("dateline = ? "+" and event in (?)", new ArrayList<String>());
		where.second.add(dateline);
		where.second.add(event+"");
        HashMap<String, String> fdatemap = null;
        synchronized (DB.muti_thread_lock) {
	        DB db = null;
	        try {
	             db = new DB("events");
	             fdatemap = db.findOne(where);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        } finally {
	            if (db != null) {
	                db.close();
	            }
	        }
        }
		if(fdatemap==null||fdatemap.size()==0){
			return;
		}
		String data = fdatemap.get("data");
		if(!TextUtils.isEmpty(data)){
			try {
				JSONObject dicno = new JSONObject(data);
				// A key that is not present leaves the row unchanged and nothing is saved.
				if(dicno!=null&&dicno.has(key)){
					// The entry is replaced by an empty object rather than removed; both list
					// readers skip values equal to "{}" or with no fields, so it no longer
					// appears.
					JSONObject dic = new JSONObject();
					dicno.put(key, dic);
					
					Map<Long, String> hashMap_save = Collections.synchronizedMap(new HashMap<Long, String>());
					hashMap_save.put(event, dicno.toString());
					// The whole row JSON is saved under the event id, dated by the dateline
					// converted with getOldDateline; an unparsable dateline becomes 0 before
					// conversion.
					EventRecordLogic.saveHashMap(hashMap_save, new ExCalendar(CalendarLogic20.getOldDateline(Misc.parseLong(dateline,0))));
				}
			} catch (Exception e) {
			}
		}		
	}
	
	
	/**
	 * 孕期内宫缩数据
	 * @param dateline
	 * @param isAll
	 * @return
	 */
	public static List<ViewStateProvider> getNowPregnantContractionsData(String dateline,boolean isAll){
		List<ViewStateProvider> mList = new ArrayList<ViewStateProvider>();
		// Rows arrive ordered by dateline descending, and a null result (no pregnancy found or a
		// failed query) yields an empty list.
		ArrayList<HashMap<String,String>> list = findDataByDateline(dateline,isAll);
		if(list!=null){
			int size = list.size();
			// Holds the end time of the previous contraction, carried across rows, so the first
			// contraction of a later day gets its interval from the last one of the day before.
			long item_last_dateline = 0;
			TreeMap<String, ContractionsModel> tempDataTreeMap = new TreeMap<String, ContractionsModel>();
			long todayLine = CalendarLogic20.getTodayDateline();

			
			List<ViewStateProvider> tempList = new ArrayList<ViewStateProvider>();
			TreeMap<String, String> tempKyTreeMap = new TreeMap<String, String>();
			for(int i=0;i<size;i++){
				// Reads rows from the end, so days are processed oldest first, matching the
				// running interval above.
				HashMap<String, String> item = list.get(size-i-1);
				long itemdateline = Misc.parseLong(item.get("dateline"), 0);
				String itemdata = item.get("data");
				if(TextUtils.isEmpty(itemdata)||TextUtils.equals("{}", itemdata))
					continue;
				tempDataTreeMap.clear();
				tempKyTreeMap.clear();
				try {
					JSONObject dataJson = new JSONObject(itemdata);
					Iterator<String> keys = dataJson.keys();
					while(keys.hasNext()){
						String sortKey = keys.next();
						// TreeMap string order matches numeric start-time order as long as all
						// keys have the same number of digits.
						tempKyTreeMap.put(sortKey, sortKey);// 升序
					}
					
					Set<String> sortKeys = tempKyTreeMap.keySet();
					Iterator<String> startTimeKeyIter = sortKeys.iterator();
					
					while(startTimeKeyIter.hasNext()){
						
						String key = startTimeKeyIter.next();
						String detail = dataJson.getString(key);
						if(TextUtils.isEmpty(detail)||TextUtils.equals("{}", detail))
							continue;
						JSONObject valueJson = new JSONObject(detail);
						if(valueJson.length()<=0) continue;
						
						ContractionsModel itemNodel = new ContractionsModel();
						
						long startTime = Misc.parseLong(key, 0);
						long endTime = Misc.parseLong(valueJson.getString("end_time"), 0);
						
						itemNodel.dateline = itemdateline;
						itemNodel.timeKey = startTime;
						itemNodel.startTime = startTime;
						itemNodel.endTime = endTime;
						
						// Durations are in seconds; 75 seconds gives minute 1 and seconds 15, each
						// padded with a leading zero when below 10; exactly 3600 gives "1小时" and
						// anything longer ">1小时".
						long temp_duration = endTime-startTime;
						if(temp_duration>3600){
							itemNodel.endureStr = ">1小时";
						}else if(temp_duration==3600){
							itemNodel.endureStr = "1小时";
						}else {
							int minute = (int)(temp_duration/60);
							int seconds = (int)(temp_duration%60);
							itemNodel.endureStr = Misc.toString(minute<10?"0"+minute:minute)+":"+Misc.toString(seconds<10?"0"+seconds:seconds)+"\"";
						}

						if(item_last_dateline == 0){
							itemNodel.durationStr = "--:--";
						}else{
							// The interval runs from the previous contraction's end to this one's
							// start; the very first contraction processed shows "--:--".
							long dur_duratione = Math.abs(startTime-item_last_dateline);
							if(dur_duratione>3600){
								itemNodel.durationStr = ">1小时";
							}else if(dur_duratione==3600){
								itemNodel.durationStr = "1小时";
							}else {
								int minute = (int)(dur_duratione/60);
								int seconds = (int)(dur_duratione%60);
								itemNodel.durationStr = Misc.toString(minute<10?"0"+minute:minute)+":"+Misc.toString(seconds<10?"0"+seconds:seconds)+"\"";
							}
						}
						
						if(todayLine==itemdateline){
							itemNodel.dateStr = "今天";
						}else {
							// Start times are seconds and are multiplied by 1000 because the
							// formatter takes milliseconds.
							itemNodel.dateStr = Misc.dateFormat(startTime*1000, "MM月dd日");
						}
						
						itemNodel.timeStr = Misc.dateFormat(startTime*1000, "HH:mm:ss");
						
						tempDataTreeMap.put(key, itemNodel);
						item_last_dateline = endTime;
					}
					
					Iterator<String> descendingKeySet=tempDataTreeMap.descendingKeySet().iterator();//降序
					tempList.clear();
					while(descendingKeySet.hasNext()){
						String tempkey = descendingKeySet.next();
						tempList.add(tempDataTreeMap.get(tempkey));
					}
					
					// Each day's entries are reversed to newest first and prepended, so later days
					// end up ahead of earlier ones and the whole list runs newest to oldest.
					mList.addAll(0, tempList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return mList;

	}
	
	/**
	 * 获得最近指定条数的宫缩数据
	 * @param count
	 * @return
	 */
	public static List<ViewStateProvider> getLastCountContractionsData(int count){
		List<ViewStateProvider> mList = new ArrayList<ViewStateProvider>();
		// The dateline argument is ignored when isAll is true, so this reads every contraction row
		// of the current or last pregnancy.
		ArrayList<HashMap<String,String>> list = findDataByDateline("", true);
		if(list!=null){
			int size = list.size();
			int realIndex = 0;
			int tempCount = 0;
			long item_last_dateline = 0;
			TreeMap<String, ContractionsModel> tempDataTreeMap = new TreeMap<String, ContractionsModel>();
			long todayLine = CalendarLogic20.getTodayDateline();
			
			List<ViewStateProvider> tempList = new ArrayList<ViewStateProvider>();
			TreeMap<String, String> tempKyTreeMap = new TreeMap<String, String>();
			
			// 计算真正的起始位置
			for(int i=0;i<size;i++){
				HashMap<String, String> item = list.get(i);
				String itemdata = item.get("data");
				realIndex++;
				// The parsed value is not used.
				Misc.parseLong(item.get("dateline"), 0);
				if(TextUtils.isEmpty(itemdata)||TextUtils.equals("{}", itemdata))
					continue;
				try {
					JSONObject dataJson = new JSONObject(itemdata);
					Iterator<String> keys = dataJson.keys();
					while(keys.hasNext()){
						String sortKey = keys.next();
						tempKyTreeMap.put(sortKey, sortKey);// 升序
					}
					
					Set<String> sortKeys = tempKyTreeMap.keySet();
					Iterator<String> startTimeKeyIter = sortKeys.iterator();
					
					while(startTimeKeyIter.hasNext()){
						
						String key = startTimeKeyIter.next();
						String detail = dataJson.getString(key);
						if(TextUtils.isEmpty(detail)||TextUtils.equals("{}", detail))
							continue;
						tempCount++;
						// Reading past count lets the oldest entry kept after trimming take its
						// interval from an earlier contraction, when one exists, instead of
						// showing "--:--".
						if(tempCount>count+1)
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(tempCount>count+1)
					break;
			}
			
			// 计算出所有数据
			for(int i=0;i<realIndex;i++){
				HashMap<String, String> item = list.get(realIndex-i-1);
				long itemdateline = Misc.parseLong(item.get("dateline"), 0);
				String itemdata = item.get("data");
				if(TextUtils.isEmpty(itemdata)||TextUtils.equals("{}", itemdata))
					continue;
				tempDataTreeMap.clear();
				tempKyTreeMap.clear();
				try {
					JSONObject dataJson = new JSONObject(itemdata);
					Iterator<String> keys = dataJson.keys();
					while(keys.hasNext()){
						String sortKey = keys.next();
						tempKyTreeMap.put(sortKey, sortKey);// 升序
					}
					
					Set<String> sortKeys = tempKyTreeMap.keySet();
					Iterator<String> startTimeKeyIter = sortKeys.iterator();
					
					while(startTimeKeyIter.hasNext()){
						
						String key = startTimeKeyIter.next();
						String detail = dataJson.getString(key);
						if(TextUtils.isEmpty(detail)||TextUtils.equals("{}", detail))
							continue;
						JSONObject valueJson = new JSONObject(detail);
						if(valueJson.length()<=0) continue;
						
						ContractionsModel itemNodel = new ContractionsModel();
						
						long startTime = Misc.parseLong(key, 0);
						long endTime = Misc.parseLong(valueJson.getString("end_time"), 0);
						itemNodel.dateline = itemdateline;
						itemNodel.timeKey = startTime;
						itemNodel.startTime = startTime;
						itemNodel.endTime = endTime;
						
						long temp_duration = endTime-startTime;
						// totalTime and duration keep the raw seconds that
						// calculateContractionsDataToFeedBack grades; unlike the other list
						// method, exactly 3600 is also shown as ">1小时".
						itemNodel.totalTime = temp_duration;
						if(temp_duration>3600){
							itemNodel.endureStr = ">1小时";
						}else if(temp_duration==3600){
							itemNodel.endureStr = ">1小时";
						}else {
							int minute = (int)(temp_duration/60);
							int seconds = (int)(temp_duration%60);
							itemNodel.endureStr = Misc.toString(minute<10?"0"+minute:minute)+":"+Misc.toString(seconds<10?"0"+seconds:seconds)+"\"";
						}

						if(item_last_dateline == 0){
							itemNodel.durationStr = "--:--";
							itemNodel.duration = 0;
						}else{
							long dur_duratione = Math.abs(startTime-item_last_dateline);
							if(dur_duratione>3600){
								itemNodel.durationStr = ">1小时";
							}else if(dur_duratione==3600){
								itemNodel.durationStr = ">1小时";
							}else {
								int minute = (int)(dur_duratione/60);
								int seconds = (int)(dur_duratione%60);
								itemNodel.durationStr = Misc.toString(minute<10?"0"+minute:minute)+":"+Misc.toString(seconds<10?"0"+seconds:seconds)+"\"";
							}
							itemNodel.duration = dur_duratione;
						}
						
						if(todayLine==itemdateline){
							itemNodel.dateStr = "今天";
						}else {
							itemNodel.dateStr = Misc.dateFormat(startTime*1000, "MM月dd日");
						}
						
						itemNodel.timeStr = Misc.dateFormat(startTime*1000, "HH:mm:ss");
						
						tempDataTreeMap.put(key, itemNodel);
						item_last_dateline = endTime;
					}
					
					Iterator<String> descendingKeySet=tempDataTreeMap.descendingKeySet().iterator();//降序
					tempList.clear();
					while(descendingKeySet.hasNext()){
						String tempkey = descendingKeySet.next();
						tempList.add(tempDataTreeMap.get(tempkey));
					}
					
					mList.addAll(0, tempList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(mList!=null&&mList.size()>count){
			// Keeps the newest count entries as a subList view of the built list.
			mList = mList.subList(0, count);
		}
		
		return mList;
	}
	
	
	
	/**
	 * 获得数据
	 * @param dateline
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<HashMap<String,String>> findDataByDateline(String dateline,boolean isAll){
		
		Where where;
		if(isAll){
			// Falls back to the last pregnancy when none is current; with neither, null is
			// returned and callers produce an empty list.
			Pair<Long, Long> now_pregnancy = DataPoolLogic.getNowPregnantData(true);
			if(now_pregnancy == null){
				now_pregnancy = DataPoolLogic.getLastPregnantData();
			}
			if(now_pregnancy == null) return null;

			// The bound is the day before the pregnancy start, and the strict ">" below therefore
			// still includes the start day itself.
			String pregnancyStr = "" +CalendarLogic20.date_add(now_pregnancy.first, -1);
			
			long eventId = EventLogic.TYPE.UTERINE_CONTRACTION.getId();
			where = new Where(" data!='' AND trim(data)!='{}' AND dateline > ? " +" and event in (?)", new ArrayList<String>());
			where.second.add(pregnancyStr);
			where.second.add(String.valueOf(eventId));
		}else {
			long eventId = EventLogic.TYPE.UTERINE_CONTRACTION.getId();
			where = new Where(" data!='' AND trim(data)!='{}' AND dateline = ? " +" and event in (?)", new ArrayList<String>());
			where.second.add(dateline);
			where.second.add(eventId+"");
		}

        ArrayList<HashMap<String, String>> list = null;
        synchronized (DB.muti_thread_lock) {
	        DB db = null;
	        try {
	             db = new DB("events");
	             // At most 1000 rows come back, newest dateline first; a query failure leaves list
	             // null.
	             list = db.findAll(where, "dateline desc", 1000);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        } finally {
	            if (db != null) {
	                db.close();
	            }
	        }
        }
		return list;
	}
	
	
	
	/**
	 * 计算宫缩数据评分
	 * @return 0 不做评定，否则为 阶段*1000 + 评分
	 * 阶段：孕周大于36周为2，否则为1
	 */
	public static int calculateContractionsDataToFeedBack(){
		// Holds the duration grade of the newest contraction, the tens digit of the score.
		int pregnancyState = 0; //总时间评定
		
		// Holds the interval grade of the newest contraction, the hundreds digit of the score.
		int levelDegree = 0; //间隔评定
		
		// Ones digit of the score: 1 when the newest and previous contractions grade differently,
		// 2 when they match.
		int duration = 0;  //次数
		
		int mapResult = 0;	
		
		// 取得孕期起始时间
		Pair<Long,Long> nowPregnantData = DataPoolLogic.getNowPregnantData(true);
		// Only a current pregnancy counts here, and fewer than two contractions also give 0.
		if(nowPregnantData==null) return mapResult;
		
		List<ViewStateProvider> mList = ContractionsLogic.getLastCountContractionsData(2);

		if(mList==null||mList.size()==0||mList.size()==1)
			return mapResult;
		
		// 阶段
		int numberPeriod = 1;
		
		// 最近一次
		int resultToday = 0;
		
		// 上一次
		int resultYesterday = 0;

		// 取得和当前时间的差值，判断是否为孕晚期
		int intervalOfWeeks = (int)(CalendarLogic20.date_diff(nowPregnantData.first,CalendarLogic20.getTodayDateline())/7);
		
		if(intervalOfWeeks>36) {// 孕晚期
			numberPeriod = 2;
		}else {
			numberPeriod = 1;
		}
		
		if(2 == numberPeriod) {// 孕晚期
			
			// Index 0 is the newest contraction and index 1 the one before it, because the list is
			// ordered newest first.
			ContractionsModel firstItemNodel = (ContractionsModel)mList.get(0);
			ContractionsModel secondItemNodel = (ContractionsModel)mList.get(1);
			
			long duration_today = firstItemNodel.duration;  // 最近一次宫缩间隔
			long duration_yesterday = secondItemNodel.duration; // 上一次宫缩间隔
			
			// 最近一次
			if(duration_today>0){
				if(duration_today>300&&duration_today!=300){
					resultToday = 3;
				}else if(duration_today>=180&&duration_today!=180){
					resultToday = 2;
				}else {
					resultToday = 1;
				}
			}
			
			// 上一次
			if(duration_yesterday>0){
				if(duration_yesterday>300&&duration_yesterday!=300){
					resultYesterday = 3;
				}else if(duration_yesterday>=180&&duration_yesterday!=180){
					resultYesterday = 2;
				}else {
					resultYesterday = 1;
				}
			}
			
			
			// 宫缩持续时间
			long total_time_today = firstItemNodel.totalTime;
			long total_time_yesterday = secondItemNodel.totalTime;

			int res_total_today = 0;
			int res_total_yesterday = 0;
			
			// 最近一次
			if(resultToday==1){
				if(total_time_today>60){
					res_total_today = 3;
				}else if(total_time_today<50){
					res_total_today = 0;
				}else {
					res_total_today = 2;
				}
				
			}else if(resultToday==2){
				
				if(total_time_today>55){
					res_total_today = 3;
				}else if(total_time_today<56&&total_time_today>39){
					res_total_today = 2;
				}else if(total_time_today>29){
					res_total_today = 1;
				}
				
			}else if(resultToday==3){
				res_total_today = 9;
			}
			
			// 上一次
			if(resultYesterday==1){
				if(total_time_yesterday>60){
					res_total_yesterday = 3;
				}else if(total_time_yesterday<50){
					res_total_yesterday = 0;
				}else {
					res_total_yesterday = 2;
				}
				
			}else if(resultYesterday==2){
				
				if(total_time_yesterday>55){
					res_total_yesterday = 3;
				}else if(total_time_yesterday<56&&total_time_yesterday>39){
					res_total_yesterday = 2;
				}else if(total_time_yesterday>29){
					res_total_yesterday = 1;
				}
				
			}else if(resultYesterday==3){
				res_total_yesterday = 9;
			}
			
			
			Log.e("tag_uc_f", "firstDataDurationResult = "+resultToday+" firstDataDuration ="+duration_today
					+"  secondDataDurationResult = "+resultYesterday+"  secondDataDuration = "+duration_yesterday);
			
			Log.e("tag_uc_f", "firstDataTotalTimeResult = "+res_total_today+" firstDataTotalTime ="+total_time_today
					+" secondDataTotalTimeResult = "+res_total_yesterday+"  secondDataTotalTime = "+total_time_yesterday);
			
			// A newest duration grade of 0 means no rating: cab stays 0 and the method returns 0.
			if(resultToday != resultYesterday){// 间隔评定不等
				if(res_total_today==0){
					numberPeriod = 0;	//不做评定
				}else {
					levelDegree = resultToday;
					duration = 1;
					pregnancyState = res_total_today;
				}
			}else {
				if(res_total_today==0){
					numberPeriod = 0;	//不做评定
				}else {
					levelDegree = resultToday;
					if(res_total_today!=res_total_yesterday){ // 总时间不等
						duration = 1;
						pregnancyState = res_total_today;
					}else { // 总时间相等
						duration = 2;
						pregnancyState = res_total_today;
					}
				}
			}
			
			// For example, an interval of 200 seconds and a duration of 45 seconds grade 2 and 2;
			// if the previous contraction grades the same, duration is 2, cab is 222 and the
			// result is 2222.
			int cab = levelDegree*100+pregnancyState*10+duration;
			if(cab>0){
				
				// 合并特殊数据
				if(131==cab||132==cab){
					cab=130;
				}
				if(201==cab||202==cab){
					cab=0;
				}
				// Interval grade 3 always has duration grade 9, so 391 and 392 both become 390 and
				// the result is 2390.
				if(391==cab||392==cab){
					cab=390;
				}
				
				mapResult = numberPeriod*1000+cab;
			}
			
		}else {
			
			ContractionsModel firstItemNodel = (ContractionsModel)mList.get(0);
			ContractionsModel secondItemNodel = (ContractionsModel)mList.get(1);
			
			long duration_today = firstItemNodel.duration;  // 最近一次宫缩间隔
			long duration_yesterday = secondItemNodel.duration; // 上一次宫缩间隔
			
			int res_today = 0;
			int res_yesterday = 0;
			
			// 最近一次
			if(duration_today>0){
				// Early-stage ranges: 600 seconds or more is grade 3, 301 to 599 is grade 2, 1 to
				// 300 is grade 1, 0 stays 0.
				if(duration_today>=600){
					res_today = 3;
				}else if(duration_today>=300&&duration_today!=300){
					res_today = 2;
				}else {
					res_today = 1;
				}
			}
			
			// 上一次
			if(duration_yesterday>0){
				if(duration_yesterday>=600){
					res_yesterday = 3;
				}else if(duration_yesterday>=300&&duration_yesterday!=300){
					res_yesterday = 2;
				}else {
					res_yesterday = 1;
				}
			}
			
			if(res_today != res_yesterday){// 间隔评定不等
				levelDegree = res_today;
				duration = 1;
			}else {// 间隔评定相等
				levelDegree = res_today;
				duration = 2;
			}
			
			// The tens digit is always 9 here; for example, intervals of 450 and 450 seconds grade
			// 2 and 2, giving 292, folded below to 290 and a result of 1290.
			int cab = levelDegree*100+90+duration;
			if(cab>0){
						
				// Grades 3 and 2 fold to 390 and 290; grade 1 keeps 191 or 192, and grade 0 keeps
				// 91 or 92.
				if(cab>300){
					cab = 390; 
				}else if(cab>200&&cab<300) {
					cab = 290;
				}
				
				mapResult = numberPeriod*1000+cab;
			}
		}

		return mapResult;
	}
	
	
}
