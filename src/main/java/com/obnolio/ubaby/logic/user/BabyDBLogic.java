/*
 * Reads and writes baby record rows in the "babynewevents" table through UserDB, and turns the
 * JSON kept in a row's data column into nurse, stool, urine and sleep models. Writes go through
 * save or saveHashMap. Each one normalizes the dateline with CalendarLogic20.getNewDateline, sends
 * a "RecordCalendar" event to SensorsManager, and inserts while holding UserDB.muti_thread_lock
 * inside one transaction. Read methods hand off to the queryOneDataByTypeAndDateline,
 * queryDataListAll, queryDataListByPage, queryCollections and queryPeriodData helpers. The parse
 * methods then fill a map that the caller supplies, and the static maps turn the numeric codes in
 * that JSON into display labels.
 */
package com.obnolio.ubaby.logic.user;

import android.text.TextUtils;

import com.obnolio.libcore.Analystics.SensorsManager;
import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.database.UserDB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.baby.FeedHushModel;
import com.obnolio.ubaby.model.baby.FeedNurseModel;
import com.obnolio.ubaby.model.baby.FeedSleepModel;
import com.obnolio.ubaby.model.baby.FeedStinkyModel;
import com.obnolio.ubaby.model.event.UserEvent;
import com.obnolio.ubaby.utils.extend.ExCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 宝宝数据记录db.
 * 
 */
public class BabyDBLogic extends BaseEvent {
	/**
	 * The constructor is private and the holder class is only initialized on the first getInstance
	 * call, so INSTANCE is built once, on demand, and every caller shares it.
	 */
	private BabyDBLogic() {}
	private static class SingletonHolder {
		private static final BabyDBLogic INSTANCE = new BabyDBLogic();
	}

	public static final BabyDBLogic getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 存储单种类型
	 * @param id
	 * @param data
	 * @param dateline
	 * @return
	 */
	public int save(long id, String data, long dateline, String bid) {
		// A null or empty bid falls back to the stored "user_babyid" setting, or 1 if none is
		// stored, turned into a string such as "1".
		if (TextUtils.isEmpty(bid)) {
			bid = Settings.getInt("user_babyid", 1)+"";
		}
		// Normalization, the analytics event and the insert all run while holding the lock that is
		// shared with other UserDB writers, so concurrent saves are serialized.
		synchronized (UserDB.muti_thread_lock) {
			// The dateline is normalized before it is stored or reported, so the row and the
			// analytics event carry the same value.
			dateline = CalendarLogic20.getNewDateline(dateline);
			Row cv = new Row(new HashMap<>());
			// Every new row gets updatetime "0" and an mtime taken from the current ExCalendar
			// timeline string.
			cv.put("updatetime", "0");
			cv.put("mtime", ExCalendar.getNewInstance().getTimelineString());
			cv.put("dateline", String.valueOf(dateline));
			cv.put("event", id + "");
			cv.put("data", data);
			cv.put("relationid", bid);
			UserDB db = null;
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("dateline", dateline);
			map.put("rec_type", id);
			// The analytics event is sent before the database is opened, so it goes out even if
			// the insert later fails.
			SensorsManager.getInstance().sendEvent(map,"RecordCalendar");
			try {
				db = new UserDB("babynewevents", DB.WRITABLE);
				db.beginTransaction();
				db.insert(cv, true);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// db stays null if the UserDB constructor threw; otherwise the transaction is
				// ended and the handle is closed whether or not the insert succeeded.
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}
		return 0;
	}
	
	/**
	 * Passing a null bid makes the four-argument save use the stored baby id.
	 */
	public int save(long id, String data, long dateline) {
		return save(id, data, dateline, null);
	}

	/**
	 * 存储单天的多种事件.
	 * @param datas
	 * @return
	 */
	public int saveHashMap(Map<Long, String> datas, long dateline, String bid) {
		// Same fallback as save: a null or empty bid becomes the stored "user_babyid", defaulting
		// to 1.
		if (TextUtils.isEmpty(bid)) {
			bid = Settings.getInt("user_babyid", 1)+"";
		}
		
		Iterator<Map.Entry<Long, String>> iter = datas.entrySet().iterator();
		// All entries of the map are written under one lock hold and one transaction, so no other
		// writer can interleave rows for this day.
		synchronized (UserDB.muti_thread_lock) {
			UserDB db = null;
			try {
				// A single analytics map is reused and cleared for each entry, so every event
				// carries only that entry's dateline and rec_type.
				HashMap<String,Object> map = new HashMap<String,Object>();
				db = new UserDB("babynewevents", DB.WRITABLE);
				db.beginTransaction();
				while (iter.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry) iter.next();
					Long key = (Long) entry.getKey();
					String val = (String) entry.getValue();
					// An entry with a null key is skipped completely: nothing is deleted, no event
					// is sent and no row is inserted.
					if (key != null) {
						// A null or empty value first deletes the existing rows that have this
						// event id and the normalized dateline.
						if (TextUtils.isEmpty(val)) {
							//删除数据
							ArrayList<String> w = new ArrayList<String>();
							// The argument order must match the placeholders: the event key as a
							// string, then the normalized dateline. For example, key 5 gives ["5",
							// the normalized dateline as text].
							w.add(Misc.toString(key));
							w.add("" + CalendarLogic20.getNewDateline(dateline));
							Where where = new Where(
									"event = ? and dateline = ? ",w);
								db.delete(where);
						}
						// The input dateline is fixed, so every entry gets the same normalized
						// value.
						long newDateline = CalendarLogic20.getNewDateline(dateline);
						map.clear();
						map.put("dateline", newDateline);
						map.put("rec_type", key);
						SensorsManager.getInstance().sendEvent(map,"RecordCalendar");
						Row cv = new Row(new HashMap<>());
						cv.put("updatetime", "0");
						cv.put("mtime", ExCalendar.getNewInstance().getTimelineString());
						cv.put("dateline", String.valueOf(newDateline));
						cv.put("event", key + "");
						cv.put("data", val);
						cv.put("relationid", bid);
						db.insert(cv, true);
					}
				}
				// The transaction is marked successful only after every entry has been processed.
				// An exception on any entry jumps to the catch and skips this line.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}

		return 0;
	}

	/**
	 * A null bid makes the three-argument form use the stored baby id.
	 */
	public int saveHashMap(Map<Long, String> datas, long dateline) {
		return saveHashMap(datas, dateline, null);
	}
	
	/**
	 * 根据类型和日期，读取数据记录
	 * 
	 * @param type
	 * @param dateline
	 * @return
	 */
	public HashMap<String, String> getRecordDataBydateline(long type,
			long dateline) {
		return queryOneDataByTypeAndDateline(type, dateline);
	}

	public HashMap<String, String> getRecordDataBydateline(long type,
			long dateline, String bid) {
		return queryOneDataByTypeAndDateline(type, dateline, bid);
	}
	
	/**
	 * 根据事件，查询记录列表.
	 * 
	 * @param eventType
	 * @param order
	 * @return
	 */
	public ArrayList<UserEvent> getDataListByEventType(TYPE eventType,
			String order) {
		String order_by = order;
		// A null order defaults to newest first ("dateline desc").
		if (order_by == null) {
			order_by = "dateline desc";
		}
		// This list query passes eventType.getIntId(), while the paged queries below pass
		// eventType.getId().
		return queryDataListAll(eventType.getIntId(), order_by);
	}

	public ArrayList<UserEvent> getDataListByEventType(TYPE eventType,
			String order, String bid) {
		String order_by = order;
		if (order_by == null) {
			order_by = "dateline desc";
		}
		return queryDataListAll(eventType.getIntId(), order_by, bid);
	}
	
	/**
	 * 分页查询数据.
	 * 
	 * @param eventType
	 * @param offset
	 * @param size
	 * @return
	 */
	public ArrayList<UserEvent> getDataListByEventTypeInPage(TYPE eventType,
			int offset, int size) {
		// Paging is always newest first here; offset and size are passed through unchanged.
		return queryDataListByPage(eventType.getId(), offset, size,
				"dateline desc");
	}

	public ArrayList<UserEvent> getDataListByEventTypeInPage(String bid,
			TYPE eventType, int offset, int size) {
		return queryDataListByPage(eventType.getId(), offset, size,
				"dateline desc", bid);
	}

	/**
	 * 分页查询数据,可以指定时间范围.
	 * 
	 * @param eventType
	 * @param offset
	 * @param size
	 * @param fromTime
	 * @param toTime
	 * @return
	 */
	public ArrayList<UserEvent> getDataListByEventTypeInPage(
			TYPE eventType, int offset, int size, long fromTime,
			long toTime) {
		return queryDataListByPage(eventType.getId(), offset, size,
				"dateline desc", fromTime, toTime);
	}

	public ArrayList<UserEvent> getDataListByEventTypeInPage(String bid,
			TYPE eventType, int offset, int size, long fromTime, long toTime) {
		return queryDataListByPage(eventType.getId(), offset, size,
				"dateline desc", fromTime, toTime, bid);
	}

	/**
	 * 分页查询数据,可选择排序规则,每页30条
	 * 
	 * @param eventType
	 * @param offset
	 * @param order
	 * @return
	 */
	public ArrayList<UserEvent> getDataListByEventTypeInPage(TYPE eventType,
			int offset, String order) {
		// The page size is fixed at 30, so offset 0 asks for the first 30 rows in the given order.
		return queryDataListByPage(eventType.getId(), offset, 30, order);
	}

	public ArrayList<UserEvent> getDataListByEventTypeInPage(String bid,
			TYPE eventType, int offset, String order) {
		return queryDataListByPage(eventType.getId(), offset, 30, order, bid);
	}

	/**
	 * 分页查询数据,可选择排序规则
	 * 
	 * @param eventType
	 * @param offset
	 * @param size
	 * @param order
	 * @return
	 */
	public ArrayList<UserEvent> getDataListByEventTypeInPage(TYPE eventType,
			int offset, int size, String order) {
		return queryDataListByPage(eventType.getId(), offset, size, order);
	}

	public ArrayList<UserEvent> getDataListByEventTypeInPage(String bid,
			TYPE eventType, int offset, int size, String order) {
		return queryDataListByPage(eventType.getId(), offset, size, order, bid);
	}

	/**
	 * 获取身高、体重、身高体重数据
	 * 
	 * @param offset
	 * @param size
	 * @param order
	 * @return
	 */
	public ArrayList<UserEvent> getGrowthDataListByPage(int offset, int size,
			String order) {
		// Passes 0 for both fromTime and toTime to the range variant, which forwards them to
		// queryCollections.
		return getGrowthDataListByPage(offset, size, order, 0, 0);
	}

	public ArrayList<UserEvent> getGrowthDataListByPage(String bid, int offset, int size,
			String order) {
		return getGrowthDataListByPage(bid, offset, size, order, 0, 0);
	}
	
	/**
	 * 分页查询身高、体重数据,可以指定时间范围，可选择排序规则
	 * 
	 * @param offset
	 * @param size
	 * @param order
	 * @param fromTime
	 * @param toTime
	 * @return
	 */
	public ArrayList<UserEvent> getGrowthDataListByPage(int offset, int size,
			String order, long fromTime, long toTime) {
		// Works in two steps over event ids 100, 101 and 102. First, queryCollections with false
		// returns one page of rows. Their dateline values are collected, with any value that
		// cannot be parsed becoming 0. A second queryCollections then returns UserEvents for those
		// datelines. For example, page rows with datelines 20 and 10 give eventIdList [20, 10].
		ArrayList<Integer> eventList = new ArrayList<Integer>();
		eventList.add(100);
		eventList.add(101);
		eventList.add(102);
		ArrayList<HashMap<String, String>> data_list = queryCollections(
				eventList, fromTime, toTime, offset, size, order, false);
		// Stays null rather than an empty list when the first query returns null or no rows.
		ArrayList<UserEvent> userEvents = null;
		if (data_list != null && data_list.size() > 0) {
			int eventCount = data_list.size();
			ArrayList<Long> eventIdList = new ArrayList<Long>();
			for (int i = 0; i < eventCount; i++) {
				eventIdList.add(Misc.parseLong(
						data_list.get(i).get("dateline"), 0));
			}
			userEvents = queryCollections(eventList, eventIdList, order);
		}
		return userEvents;
	}

	public ArrayList<UserEvent> getGrowthDataListByPage(String bid, int offset, int size,
			String order, long fromTime, long toTime) {
		// Same two-step lookup as the overload without bid, with bid passed to both
		// queryCollections calls.
		ArrayList<Integer> eventList = new ArrayList<Integer>();
		eventList.add(100);
		eventList.add(101);
		eventList.add(102);
		ArrayList<HashMap<String, String>> data_list = queryCollections(
				eventList, fromTime, toTime, offset, size, order, false, bid);
		ArrayList<UserEvent> userEvents = null;
		if (data_list != null && data_list.size() > 0) {
			int eventCount = data_list.size();
			ArrayList<Long> eventIdList = new ArrayList<Long>();
			for (int i = 0; i < eventCount; i++) {
				eventIdList.add(Misc.parseLong(
						data_list.get(i).get("dateline"), 0));
			}
			userEvents = queryCollections(eventList, eventIdList, order, bid);
		}
		return userEvents;
	}

	/**
	 * 读取某天的喂养记录
	 * 
	 * @param dateline
	 * @return
	 */
	public HashMap<String, String> getFeedNurseDataBydateline(long dateline) {
		// Reads the single EVENT_SUCKLE row for the given dateline.
		return queryOneDataByTypeAndDateline(TYPE.EVENT_SUCKLE.getId(), dateline);
	}

	public HashMap<String, String> getFeedNurseDataBydateline(String bid, long dateline) {
		return queryOneDataByTypeAndDateline(TYPE.EVENT_SUCKLE.getId(), dateline, bid);
	}
	
	/**
	 * 读取最新的一条记录.
	 * 
	 * @param type
	 * @return
	 */
	public HashMap<String, String> getFeedOneNewDataByType(TYPE type) {
		// Passes 0 as the dateline and true to ask queryOneDataByTypeAndDateline for one row of
		// this type.
		return queryOneDataByTypeAndDateline(type.getId(), 0, true);
	}

	public HashMap<String, String> getFeedOneNewDataByType(String bid, TYPE type) {
		return queryOneDataByTypeAndDateline(type.getId(), 0, true, bid);
	}

	/**
	 * 读取某范围内的最新的一条记录
	 * 
	 * @param type
	 * @param fromTime
	 * @param toTime
	 * @return
	 */
	public HashMap<String, String> getFeedOneNewDataByType(TYPE type,
			long fromTime, long toTime) {
		// Same as the one-argument form, but limited to the fromTime to toTime range.
		return queryOneDataByTypeAndDateline(type.getId(), fromTime, toTime, true);
	}

	public HashMap<String, String> getFeedOneNewDataByType(String bid, TYPE type,
			long fromTime, long toTime) {
		return queryOneDataByTypeAndDateline(type.getId(), fromTime, toTime, true, bid);
	}
	
	/**
	 * 解析data数据，得到FeedNurseModel类型数据
	 * 
	 * @param resultMap
	 * @param dateline
	 * @return
	 */
	public HashMap<String, FeedNurseModel> getFeedNurseDataBydateline(
			HashMap<String, FeedNurseModel> resultMap, long dateline) {
		// Loads the EVENT_SUCKLE row for the day and merges its parsed entries into the caller's
		// resultMap.
		HashMap<String, String> result = queryOneDataByTypeAndDateline(
				TYPE.EVENT_SUCKLE.getId(), dateline);
		return parseFeedNurseData(resultMap, result);
	}

	public HashMap<String, FeedNurseModel> getFeedNurseDataBydateline(
			HashMap<String, FeedNurseModel> resultMap, long dateline, String bid) {
		HashMap<String, String> result = queryOneDataByTypeAndDateline(
				TYPE.EVENT_SUCKLE.getId(), dateline, bid);
		return parseFeedNurseData(resultMap, result);
	}

	public HashMap<String, FeedNurseModel> parseFeedNurseData(
			HashMap<String, FeedNurseModel> resultMap,
			HashMap<String, String> result) {
		// A null row, an empty data column, or a dateline that is 0 or cannot be parsed returns
		// resultMap unchanged.
		if (result != null) {
			String data = result.get("data");
			long dateline = Misc.parseLong(
					result.get("dateline"), 0);
			if (!TextUtils.isEmpty(data) && 0 != dateline) {
				JSONObject datas;
				try {
					// data is a JSON object. Each key is a time key, and each value is a JSON
					// string that describes one feeding.
					datas = new JSONObject(data);
					// Locks the caller's map while filling it, so other code synchronizing on the
					// same map never sees a half-filled result.
					synchronized (resultMap) {
						Iterator<?> iter = datas.keys();
						while (iter.hasNext()) {
							String key = (String) iter.next();
							String itemValue = datas.getString(key);
							if (!TextUtils.isEmpty(itemValue)) {
								JSONObject jo = new JSONObject(itemValue);
								// Entries without feedWay are skipped. volume and duration are
								// read with getString, so if either is missing a JSONException
								// aborts the remaining entries, and entries already put stay in
								// the map.
								if (jo.isNull("feedWay")) {
									continue;
								}
								FeedNurseModel feedNurseModel = new FeedNurseModel();
								feedNurseModel.dateline = dateline;
								feedNurseModel.timeKey = Misc.parseLong(key, 0);
								feedNurseModel.nurseType = Misc.parseInt(
										jo.getString("feedWay"), 0);
								feedNurseModel.milkVolume = Misc.parseInt(
										jo.getString("volume"), 0);
								feedNurseModel.timeDuration = Misc.parseInt(
										jo.getString("duration"), 0);
								if (!jo.isNull("bfw")) {
									feedNurseModel.breastFeedType = Misc
											.parseInt(jo.getString("bfw"), 0);
								}
								int nurseType = feedNurseModel.nurseType;
								// Type 1 shows duration in whole minutes followed by a fixed
								// suffix, so a duration of 150 gives "2" plus the suffix. Types 2
								// and 3 show volume plus "ml", so 120 gives "120ml". Any other
								// type leaves feedResult unset.
								if (nurseType == 1) {
									feedNurseModel.feedResult = (feedNurseModel.timeDuration / 60)
											+ "\u5206\u949f";
								} else if (nurseType == 2 || nurseType == 3) {
									feedNurseModel.feedResult = feedNurseModel.milkVolume
											+ "ml";
								}
								// Entries are keyed by the raw JSON key string, so this HashMap
								// keeps no time order.
								resultMap.put(key, feedNurseModel);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return resultMap;
	}

	public TreeMap<Long, FeedNurseModel> parseFeedNurseDataByOrder(
			TreeMap<Long, FeedNurseModel> resultMap,
			HashMap<String, String> result) {
		// Same checks as parseFeedNurseData: a null row, empty data or a zero dateline leaves
		// resultMap as it was.
		if (result != null) {
			String data = result.get("data");
			long dateline = Misc.parseLong(
					result.get("dateline"), 0);
			if (!TextUtils.isEmpty(data) && 0 != dateline) {
				JSONObject datas;
				try {
					datas = new JSONObject(data);
					synchronized (resultMap) {
						Iterator<?> iter = datas.keys();
						while (iter.hasNext()) {
							String key = (String) iter.next();
							String itemValue = datas.getString(key);
							if (!TextUtils.isEmpty(itemValue)) {
								JSONObject jo = new JSONObject(itemValue);
								if (jo.isNull("feedWay")) {
									continue;
								}
								FeedNurseModel feedNurseModel = new FeedNurseModel();
								feedNurseModel.dateline = dateline;
								feedNurseModel.timeKey = Misc.parseLong(key, 0);
								feedNurseModel.nurseType = Misc.parseInt(
										jo.getString("feedWay"), 0);
								feedNurseModel.milkVolume = Misc.parseInt(
										jo.getString("volume"), 0);
								feedNurseModel.timeDuration = Misc.parseInt(
										jo.getString("duration"), 0);
								if (!jo.isNull("bfw")) {
									feedNurseModel.breastFeedType = Misc
											.parseInt(jo.getString("bfw"), 0);
								}
								int nurseType = feedNurseModel.nurseType;
								if (nurseType == 1) {
									// Unlike parseFeedNurseData, a duration of zero or less gives
									// an empty label. A positive duration under 60 still gives "0"
									// plus the suffix; for example, 30 / 60 = 0.
									if(feedNurseModel.timeDuration>0){
										feedNurseModel.feedResult = (feedNurseModel.timeDuration / 60)
												+ "\u5206\u949f";
									}else{
										feedNurseModel.feedResult = "";
									}
								} else if (nurseType == 2 || nurseType == 3) {
									// A volume of zero or less gives an empty label instead of
									// "0ml".
									if(feedNurseModel.milkVolume>0){
										feedNurseModel.feedResult = feedNurseModel.milkVolume
												+ "ml";
									}else{
										feedNurseModel.feedResult = "";
									}
								}
								// Entries are keyed by the parsed long time key, so the TreeMap
								// iterates in ascending time order. A key that cannot be parsed
								// becomes 0, and equal parsed keys overwrite each other.
								resultMap.put(feedNurseModel.timeKey,
										feedNurseModel);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return resultMap;
	}

	public TreeMap<Long, FeedStinkyModel> getFeedStinkyDataBydateline(
			TreeMap<Long, FeedStinkyModel> resultMap, long dateline) {
		// Loads the EVENT_MUCID row for the day and merges its parsed entries into resultMap.
		HashMap<String, String> result = queryOneDataByTypeAndDateline(
				TYPE.EVENT_MUCID.getId(), dateline);
		return parseFeedStinkyDataByOrder(resultMap, result);
	}

	public TreeMap<Long, FeedStinkyModel> getFeedStinkyDataBydateline(
			TreeMap<Long, FeedStinkyModel> resultMap, long dateline, String bid) {
		HashMap<String, String> result = queryOneDataByTypeAndDateline(
				TYPE.EVENT_MUCID.getId(), dateline, bid);
		return parseFeedStinkyDataByOrder(resultMap, result);
	}

	public TreeMap<Long, FeedStinkyModel> parseFeedStinkyDataByOrder(
			TreeMap<Long, FeedStinkyModel> resultMap,
			HashMap<String, String> result) {
		if (result != null) {
			String data = result.get("data");
			long dateline = Misc.parseLong(
					result.get("dateline"), 0);
			// A null row, empty data or a zero dateline leaves resultMap unchanged.
			if (!TextUtils.isEmpty(data) && 0 != dateline) {
				JSONObject datas;
				try {
					datas = new JSONObject(data);
					// The label maps are built once per call, before taking the lock, and reused
					// for every entry.
					HashMap<Integer, String> shapeMap = getFeedStinkyShapeMap();
					HashMap<Integer, String> colorMap = getFeedStinkyColorMap();
					synchronized (resultMap) {
						Iterator<?> iter = datas.keys();
						while (iter.hasNext()) {
							String key = (String) iter.next();
							String itemValue = datas.getString(key);
							if (!TextUtils.isEmpty(itemValue)) {
								JSONObject jo = new JSONObject(itemValue);
								// Entries without shape are skipped. A missing color makes
								// getString throw, which ends the loop through the outer catch.
								if (jo.isNull("shape")) {
									continue;
								}
								FeedStinkyModel feedStinkyModel = new FeedStinkyModel();
								feedStinkyModel.dateline = dateline;
								feedStinkyModel.timeKey = Misc.parseLong(key, 0);
								feedStinkyModel.stinkyShape = Misc.parseInt(
										jo.getString("shape"), 0);
								feedStinkyModel.stinkyColor = Misc.parseInt(
										jo.getString("color"), 0);
								// The label is the shape label, four spaces, then the color label.
								// For example, shape 2 and color 3 give label(2) + "    " +
								// label(3). A code that has no map entry shows up as the text
								// "null", because Java string concatenation turns a null into that
								// text.
								feedStinkyModel.feedResult = shapeMap
										.get(feedStinkyModel.stinkyShape)
										+ "    "
										+ colorMap
												.get(feedStinkyModel.stinkyColor);
								resultMap.put(feedStinkyModel.timeKey,
										feedStinkyModel);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return resultMap;
	}

	/**
	 * Fills resultMap with the day's EVENT_SLEEP entries and returns the ongoing sleep, if there
	 * is one.
	 */
	public FeedSleepModel getFeedSleepDataBydateline(
			TreeMap<Long, FeedSleepModel> resultMap, long dateline) {
		HashMap<String, String> result = queryOneDataByTypeAndDateline(
				TYPE.EVENT_SLEEP.getId(), dateline);
		return parseFeedSleepDataByOrder(resultMap, result);
	}

	public FeedSleepModel getFeedSleepDataBydateline(
			TreeMap<Long, FeedSleepModel> resultMap, long dateline, String bid) {
		HashMap<String, String> result = queryOneDataByTypeAndDateline(
				TYPE.EVENT_SLEEP.getId(), dateline, bid);
		return parseFeedSleepDataByOrder(resultMap, result);
	}

	/**
	 * 解析睡眠数据
	 * 
	 * @return 最后一条处于睡眠状态的记录，没有则为null
	 */
	public FeedSleepModel parseFeedSleepDataByOrder(
			TreeMap<Long, FeedSleepModel> resultMap,
			HashMap<String, String> result) {
		// Stays null unless some entry has no end time.
		FeedSleepModel lastFeedSleepData = null;
		if (result != null) {
			String data = result.get("data");
			long dateline = Misc.parseLong(
					result.get("dateline"), 0);
			if (!TextUtils.isEmpty(data) && 0 != dateline) {
				JSONObject datas;
				try {
					datas = new JSONObject(data);
					synchronized (resultMap) {
						Iterator<?> iter = datas.keys();
						while (iter.hasNext()) {
							String key = (String) iter.next();
							String itemValue = datas.getString(key);
							if (!TextUtils.isEmpty(itemValue)) {
								JSONObject jo = new JSONObject(itemValue);
								// Entries without startTime are skipped. A missing endTime makes
								// getString throw, which stops the loop through the outer catch.
								if (jo.isNull("startTime")) {
									continue;
								}
								FeedSleepModel feedSleepModel = new FeedSleepModel();
								feedSleepModel.dateline = dateline;
								feedSleepModel.timeKey = Misc.parseLong(key, 0);
								feedSleepModel.startTime = Misc.parseLong(
										jo.getString("startTime"), 0);
								feedSleepModel.endTime = Misc.parseLong(
										jo.getString("endTime"), 0);
								// An endTime of 1 or more marks a finished sleep, and endTime
								// minus startTime is its length in seconds.
								if (feedSleepModel.endTime >= 1) {
									long hours = feedSleepModel.endTime
											- feedSleepModel.startTime;
									// 3600 seconds or more shows hours plus any leftover minutes.
									// For example, 5400 gives hour 1 and minute 30, while 7200
									// gives hour 2 and the minute part is left out.
									if (hours > 3600 || hours == 3600) {
										hours = (feedSleepModel.endTime - feedSleepModel.startTime);
										long hour = hours / 3600;
										long minute = (hours % 3600) / 60;
										if (minute > 0) {
											feedSleepModel.feedResult = "\u5b9d\u5b9d\u7761\u4e86"
													+ hour
													+ "\u5c0f\u65f6"
													+ minute
													+ "\u5206\u949f";
										} else {
											feedSleepModel.feedResult = "\u5b9d\u5b9d\u7761\u4e86"
													+ hour
													+ "\u5c0f\u65f6";
										}
									} else {
										// Under an hour shows minutes, with a floor of 1. For
										// example, 30 seconds gives 0 and shows 1, and 1500
										// seconds gives 25.
										long minute = (feedSleepModel.endTime - feedSleepModel.startTime) / 60;
										feedSleepModel.feedResult = "\u5b9d\u5b9d\u7761\u4e86"
												+ (minute <= 1 ? 1 : minute)
												+ "\u5206\u949f";
									}
									feedSleepModel.sleepStatus = 0;
								} else {
									feedSleepModel.feedResult = "\u5b9d\u5b9d\u719f\u7761\u4e2dzZZ";
									feedSleepModel.sleepStatus = 1;
									// 保存处于睡眠状态的内容
									if (null == lastFeedSleepData) {
										lastFeedSleepData = new FeedSleepModel();
									}
									// The returned entry is the last ongoing sleep met while
									// walking the JSON keys, not necessarily the one with the
									// latest time key.
									lastFeedSleepData = feedSleepModel;
								}
								resultMap.put(feedSleepModel.timeKey,
										feedSleepModel);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Returns null when the row is null or empty, its dateline is zero, or no entry is
		// ongoing.
		return lastFeedSleepData;
	}

	/**
	 * 查询身高、体重、身高体重数据。
	 * 
	 * @param dateline
	 * @param bid
	 * @return
	 */
	public ArrayList<HashMap<String, String>> getBabyBaseInfo(long dateline,
			int bid) {
		// Uses the same event ids 100, 101 and 102 as the growth queries. Unlike the other
		// methods, bid here is an int and is passed straight to queryCollections along with the
		// dateline as a string.
		ArrayList<Integer> eventList = new ArrayList<Integer>();
		eventList.add(100);
		eventList.add(101);
		eventList.add(102);
		ArrayList<HashMap<String, String>> resultList = queryCollections(
				eventList, String.valueOf(dateline), 1, 10, bid, null, true);
		return resultList;
	}

	/**
	 * 根据时间区间来读取记录
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public ArrayList<HashMap<String, String>> getRangeBabyData(long start,
			long end) {
		// Rows whose datelines fall between start and end, as returned by queryPeriodData.
		return queryPeriodData(start, end);
	}

	public ArrayList<HashMap<String, String>> getRangeBabyData(long start,
			long end, String bid) {
		return queryPeriodData(start, end, bid);
	}
	
	/**
	 * 根据时间来读取某天的数据
	 * 
	 * @param dateline
	 * @return
	 */
	public ArrayList<HashMap<String, String>> getRangeBabyData(long dateline) {
		// A one-day read: only the day's dateline is handed to queryPeriodData.
		return queryPeriodData(dateline);
	}

	public ArrayList<HashMap<String, String>> getRangeBabyData(long dateline, String bid) {
		return queryPeriodData(dateline, bid);
	}
	
	/**
	 * 处理小便数据
	 *
	 * @return
	 */
	public TreeMap<Long, FeedHushModel> parseFeedHushDataByOrder(
			TreeMap<Long, FeedHushModel> resultMap,
			HashMap<String, String> result) {
		if (result != null) {
			String data = result.get("data");
			long dateline = Misc.parseLong(
					result.get("dateline"), 0);
			// The color map uses String keys, so the int code is turned into a string before the
			// lookup.
			HashMap<String, String> colorMap = getFeedHushColorMap();
			if (!TextUtils.isEmpty(data) && 0 != dateline) {
				JSONObject datas;
				try {
					datas = new JSONObject(data);
					synchronized (resultMap) {
						Iterator<?> iter = datas.keys();
						while (iter.hasNext()) {
							String key = (String) iter.next();
							String itemValue = datas.getString(key);
							if (!TextUtils.isEmpty(itemValue)) {
								JSONObject jo = new JSONObject(itemValue);
								// Entries without startTime are skipped. A missing color makes
								// getString throw and ends the loop.
								if (jo.isNull("startTime")) {
									continue;
								}
								FeedHushModel feedHushModel = new FeedHushModel();
								feedHushModel.dateline = dateline;
								feedHushModel.timeKey = Misc.parseLong(key, 0);
								feedHushModel.startTime = Misc.parseLong(
										jo.getString("startTime"), 0);
								feedHushModel.hushColor = Misc.parseInt(
										jo.getString("color"), 0);
								// An unknown color code leaves feedResult null. For example, code
								// 2 looks up key "2".
								feedHushModel.feedResult = colorMap
										.get(feedHushModel.hushColor + "");
								resultMap.put(feedHushModel.timeKey,
										feedHushModel);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return resultMap;
	}

	public void getFeedHushDataBydateline(
			TreeMap<Long, FeedHushModel> resultMap, long dateline) {
		// Returns nothing; the parsed EVENT_HUSH entries arrive only through the caller's
		// resultMap.
		HashMap<String, String> result = queryOneDataByTypeAndDateline(
				TYPE.EVENT_HUSH.getId(), dateline);
		parseFeedHushDataByOrder(resultMap, result);
	}

	public void getFeedHushDataBydateline(
			TreeMap<Long, FeedHushModel> resultMap, long dateline, String bid) {
		HashMap<String, String> result = queryOneDataByTypeAndDateline(
				TYPE.EVENT_HUSH.getId(), dateline, bid);
		parseFeedHushDataByOrder(resultMap, result);
	}
	
	/**
	 * 喂养方式
	 * 
	 * @return key=喂养方式的标识 value=喂养方式的名称
	 */
	public static HashMap<String, String> getFeedNurseTypeMap() {
		// Builds a new map on each call, so callers may change it freely. Keys "1" to "3" match
		// the feedWay codes that parseFeedNurseData handles.
		HashMap<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("1", "\u6bcd\u4e73\u4eb2\u5582");
		resultMap.put("2", "\u6bcd\u4e73\u74f6\u5582");
		resultMap.put("3", "\u914d\u65b9\u5976");
		return resultMap;
	}

	/**
	 * 喂奶哺乳喂养方式（双、左、右）
	 * 
	 * @return
	 */
	public static HashMap<String, String> getFeedNurseWayMap() {
		// Code "0" maps to an empty string, so it adds no text next to a label.
		HashMap<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("0", "");
		resultMap.put("1", "(\u53cc)");
		resultMap.put("2", "(\u5de6)");
		resultMap.put("3", "(\u53f3)");
		return resultMap;
	}

	/**
	 * 小便颜色
	 * 
	 * @return key=颜色的标识 value=颜色的名称
	 */
	public static HashMap<String, String> getFeedHushColorMap() {
		// String keys "0" to "6" are looked up by parseFeedHushDataByOrder. Code "0" gives an
		// empty label.
		HashMap<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("0", "");
		resultMap.put("1", "\u5c0f\u4fbf\u6b63\u5e38");
		resultMap.put("2", "\u5c0f\u4fbf\u9ec4\u8272");
		resultMap.put("3", "\u5c0f\u4fbf\u6d53\u8336\u8272");
		resultMap.put("4", "\u5c0f\u4fbf\u4e73\u767d\u8272");
		resultMap.put("5", "\u5c0f\u4fbf\u7c89\u8272");
		resultMap.put("6", "\u5c0f\u4fbf\u7ea2\u8272");
		return resultMap;
	}

	/**
	 * 小便颜色
	 * 
	 * @return key=颜色的标识 value=颜色的名称
	 */
	public static HashMap<Integer, String> getFeedHushColorMap2() {
		// Same codes as getFeedHushColorMap, but with Integer keys and different label text.
		HashMap<Integer, String> resultMap = new HashMap<Integer, String>();
		resultMap.put(0, "");
		resultMap.put(1, "\u6b63\u5e38");
		resultMap.put(2, "\u9ec4\u8272");
		resultMap.put(3, "\u6d53\u8336\u8272");
		resultMap.put(4, "\u4e73\u767d\u8272");
		resultMap.put(5, "\u7c89\u8272");
		resultMap.put(6, "\u7ea2\u8272");
		return resultMap;
	}

	/**
	 * 臭臭形状
	 * 
	 * @return key=形状的标识 value=形状的名称
	 */
	public static HashMap<Integer, String> getFeedStinkyShapeMap() {
		// There is no entry for code 0, so a shape of 0, or one that cannot be parsed, makes
		// parseFeedStinkyDataByOrder produce "null" in its label.
		HashMap<Integer, String> resultMap = new HashMap<Integer, String>();
		resultMap.put(1, "\u4e00\u822c");
		resultMap.put(2, "\u6c34\u6837");
		resultMap.put(3, "\u5f88\u7a00");
		resultMap.put(4, "\u7c98\u7a20");
		resultMap.put(5, "\u8f83\u5e72");
		resultMap.put(6, "\u5e72\u786c ");
		return resultMap;
	}

	/**
	 * 臭臭颜色
	 * 
	 * @return key=颜色的标识 value=颜色的名称
	 */
	public static HashMap<Integer, String> getFeedStinkyColorMap() {
		// Codes 4 and 7 map to the same label, and there is no entry for 0. Insertion order does
		// not matter in a HashMap.
		HashMap<Integer, String> resultMap = new HashMap<Integer, String>();
		resultMap
				.put(1, "\u7070\u767d");
		resultMap.put(2, "\u7eff\u8272");
		resultMap.put(3, "\u9ec4\u8272");
		resultMap.put(4, "\u9ed1\u8272");
		resultMap.put(5, "\u8910\u8272");
		resultMap.put(7, "\u9ed1\u8272");
		resultMap.put(6, "\u7ea2\u8272");
		return resultMap;
	}

	/**
	 * 臭臭颜色对应的图片
	 * 
	 * @return key=颜色的标识 value=drawable资源id
	 */
	public static HashMap<Integer, Integer> getFeedStinkyDrawableMap() {
		// Uses the same color codes as getFeedStinkyColorMap, and codes 4 and 7 share one
		// resource.
		HashMap<Integer, Integer> resultMap = new HashMap<Integer, Integer>();
		resultMap.put(1, R.drawable.cricle_huibai);
		resultMap.put(2, R.drawable.cricle_green);
		resultMap.put(3, R.drawable.cricle_yellow);
		resultMap.put(4, R.drawable.cricle_blank);
		resultMap.put(5, R.drawable.cricle_brown);
		resultMap.put(7, R.drawable.cricle_blank);
		resultMap.put(6, R.drawable.cricle_red);
		return resultMap;
	}
	
}
