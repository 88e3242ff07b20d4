/*
 * Keeps an in-memory copy of the diary events recorded for one day (today by default) and answers
 * questions about it, such as whether weight, sex or symptom entries exist. It also collects edits
 * and writes them back on a pool thread. todayRecords is a static cache, loaded lazily by
 * getTodayRecords or eagerly by reSetTodayRecords. Edits go into the singleton's records map, and
 * doSaveAsync drops the entries that match the cache, saves the rest for selectedDay and then
 * triggers a calendar sync. Symptom values are '||'-joined key lists that SymEvent parses into
 * maps.
 */
package com.obnolio.ubaby.utils.event;

import android.text.TextUtils;

import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.logic.Mix;
import com.obnolio.ubaby.logic.event.EventLogic;
import com.obnolio.ubaby.logic.event.EventLogic.TYPE;
import com.obnolio.ubaby.logic.event.EventRecordLogic;
import com.obnolio.ubaby.logic.index.IndexLogic;
import com.obnolio.ubaby.logic.myservices.MyServices;
import com.obnolio.ubaby.logic.sync.Sync2;
import com.obnolio.ubaby.model.event.SymEvent;
import com.obnolio.ubaby.utils.extend.ExCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新增事件工具类
 */
public class DiaryUtil {

	/**
	 * Guards only the reset in clearCache; the other readers and writers of the two static cache
	 * fields do not take this lock.
	 */
	private static Object lock_self = new Object();
	/**
	 * Day that both reads and saves use; clearCache sets it to null and getTodayRecords rebuilds
	 * it, so code must call getTodayRecords before relying on it.
	 */
	private static ExCalendar selectedDay = new ExCalendar(ExCalendar.getTodayDateline());
	/**
	 * Cached event values for selectedDay, keyed by event type id. It may be null after
	 * clearCache, and then isRecordFolate, isRecordSex, the weight getters and getTodaySym report
	 * nothing instead of reloading.
	 */
	private static Map<Long, String> todayRecords = Collections.synchronizedMap(new HashMap<Long, String>());
	/**
	 * Pending edits keyed by event type id, filled by saveInfo and saveSymInfo and pruned and
	 * saved by doSaveAsync. It belongs to the instance, so callers share it only through
	 * getInstance.
	 */
	private Map<Long, String> records = Collections.synchronizedMap(new HashMap<Long, String>());
	public static DiaryUtil daDiaryUtil = null;

	public static DiaryUtil getInstance() {
		if (daDiaryUtil == null) {
			daDiaryUtil = new DiaryUtil();
		}
		return daDiaryUtil;
	}

	public boolean isRecordFolate() {
		boolean ret = false;
		if (todayRecords != null) {
			String sym = todayRecords.get(TYPE.PERIOD_SYM.getId());
			// The symptom entry is a '||'-joined key list, so a substring test on the same literal
			// key that saveInfo writes detects it.
			if (sym != null && sym.contains("叶酸")) {
				ret = true;
			}
		}
		return ret;
	}
	/**
	 * 是否记录sex
	 */
	public boolean isRecordSex(){
		if(todayRecords != null){
			// True only when an entry exists and is not "0"; for example "1" gives true, while "0"
			// or no entry gives false.
			return (todayRecords.get(TYPE.PERIOD_SEX.getId()) != null && !todayRecords.get(TYPE.PERIOD_SEX.getId()).equals("0"))?true:false;
		}else{
			return false;
		}
	}
	/**
	 * 检查是否记录了体重事件
	 * @return 是,否
	 */
	public boolean isRecordWeight(){
		float ret = 0;
		if(todayRecords != null){
			// A missing entry reaches Misc.parseDouble as null with 0 as the fallback, so only a
			// positive parsed weight counts as recorded.
			ret = (float) Misc.parseDouble(todayRecords.get(TYPE.PERIOD_WEIGHT.getId()), 0);
		}
		return ret>0?true:false;
	}
	/**
	 * 返回当天体重事件的值
	 * @return 体重值
	 */
	public float getRecordWeight(){
		float ret = 0;
		if(todayRecords != null){
			ret = (float) Misc.parseDouble(todayRecords.get(TYPE.PERIOD_WEIGHT.getId()), 0);
		}
		return ret;
	}
	/**
	 * 获得今天记录的症状
	 */
	public String[] getTodayRecordSym() {
		String[] ret = null;
		StringBuilder sb = new StringBuilder();
		// Goes through getTodayRecords, which reloads the cache when it was cleared, unlike the
		// direct field reads above.
		SymEvent se = new SymEvent(getTodayRecords().get(TYPE.PERIOD_SYM.getId()));
		HashMap<String, String> symRecords = se.getSymRecords();
		ArrayList<String> lists = EventLogic.getUbabySymRecord();
		for (int i = 0; i < lists.size(); i++) {
			// Each symptom known to EventLogic whose value is "1" is appended with a '||'
			// separator. For example, A and C marked give "A||C||", which split turns into
			// ["A","C"] because Java drops trailing empty strings; when none is marked the method
			// returns null.
			boolean flag = Misc.isTrue(symRecords.get(lists.get(i)), "1");
			if (flag) {
				sb.append(lists.get(i) + "||");
			}
		}
		if (sb.toString().length() > 0) {
			ret = sb.toString().split("\\|\\|");
		}
		return ret;
	}
	/**
	 * 获得今天记录的症状
	 */
	public String[] getTodayRecordSym(boolean isPregnant) {
		String[] ret = null;
		StringBuilder sb = new StringBuilder();
		SymEvent se = new SymEvent(getTodayRecords().get(TYPE.PERIOD_SYM.getId()));
		HashMap<String, String> symRecords = se.getSymRecords();
		ArrayList<String> lists = EventLogic.getNormalSymRecord();
		// For pregnant users the pregnant symptom list replaces the normal one before matching.
		if(isPregnant){
			lists.clear();
			lists = EventLogic.getPregnantSymRecord();
		}
		for (int i = 0; i < lists.size(); i++) {
			boolean flag = Misc.isTrue(symRecords.get(lists.get(i)), "1");
			if (flag) {
				sb.append(lists.get(i) + "||");
			}
		}
		if (sb.toString().length() > 0) {
			ret = sb.toString().split("\\|\\|");
		}
		return ret;
	}
	/**
	 * 获得今天的症状事件
	 */
	public static String getTodayRecordSyms(String data,boolean isPregnant) {
		String ret = null;
		StringBuilder sb = new StringBuilder();
		SymEvent se = new SymEvent(data);
		HashMap<String, String> symRecords = se.getSymRecords();
		ArrayList<String> lists = EventLogic.getNormalSymRecord();
		if(isPregnant){
			lists.clear();
			lists = EventLogic.getPregnantSymRecord();
		}
		for (int i = 0; i < lists.size(); i++) {
			boolean flag = Misc.isTrue(symRecords.get(lists.get(i)), "1");
			if (flag) {
				sb.append(lists.get(i) + "||");
			}
		}
		// Returns the joined list with its trailing '||' kept, or null when no listed symptom is
		// set to "1".
		ret = sb.toString().length() > 0 ? sb.toString() : null;
		return ret;
	}

	/**
	 * 今日症状事件
	 * 
	 * @return hashmap
	 */
	public HashMap<String, String> getTodaySym() {
		HashMap<String, String> ret = null;
		if (todayRecords != null) {
			// Reads the field directly, so after clearCache this returns null rather than
			// reloading.
			SymEvent se = new SymEvent(todayRecords.get(TYPE.PERIOD_SYM.getId()));
			HashMap<String, String> symRecords = se.getSymRecords();
			ret = symRecords;
		}
		return ret;
	}

	/**
	 * 更新记录
	 * 
	 * @param event
	 * @param remark
	 * @param flag
	 */
	public void saveInfo(long event, String remark, String flag) {
		// 叶酸
		if ("叶酸".equals(remark)) {
			// This literal remark toggles one key inside the symptom entry instead of storing a
			// separate event. Flag "1" adds the key and any other flag removes it, and the
			// remaining keys are joined back with '||' under the symptom id.
			SymEvent se = new SymEvent(getTodayRecords().get(TYPE.PERIOD_SYM.getId()));
			HashMap<String, String> symRecords = se.getSymRecords();
			if ("1".equals(flag)) {
				symRecords.put("叶酸", "1");
			} else {
				symRecords.remove("叶酸");
			}
			String remarkData = Misc.join(symRecords.keySet().toArray(), "||");
			records.put(TYPE.PERIOD_SYM.getId(), remarkData);
		} else if (!TextUtils.isEmpty(remark)) {
			// Otherwise a non-empty remark becomes the event's value and an empty one falls back
			// to flag; for example saveInfo(id, "", "1") stores "1" under id.
			records.put(event, remark);
		} else {
			records.put(event, flag);
		}
		doSaveAsync();
	}
	/**
	 * 保存症状
	 * @param json 数据
	 */
	public void saveSymInfo(String json){
		try {
			// Expects {"sym_data":[{"value":name,"flag":bool},...]}. Each true flag sets name to
			// "1" in today's symptom map and each false flag removes it; any parse error is
			// swallowed and nothing is queued.
			JSONObject json_root = new JSONObject(json);
			JSONArray json_data = json_root.getJSONArray("sym_data");
			if(json_data.length()>0){
				SymEvent symEvent = new SymEvent(getTodayRecords().get(TYPE.PERIOD_SYM.getId()));
				HashMap<String, String> srs = symEvent.getSymRecords();
				JSONObject item;
				for(int i=0;i<json_data.length();i++){
					item = json_data.getJSONObject(i);
					if(item.getBoolean("flag")){
						srs.put(item.getString("value"), "1");
					}else{
						srs.remove(item.getString("value"));
					}
				}
				String remarkData = Misc.join(srs.keySet().toArray(), "||");
				records.put(TYPE.PERIOD_SYM.getId(), remarkData);
			}
			// Runs even for an empty array, so edits queued earlier still get saved.
			doSaveAsync();
		} catch (Exception e) {}
	}
	private void doSaveAsync() {
		MyServices.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				// Keys are copied first because entries are removed from records inside the loop.
				ArrayList<Long> keys = new ArrayList<Long>();
				keys.addAll(records.keySet());
				Map<Long, String> today = getTodayRecords();
				for (Long eventType : keys) {
					// 如果和今天的记录是一样的就不再重复记录
					String oldData = today.get(eventType);
					String curData = records.get(eventType);
					oldData = oldData == null ? "" : oldData;
					curData = curData == null ? "" : curData;
					// An edit equal to the cached value is dropped as a no-op, with missing values
					// compared as "". The one exception is event id 14 with value "1", which is
					// saved again every time.
					if (curData.equals(oldData) && !(14L == eventType && "1".equals(curData))) {
						records.remove(eventType);
					}
				}
				// selectedDay is non-null here because the getTodayRecords call above rebuilt it
				// if clearCache had run.
				EventRecordLogic.saveHashMap(records, selectedDay);
				// 都需要同步
				try {
					if (records.size() > 0) {
						Sync2.getInstance().doSyncCalendar(true, false);
						if (!records.containsKey(TYPE.PERIOD_ST.getId()) && !records.containsKey(TYPE.PERIOD_END.getId()) && !records.containsKey(TYPE.PERIOD_SYM.getId()) || records.containsKey(TYPE.PERIOD_SYM.getId())) {
						}
						// Only start, end or egg entries clear the index cache, and a start entry
						// first refreshes the stored last-period calendar.
						if (records.containsKey(TYPE.PERIOD_ST.getId()) || records.containsKey(TYPE.PERIOD_END.getId()) || records.containsKey(TYPE.PERIOD_EGG.getId())) {
							if (records.containsKey(TYPE.PERIOD_ST.getId())) {
								// 记录开始
								Mix.update_KEY_INFO_LAST_PERIOD_CALENDAR();
							}
							IndexLogic.clearCache();
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/*
	 * 重新设置今日记录
	 */
	public static void reSetTodayRecords() {
		// Reloads the cache from the database for today.
		selectedDay = new ExCalendar(ExCalendar.getTodayDateline());
		todayRecords = EventRecordLogic.getDayEvent(selectedDay).toHashMap();
	}

	/**
	 * 获取今日数据
	 * 
	 * @return todayRecords
	 */
	public static Map<Long, String> getTodayRecords() {
		if (selectedDay == null) {
			selectedDay = new ExCalendar(ExCalendar.getTodayDateline());
		}
		if (todayRecords == null) {
			todayRecords = EventRecordLogic.getDayEvent(selectedDay).toHashMap();
		}
		return todayRecords;
	}

	/**
	 * 清理缓存
	 */
	public static void clearCache(){
		synchronized (lock_self) {
			todayRecords = null;
			selectedDay = null;
		}
		
	}

}
