/*
 * Turns cycle positions into percentage scores and combines them with sex and ovulation-test
 * events from the "events" table. Each phase has a fixed table indexed by the 1-based day within
 * that phase, and a default score applies when the day falls outside the table. getTodayFactor
 * scores today. getDetailFactor walks IndexLogic's rainbow date boundaries and fills currentData
 * with a phase and day number per date, and createFactorData turns that into a JSON list with sex
 * markers. getLastMonthFactorAndSexData and getPregnantRateData build ordered per-day maps and
 * then overlay event rows, which are read under DB.muti_thread_lock with a DB opened and closed
 * per query.
 */
package com.obnolio.ubaby.logic.index;

import android.text.TextUtils;
import android.util.Pair;

import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventLogic;
import com.obnolio.ubaby.model.period.Statistics;
import com.obnolio.ubaby.utils.extend.ExCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactorLogic {
	/**
	 * Created lazily by getInstance on its first call; the public constructor can still make
	 * separate instances, each with its own IndexLogic.
	 */
	private static FactorLogic instance;
	
	
	/**
	 * These defaults apply when the day number is outside its table; for example, period day 8
	 * exceeds the seven entries and scores 7.
	 */
	private final int period_default_percentage = 7;//月经缺省默认评分
	private final int follicle_default_percentage = 25;//卵泡缺省默认评分
	private final int ovulation_default_percentage = 40;//排卵缺省默认评分
	private final int luteal_default_percentage = 2;//黄体缺省默认评分
	private final int ovulation_day_percentage = 90;//排卵日评分
	
	/**
	 * Entry k is the score for day k+1 of the phase; for example, ovulation day 6 reads
	 * ovulationNormal[5] = 90.
	 */
	private final int[] periodNormal = {4, 2, 3, 4, 3, 5, 7};//月经
	private final int[] follicleNormal = {12, 14, 17, 23};//卵泡
	private final int[] ovulationNormal = {35, 48, 66, 74, 88, 90, 87, 72, 51, 43};//排卵
	private final int[] lutealNormal = {35, 26, 22, 18, 14, 12, 8, 4, 2};//黄体

	/**
	 * A LinkedHashMap keeps insertion order, so createFactorData emits dates in the order
	 * getDetailFactor visited them.
	 */
	private HashMap<Long, PosData> currentData = new LinkedHashMap<Long, PosData>();
	/**
	 * getDetailFactor rewrites these fields on every call. eggDay ends as the last visited date
	 * whose calendar day is flagged isEgg.
	 */
	long todayDateline = 0;
	long startDate = 0;
	long endDate = 0;
	long eggDay = 0;
    private IndexLogic indexLogic;
    
	public FactorLogic() {
        indexLogic = new IndexLogic();
	}
	
	public static FactorLogic getInstance(){
		if(instance == null){
			instance = new FactorLogic();
		}
		return instance;
	}
	
	/**
	 * 获取当天系数
	 * @return
	 */
	public int getTodayFactor(){
        // Drops IndexLogic's static cache before the position is read.
        IndexLogic.clearDataCache();
		if(indexLogic == null){
			indexLogic = new IndexLogic();
		}
		// Stays -1 when there is no position or no phase matches; it becomes 0 only when
		// IndexLogic is not ready, so callers can tell the two cases apart.
		int result = -1;
		if(indexLogic.isReady()){
			Pair<IndexLogic.PosType, Integer> pair =  indexLogic.getTodayPos();
			int eggday = indexLogic.getEggday();
			if(pair != null && pair.first != null){
				switch (pair.first) {
				case PERIOD1:
				case PERIOD2:
					// Accepts days 1 to 7 only; for example, day 3 gives periodNormal[2] = 3,
					// while day 0 or day 9 gives the default 7.
					if(pair.second > 0 && pair.second < periodNormal.length + 1){
						result = periodNormal[pair.second - 1];
					}else{
						result = period_default_percentage;
					}
					break;
				case LUANPAO:
					if(pair.second > 0 && pair.second < follicleNormal.length + 1){
						result = follicleNormal[pair.second - 1];
					}else{
						result = follicle_default_percentage;
					}
					break;
				case EGG:
					// A position equal to IndexLogic's egg day scores 90 before any table lookup;
					// other EGG days use ovulationNormal.
					if(pair.second == eggday){
						result = ovulation_day_percentage;
					}else{
						if(pair.second > 0 && pair.second < ovulationNormal.length + 1){
							result = ovulationNormal[pair.second - 1];
						}else{
							result = ovulation_default_percentage;
						}
					}
					break;
				case HUANGTI:
					if(pair.second > 0 && pair.second < lutealNormal.length + 1){
						result = lutealNormal[pair.second - 1];
					}else{
						result = luteal_default_percentage;
					}
					break;
				default:
					break;
				}
			}
		}else{
			result = 0;
		}
		return result;
	}
	
	/**
	 * 获取彩虹图范围内每天的系数及同房数据
	 * @return
	 */
    public JSONObject getDetailFactor() {
		if (indexLogic == null) {
			indexLogic = new IndexLogic();
		}
		IndexLogic.clearDataCache();
		todayDateline = CalendarLogic20.getTodayDateline();
		int todayIndex = 0;
		currentData.clear();
		// If IndexLogic is not ready, the range collapses to today and the map stays empty, so the
		// JSON has an empty list and todayIndex 0.
		startDate = endDate = todayDateline;
		
		if (indexLogic.isReady()) {
            // Consecutive entries bound one phase. Setting endDate one day before the last entry
            // excludes that final boundary from the range.
            ArrayList<Long> lastTenMonth = indexLogic.getRainbowData().dates;
            startDate = lastTenMonth.get(0);
            int dataSize = lastTenMonth.size();
            endDate = CalendarLogic20.date_add(lastTenMonth.get(dataSize - 1), -1);
            long diff = CalendarLogic20.date_diff(startDate, endDate);
            // Loads one calendar range around the midpoint of the span; diff / 2 uses integer
            // division.
            CalendarLogic20.CalendarDays calendarDays = CalendarLogic20.getRange(CalendarLogic20.date_add(startDate, diff / 2));

            // 每个阶段对应相邻两个日期之间的天数，下标按 dataSize - 1 循环
            int i = 0;
            int j = 0;
            // Phases take dates in enum order. j is never reset, so each phase continues from the
            // day after the previous phase ended.
            for (IndexLogic.PosType posType : IndexLogic.PosType.values()) {
                long start = lastTenMonth.get(i);
                long end = lastTenMonth.get(i + 1);
                long dateline = CalendarLogic20.date_add(startDate, j);
                while (dateline < end) {
                    // Counts the dates before today, which makes todayIndex today's 0-based
                    // position in the list when today lies in range.
                    if (dateline < todayDateline) {
                        todayIndex++;
                    }
                    PosData data = new PosData();
                    // CalendarDays is keyed by the dateline's string form, so the long is
                    // concatenated into text.
                    if (calendarDays.containsKey(dateline + "")) {
                        CalendarLogic20.CalendarDay calendarDay = calendarDays.get(dateline + "");
                        data.isEgg = calendarDay.isEgg;
                        if (calendarDay.isEgg) {
                            eggDay = dateline;
                        }
                    }
                    data.posType = posType;
                    // Counts from 1 at the phase's start; a date two days after the start gives
                    // whichDay 3.
                    data.whichDay = (int) CalendarLogic20.date_diff(start, dateline) + 1;

                    currentData.put(dateline, data);
                    // Each date is recomputed from startDate plus the running offset, not from the
                    // previous date.
                    dateline = CalendarLogic20.date_add(startDate, ++j);
                }
                // Wraps the boundary index. For example, with three dates i runs 0, 1, 0, 1. Once
                // it wraps, end falls at or before the current date, so later phases add no days.
                i = (i + 1) % (dataSize - 1);
            }
        }
		return createFactorData(currentData, todayIndex, startDate, endDate);
	}

	private JSONObject createFactorData(HashMap<Long, PosData> currentData, int todayIndex, long start, long end){
		if(currentData == null){
			return null;
		}
		JSONObject outData = new JSONObject();
		JSONArray resultArray = new JSONArray();
		// Reads both bounds inclusively. A non-null map, even an empty one, keeps haveSexData
		// true.
		Map<Long, String> sexData = getSexData(start, end);
		boolean haveSexData = true;
		if(sexData == null){
			haveSexData = false;
		}
		Set<Map.Entry<Long, PosData>> tmpDatas = currentData.entrySet();
		for (Map.Entry<Long, PosData> entry : tmpDatas) {
			long datelineT = entry.getKey();
			PosData posData = entry.getValue();
			JSONObject node = new JSONObject();
			try {
				// Splits the last four digits into two-digit halves without leading zeros, so a
				// value ending in 0905 becomes "9-5".
				node.put("dateline", (datelineT % 10000 / 100) + "-" + (datelineT % 100));
				// Uses the one-argument scorer, which compares whichDay with IndexLogic's egg day.
				node.put("value", getFactorByPosType(posData));

				if (haveSexData) {
					boolean isSex = false;
					// Scans the sex map linearly for each date; the first matching key ends the
					// scan, and only the value "1" counts as sex.
					for (Map.Entry<Long, String> sex : sexData.entrySet()) {
						long key = sex.getKey();
						String value = sex.getValue();
						if (datelineT == key) {
							if (value != null && "1".equals(value)) {
								isSex = true;
							}
							break;
						}
					}
					// Sex codes are "1" for a recorded sex event, "2" for no record on a day in
					// the EGG phase, and "0" otherwise.
					if (isSex) {
						node.put("sex", "1");
					} else {
						if (posData.posType != null && posData.posType == IndexLogic.PosType.EGG) {
							node.put("sex", "2");
						} else {
							node.put("sex", "0");
						}
					}
				} else {
					if (posData.posType != null && posData.posType == IndexLogic.PosType.EGG) {
						node.put("sex", "2");
					} else {
						node.put("sex", "0");
					}
				}

				resultArray.put(node);
			} catch (JSONException e) {
			}
		}

		try {
			outData.put("todayIndex", todayIndex);
			outData.put("list", resultArray);
		} catch (JSONException e) {
		}

		return outData;
	}

    /**
     * Returns 0 for a null phase. The EGG peak of 90 is chosen when whichDay equals IndexLogic's
     * egg day, and the tables apply otherwise.
     */
    public int getFactorByPosType(PosData posdata) {
        int result = 0;
        int eggday = indexLogic.getEggday();
        if (posdata.posType != null) {
            switch (posdata.posType) {
                case PERIOD1:
                case PERIOD2:
                    if (posdata.whichDay > 0 && posdata.whichDay < periodNormal.length + 1) {
                        result = periodNormal[posdata.whichDay - 1];
                    } else {
                        result = period_default_percentage;
                    }
                    break;
                case LUANPAO:
                    if (posdata.whichDay > 0 && posdata.whichDay < follicleNormal.length + 1) {
                        result = follicleNormal[posdata.whichDay - 1];
                    } else {
                        result = follicle_default_percentage;
                    }
                    break;
                case EGG:
                    if (posdata.whichDay == eggday) {
                        result = ovulation_day_percentage;
                    } else {
                        if (posdata.whichDay > 0 && posdata.whichDay < ovulationNormal.length + 1) {
                            result = ovulationNormal[posdata.whichDay - 1];
                        } else {
                            result = ovulation_default_percentage;
                        }
                    }
                    break;
                case HUANGTI:
                    if (posdata.whichDay > 0 && posdata.whichDay < lutealNormal.length + 1) {
                        result = lutealNormal[posdata.whichDay - 1];
                    } else {
                        result = luteal_default_percentage;
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

	/**
	 * Same tables as the one-argument version, but the EGG peak is chosen from the PosData.isEgg
	 * flag instead of IndexLogic's egg day.
	 */
	public int getFactorByPosType(PosData posdata, boolean hasEggDay){
		int result = 0;
		if(posdata.posType != null){
			switch (posdata.posType) {
			case PERIOD1:
			case PERIOD2:
				if(posdata.whichDay > 0 && posdata.whichDay < periodNormal.length + 1){
					result = periodNormal[posdata.whichDay - 1];
				}else{
					result = period_default_percentage;
				}
				break;
			case LUANPAO:
				if(posdata.whichDay > 0 && posdata.whichDay < follicleNormal.length + 1){
					result = follicleNormal[posdata.whichDay - 1];
				}else{
					result = follicle_default_percentage;
				}
				break;
			case EGG:
				if(posdata.isEgg){
					result = ovulation_day_percentage;
				}else{
					if(posdata.whichDay > 0 && posdata.whichDay < ovulationNormal.length + 1){
						result = ovulationNormal[posdata.whichDay - 1];
					}else{
						result = ovulation_default_percentage;
					}
				}
				break;
			case HUANGTI:
				if(posdata.whichDay > 0 && posdata.whichDay < lutealNormal.length + 1){
					result = lutealNormal[posdata.whichDay - 1];
				}else{
					result = luteal_default_percentage;
				}
				break;
			default:
				break;
			}
		}
		return result;
	}


	/**
	 * Inner class that holds one date's phase and its 1-based day within that phase; it needs an
	 * enclosing FactorLogic instance to construct.
	 */
	public class PosData{
		public boolean isEgg = false;
		public IndexLogic.PosType posType;
		public int whichDay;
		public String weekValue = "";
		public String dateText = "";
	}
	
	/**
	 * 获取最近30天的系数及同房数据
	 * @return
	 */
	public Map<String, Statistics> getLastMonthFactorAndSexData() {
		Map<String, Statistics> dataList = new LinkedHashMap<String, Statistics>();

		long today = CalendarLogic20.getTodayDateline();
		// With to = today - 30, length is 30 and from starts at today - 29, so the loop covers the
		// 30 days ending with today.
		long to = CalendarLogic20.date_add(today, -30);

		long length = CalendarLogic20.date_diff(to, today);
		long from = CalendarLogic20.date_add(to, 1);
		for (int i = 0; i < length; i++) {
			Statistics item = new Statistics();
			item.dateline = (from % 10000 / 100) + "/" + (from % 100);
			item.datetime = from;

			IndexLogic.TodayInfo todayInfo = IndexLogic.getTodayInfo(from);
			// Days without cycle info are marked invalid and given the fixed factor "5".
			if (todayInfo != null) {
				PosData posData = new PosData();
				posData.posType = todayInfo.posType;
				posData.whichDay = todayInfo.pos;
				// A toEggday of 0 marks the ovulation day itself, while isDanger covers the whole
				// EGG phase.
				posData.isEgg = todayInfo.toEggday == 0 ? true : false;
				item.isEgg = posData.isEgg;
				item.hasValidData = true;
				item.isDanger = todayInfo.posType == IndexLogic.PosType.EGG ? true : false;
				// The factor comes from the eggday-based scorer, not from the isEgg flag set just
				// above.
				item.factorValue = getFactorByPosType(posData) + "";
			} else {
				item.hasValidData = false;
				item.factorValue = "5";
			}

			dataList.put(from + "", item);
			from = CalendarLogic20.date_add(from, 1);
		}

		// Queries the same 30 days as the map: today minus 29 × 86400 seconds, converted by
		// getNewDateline.
		Where where = new Where("dateline >= ? and dateline <= ? and event = ? ", new ArrayList<String>());
		where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline() - 29 * 86400) + "");
		where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline()) + "");
		where.second.add(EventLogic.TYPE.PERIOD_SEX.getId() + "");

		ArrayList<HashMap<String, String>> data = null;

		synchronized (DB.muti_thread_lock) {
			DB db = null;
			try {
				db = new DB("events");
				data = db.findAll(where);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

		if (data != null) {
			int size = data.size();
			for (int i = 0; i < size; i++) {
				// Each row is looked up by its dateline text, which has to equal the map's key
				// form, from + "".
				if (data.get(i).get("data").equals("1")) {
					dataList.get(data.get(i).get("dateline")).isSex = true;
				}
			}
		}

		return dataList;
	}

	/**
	 * Both bounds are inclusive. An unparsable dateline becomes key 0, a later row on the same
	 * date replaces an earlier one, and a failed query yields an empty map.
	 */
	public Map<Long, String> getSexData(long startTime, long endTime) {
		Map<Long, String> result = new LinkedHashMap<Long, String>();
		Where where = new Where("dateline >= ? and dateline <= ? and event = ? ", new ArrayList<String>());
		where.second.add(startTime + "");
		where.second.add(endTime + "");
		where.second.add(EventLogic.TYPE.PERIOD_SEX.getId() + "");
		ArrayList<HashMap<String, String>> data = null;
		synchronized (DB.muti_thread_lock) {
			DB db = null;
			try {
				db = new DB("events");
				data = db.findAll(where);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

		if (data != null) {
			int size = data.size();
			for (int i = 0; i < size; i++) {
				long dateline = Misc.parseLong(data.get(i).get("dateline"), 0);
				result.put(dateline, data.get(i).get("data"));
			}
		}
		return result;
	}
	
	/**
	 * Returns null for a reversed range, for bounds that are not new-format datelines, or when the
	 * query throws. Otherwise it returns up to 10000 rows in ascending dateline order.
	 */
	private ArrayList<HashMap<String, String>> getRangeData(long begin, long end) {
		ArrayList<HashMap<String, String>> list = null;
		// 不符合要求的范围
		if (begin > end || !CalendarLogic20.isNewDateline(begin) || !CalendarLogic20.isNewDateline(end)) {
			return list;
		}
		String sql = "dateline >= ? and dateline <= ?  and event in (?, ?)";
		Where where = new Where(sql, new ArrayList<String>());
		where.second.add(begin + "");
		where.second.add(end + "");
		where.second.add(EventLogic.TYPE.PERIOD_SEX.getId()+"");
		where.second.add(EventLogic.TYPE.OVULATION_TEST.getId()+"");
		
		synchronized (DB.muti_thread_lock) {
			DB db = null;
			try {
				db = new DB("events");
				list = db.findAll(where, "dateline asc", 10000);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return list;
	}
	
	/**
	 * 获取受孕率数据
	 * @param cur 开始时间
	 * @param needDays 需要添加的天数
	 * @param totalDays 总天数
	 * @return
	 */
	public LinkedHashMap<String, LoveData> getPregnantRateData(long cur, int needDays, int totalDays) {
		LinkedHashMap<String, LoveData> dataMap = new LinkedHashMap<String, FactorLogic.LoveData>();

		// Moves the start by needDays before anything else, so both the calendar and the event
		// range use the shifted day.
		if (needDays != 0) {
			cur = CalendarLogic20.date_add(cur, needDays);
		}
		CalendarLogic20.CalendarDays calendarDays = CalendarLogic20.getRange(cur, false);

		// The event range spans totalDays + 1 days inclusive, while the map holds only totalDays;
		// rows on the extra day find no entry and are skipped.
		ArrayList<HashMap<String, String>> eventList = getRangeData(cur, CalendarLogic20.date_add(cur, totalDays));

		for (int i = 0; i < totalDays; i++) {
			LoveData love = new LoveData();
			long dateline = CalendarLogic20.date_add(cur, i);
			CalendarLogic20.CalendarDay calendarDay = calendarDays.get(dateline);
			IndexLogic.TodayInfo today = IndexLogic.getToday(calendarDays, dateline, calendarDay, false);
			if (today != null && today.posType != null) {
				PosData pos = new PosData();
				pos.posType = today.posType;
				pos.whichDay = today.pos;
				pos.isEgg = today.toEggday == 0 ? true : false;
				// Divides the score by ten. For example, ovulation day 3 scores 66, giving 6.6,
				// which is above 5, so the day is suggested and marked "AB"; follicle day 4 gives
				// 2.3 and "A". Days without cycle info keep a null resultValue.
				love.bidderValue = getFactorByPosType(pos) / 10f;//标写值
				if (love.bidderValue > 5) {
					love.suggestLove = true;
					love.recommendOfPeriod = true;
					love.resultValue = "AB";
				} else {
					love.resultValue = "A";
				}
			}
			love.dateline = dateline;
			dataMap.put(dateline + "", love);
		}

		if (eventList != null) {
			int eventSize = eventList.size();
			long OVULATION_TEST_ID = EventLogic.TYPE.OVULATION_TEST.getId();
			long PERIOD_SEX_ID = EventLogic.TYPE.PERIOD_SEX.getId();
			// Incremented on every path, so index always equals the current record's position in
			// eventList.
			int index = 0;
			for (HashMap<String, String> record : eventList) {
				// Normalises the row's dateline so it matches the map's keys.
				String key_dateline = CalendarLogic20.getNewDateline(Misc.parseLong(record.get("dateline"), 0)) + "";
				int eventTypeId = Misc.parseInt(record.get("event"), 0);
				String data = record.get("data");
				
				LoveData tmpData = dataMap.get(key_dateline);
				if (tmpData == null) {
					index++;
					continue;
				}

				if (TextUtils.isEmpty(data)) {
				} else {
					// Any sex value except "0" counts. In resultValue, A is the base, B means
					// suggested and C means loved, giving "ABC" or "AC".
					if (eventTypeId == PERIOD_SEX_ID && !("0".equals(data))) {
						tmpData.hasLoved = true;
						if (tmpData.suggestLove) {
							tmpData.resultValue = "ABC";
						} else {
							tmpData.resultValue = "AC";
						}
					} 
					// A positive test has type "4" or "5" under key "43200". It affects five days,
					// from two days before the test date to two days after.
					if (isRecordEffectHCG(data) && eventTypeId == OVULATION_TEST_ID) {
						try {
							JSONObject dataJson = new JSONObject(data);
							if (dataJson != null && dataJson.has("43200")) {
								String value = dataJson.getString("43200");
								if (!TextUtils.isEmpty(value)) {
									JSONObject valueJson = new JSONObject(value);
									if (valueJson != null && valueJson.has("type")) {
										String content = valueJson.getString("type");
										if ("4".equals(content) || "5".equals(content)) {
											// Starts at the record just after the current one.
											int tIndex = index + 1;
											for (int i = -2; i < 3; i++) {
												String key = CalendarLogic20.date_add(Misc.parseLong(key_dateline, 0), i) + "";
												LoveData tmp = dataMap.get(key);
												if (tmp != null) {
													if (i == 0) {
														tmp.isRealHCG = true;
													} else if (i > 0) {
														// tIndex walks forward from the record after the current
														// one, one record per later day, without
														// matching dates. A later day is also marked real
														// when that record is a positive test.
														if (tIndex < eventSize) {
															HashMap<String, String> rd = eventList.get(tIndex);
															String nextData = rd.get("data");
															if (isRecordEffectHCG(nextData)) {
																tmp.isRealHCG = true;
															}
															tIndex++;
														}
														// Neighbouring days, before or after, are marked as
														// passively affected; only the test day itself is
														// set real unconditionally.
														tmp.isPassiveImpact = true;
													} else {
														tmp.isPassiveImpact = true;
													}
													// Because rows arrive in ascending date order, a day
													// already marked "AC" by an earlier sex row is
													// upgraded here to "ABC" through hasLoved.
													tmp.suggestLove = true;
													tmp.recommendOfHCG = true;
													if (tmp.hasLoved) {
														tmp.resultValue = "ABC";
													} else {
														tmp.resultValue = "AB";
													}
													dataMap.put(key, tmp);
												}
											}
										}
									}
								}
							}
						} catch (Exception e) {
						}
					}
					dataMap.put(key_dateline, tmpData);
				}
				index++;
			}
		}
		return dataMap;
	}

	/**
	 * Returns false for null, empty or non-JSON data, or when the nested "43200" or "type" key is
	 * missing, because every parse failure is caught.
	 */
	private boolean isRecordEffectHCG(String data) {
		try {
			JSONObject dataJson = new JSONObject(data);
			if (dataJson != null && dataJson.has("43200")) {
				String value = dataJson.getString("43200");
				if (!TextUtils.isEmpty(value)) {
					JSONObject valueJson = new JSONObject(value);
					if (valueJson != null && valueJson.has("type")) {
						String content = valueJson.getString("type");
						return "4".equals(content) || "5".equals(content);
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Per-day result for getPregnantRateData; resultValue grows from "A" as the period score and
	 * events add B and C.
	 */
	public class LoveData {
		public long dateline;
		public float bidderValue;//系数标写值
		public String resultValue;//点的结果值 A AB ABC
		public boolean hasLoved = false;//当天是否有性事
		public boolean suggestLove = false;//当天是否建议同房
		public boolean recommendOfPeriod = false;//是否因为排卵期建议同房
		public boolean recommendOfHCG = false;//是否因为HCG建议同房
		public boolean isRealHCG = false;//是否是真实的hcg数据
		public boolean isPassiveImpact = false;//是否被动受影响

		@Override
		public String toString() {
			// Prints all fields except isRealHCG and isPassiveImpact.
			return " { dateline = " + dateline + "  bidderValue = " + bidderValue + "  resultValue = " + resultValue + "   hasLoved = " + hasLoved + "   suggestLove = " + suggestLove + "   recommendOfPeriod = " + recommendOfPeriod + "  recommendOfHCG = " + recommendOfHCG + "}";
		}
	}
}
