/*
 * Builds statistics over recent rows of the "events" table for charts and summaries: body
 * temperature, weight, sexual activity, symptom keywords, fetal readings, and per-symptom counts.
 * Every method follows the same path. It builds a parameterised Where (a dateline range plus one
 * or two event type ids), runs findAll while holding DB.muti_thread_lock, closes the DB in a
 * finally block, and then tallies the returned rows in memory. The temperature and weight methods
 * pre-fill a LinkedHashMap with one entry per day, so insertion order follows the days, and they
 * add a summary entry under the key "10010". The methods share no state apart from the database
 * lock.
 */
package com.obnolio.ubaby.logic.index;

import android.text.TextUtils;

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

import org.json.JSONObject;

/**
 * @brief 生育统计数据获取
 * */
public class StatisticsLogic {

    /**
     * Returns the per-day temperature map followed by the "10010" summary. If the query fails, the
     * map holds only the empty day entries.
     */
    public static Map<String, Statistics> getLastMonthTemperatureData() {
        Map<String, Statistics> dataList = new LinkedHashMap<String, Statistics>();
        long today = CalendarLogic20.getTodayDateline();
        // Steps back 30 days from today. The loop below then fills one entry for each day from the
        // day after this point onward.
        long to = CalendarLogic20.date_add(today, -30);
        long length = CalendarLogic20.date_diff(to, today);
        long from = CalendarLogic20.date_add(to, 1);
        // Runs once per day in the span that date_diff reports, advancing from one calendar day at
        // a time.
        for (int i = 0; i < length; i++) {
            Statistics item = new Statistics();
            // Builds the chart label from the numeric dateline. For a value whose last four digits
            // are 0315, 315 / 100 gives 3 and 315 % 100 gives 15, so the label is "3/15".
            item.dateline = from % 10000 / 100 + "/" + from % 100;
            item.datetime = from;
            // The key is the dateline as a decimal string. Query rows are matched to days by this
            // same string form.
            dataList.put(from + "", item);
            from = CalendarLogic20.date_add(from, 1);
        }

        // The lower bound is a fixed offset subtracted from today's value and normalised by
        // getNewDateline. This differs from the day-by-day range used for the map keys.
        Where where = new Where("dateline >= ? and dateline <= ? and event = ? ", new ArrayList<String>());
        where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline() - 2505600) + "");
        where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline()) + "");
        where.second.add(EventLogic.TYPE.PERIOD_BBT.getId() + "");
        ArrayList<HashMap<String, String>> data = null;
        // Holding the shared lock keeps open, query and close in one sequence with other DB users.
        // Any exception is only printed, and data stays null.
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
        // These start values act as sentinels: the first reading replaces both min and max. With
        // no readings they remain 100 and 0.
        float min_temperature = 100;
        float max_temperature = 0;
        int frequency_1 = 0, frequency_2 = 0;
        float total = 0;
        int days = 0;
        if (null != data) {
            for (int i = 0, size = data.size(); i < size; i++) {
                // Rows with a null or empty value are skipped, so they do not count toward days or
                // the average.
                if (data.get(i).get("data") == null || "".equals(data.get(i).get("data"))) {
                    continue;
                }
                // Looks up the day entry by the row's dateline string and stores both the raw text
                // and the parsed float.
                dataList.get(data.get(i).get("dateline")).temperatureValue = data.get(i).get("data");
                float tmp = Float.parseFloat(data.get(i).get("data"));
                dataList.get(data.get(i).get("dateline")).temperature = tmp;
                if (tmp < min_temperature) {
                    min_temperature = tmp;
                }
                if (tmp > max_temperature) {
                    max_temperature = tmp;
                }

                // Counts readings strictly above 37.4 and strictly below 36.0. A reading of
                // exactly 37.4 or 36.0 falls in neither count.
                if (tmp > 37.4) {
                    frequency_1++;
                }
                if (tmp < 36.0F) {
                    frequency_2++;
                }
                total += tmp;
                days++;
            }
            Statistics item = new Statistics();
            // When no usable rows exist, days is 0 and this float division yields NaN, not an
            // exception.
            item.avgTemperature = total / days;
            item.hightTemperature = max_temperature;
            item.lowerTemperature = min_temperature;
            item.frequency_1 = frequency_1;
            item.frequency_2 = frequency_2;
            item.totalDays = days;
            // The summary goes in last, so iterating the map visits it after every day entry.
            dataList.put("10010", item);
        }
        return dataList;
    }

    /**
     * Counts symptom rows in the window whose text contains the given keyword. A row counts at
     * most once, however often the keyword appears in it. Returns 0 if the query fails.
     */
    public static int getLastMonthFolateData() {
        int result = 0;
        Where where = new Where("dateline >= ? and dateline <= ? and event = ? ", new ArrayList<String>());
        where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline() - 2505600) + "");
        where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline()) + "");
        where.second.add(EventLogic.TYPE.PERIOD_SYM.getId() + "");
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
        if (null != data) {
            for (int i = 0, size = data.size(); i < size; i++) {
                String tmp = data.get(i).get("data");
                if (null != tmp && !"".equals(tmp)) {
                    if (tmp.contains("叶酸")) {
                        result++;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Counts symptom rows containing each of two keywords, into frequency_1 and frequency_2. A row
     * can add to both counts. On query failure both stay at their defaults.
     */
    public static Statistics getLastMonthSymData() {
        Statistics result = new Statistics();
        Where where = new Where("dateline >= ? and dateline <= ? and event = ? ", new ArrayList<String>());
        where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline() - 2505600) + "");
        where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline()) + "");
        where.second.add(EventLogic.TYPE.PERIOD_SYM.getId() + "");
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
        int f_tmp1 = 0, f_tmp2 = 0;
        if (null != data) {
            for (int i = 0, size = data.size(); i < size; i++) {
                String tmp = data.get(i).get("data");
                if (null != tmp && !"".equals(tmp)) {
                    if (tmp.contains("吃药"))
                        f_tmp1++;
                    if (tmp.contains("疫苗"))
                        f_tmp2++;
                }
            }
            result.frequency_1 = f_tmp1;
            result.frequency_2 = f_tmp2;
        }
        return result;
    }

    /**
     * Reads both symptom rows and sleep-time rows in one query, then tells them apart by the event
     * column.
     */
    public static Statistics getLastMonthTabooData() {
        Statistics result = new Statistics();
        Where where = new Where("(dateline >= ? and dateline <= ?) and (event = ? or event = ?)", new ArrayList<String>());
        where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline() - 2505600) + "");
        where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline()) + "");
        where.second.add(EventLogic.TYPE.PERIOD_SYM.getId() + "");
        where.second.add(EventLogic.TYPE.PERIOD_SLEEP_TIME.getId() + "");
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
        int f_tmp1 = 0, f_tmp2 = 0;
        int f_tmp3 = 0;
        if (null != data) {
            for (int i = 0, size = data.size(); i < size; i++) {
            	// sleepId holds the sleep event id as a string, so it can be compared with the
            	// event column, which the DB returns as text.
            	String sleepId = "";
            	sleepId = EventLogic.TYPE.PERIOD_SLEEP_TIME.getId()+"";            
            	String tmp = data.get(i).get("data");
            	
                // The keyword checks apply to every row, sleep rows included, if their data text
                // contains either keyword.
                if (null != tmp && !"".equals(tmp)) {
                    if (tmp.contains("抽烟")){
                        f_tmp1++;
                    }
                    if (tmp.contains("喝酒")){
                        f_tmp2++;
                    }
                }
                if(sleepId.equals(data.get(i).get("event"))){
                	String value = "";
                	try {
						// Sleep rows carry JSON. A start_time of "2" or "3" adds to frequency_3.
						// Malformed or null JSON throws, the exception is swallowed, and the row
						// is not counted.
						JSONObject json = new JSONObject(tmp);
						if(json.has("start_time")){
							 value = json.getString("start_time");
							if(value != null ){
								if("3".equals(value) || "2".equals(value)) f_tmp3++;
							}
						}
					} catch (Exception e) {
					}     
                }
            }
            result.frequency_1 = f_tmp1;
            result.frequency_2 = f_tmp2;
            result.frequency_3 = f_tmp3;
        }
        return result;
    }

    /**
     * 获取最近一个月的同房数据
     * 
     * @return
     */
    public static Statistics getLastMothSexData() {
        // Counts sex-event rows in the window whose data is exactly "1". isSex is set only when
        // that count is above zero.
        Statistics result = new Statistics();
        Where where = new Where("dateline >= ? and dateline <= ? and event = ? ", new ArrayList<String>());
        where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline() - 2505600) + "");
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
        int total = 0;
        if (data != null) {
            for (int i = 0, size = data.size(); i < size; ++i) {
                // The comparison is exact, so values such as "0", "" or null are ignored.
                if ("1".equals(data.get(i).get("data")))
                    total++;
            }
        }
        if (total > 0) {
            result.isSex = true;
        }
        result.frequency_1 = total;
        return result;
    }

    public static Map<String, Statistics> getLastMonthWeightData() {
        // Covers the 30 days ending today, through the general overload below.
        return getWeightStatData(30);
    }

    /**
     * @brief 体重统计，体重表格所需数据
     * @param cur 当前时间
     * @param needDays 当前时间需要加减时间
     * @param totalDays 往前的天数
     * */
    public static Map<String, Statistics> getWeightStatData(long cur, int needDays, int totalDays) {
        // cur == 0 means "use today". needDays then shifts the end day, for example -7 to end the
        // window a week earlier.
        Map<String, Statistics> dataList = new LinkedHashMap<String, Statistics>();
        if (cur == 0) {
            cur = CalendarLogic20.getTodayDateline();
        }
        if (needDays != 0) {
            cur = CalendarLogic20.date_add(cur, needDays);
        }
        // With totalDays = 30, the keys run from 29 days before cur up to cur, one LinkedHashMap
        // entry per day.
        long to = CalendarLogic20.date_add(cur, -totalDays);
        long length = CalendarLogic20.date_diff(to, cur);
        long from = CalendarLogic20.date_add(to, 1);
        for (int i = 0; i < length; i++) {
            Statistics item = new Statistics();
            item.dateline = from % 10000 / 100 + "/" + from % 100;
            item.datetime = from;
            // title holds only the day-of-month number, for example 15 for a dateline ending in
            // 15.
            item.title = (from % 100) + "";
            dataList.put(from + "", item);
            from = CalendarLogic20.date_add(from, 1);
        }

        // Unlike the other queries, this range uses the same dateline values as the map keys, from
        // to + 1 through cur. Rows whose data is 0 are excluded in SQL.
        Where where = new Where("data !=0 and dateline >= ? and dateline <= ? and event = ? ", new ArrayList<String>());
        where.second.add(CalendarLogic20.date_add(to, 1) + "");
        where.second.add(cur + "");
        where.second.add(EventLogic.TYPE.PERIOD_WEIGHT.getId() + "");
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
        // The sentinel bounds are replaced by the first positive weight. Non-positive values never
        // change min or max, but still add to total and days.
        float min_weight = 200;
        float max_weight = 0;
        float total = 0.0f;
        int days = 0;
        if (null != data) {
            for (int i = 0, size = data.size(); i < size; i++) {
                if (data.get(i).get("data") == null || "".equals(data.get(i).get("data"))) {
                    continue;
                }
                // The raw weight string is stored in temperatureValue and the parsed value in
                // weight.
                dataList.get(data.get(i).get("dateline")).temperatureValue = data.get(i).get("data");
                float tmp = Float.parseFloat(data.get(i).get("data"));
                dataList.get(data.get(i).get("dateline")).weight = tmp;
                if (tmp > 0.00f) {
                    if (tmp < min_weight) {
                        min_weight = tmp;
                    }
                    if (tmp > max_weight) {
                        max_weight = tmp;
                    }
                }
                total += tmp;
                days++;
            }
            Statistics item = new Statistics();
            // WeightField is an inner class, so it has to be created through an existing
            // Statistics instance.
            Statistics.WeightField field = item.new WeightField();
            field.maxWeight = max_weight;
            field.minWeight = min_weight;
            item.weightField = field;
            // avgTemperature carries the average weight here. With no rows it is NaN, because days
            // is 0.
            item.avgTemperature = total / days;// 计算平均体重
            item.totalDays = days;
            dataList.put("10010", item);
        }
        return dataList;
    }

    /**
     * @brief 计算最近 totalDays 天内的体重统计
     * */
    public static Map<String, Statistics> getWeightStatData(int totalDays) {
        return getWeightStatData(0, 0, totalDays);
    }

    /**
     * @brief 统计疾病症状
     * */
    public static Map<String, Statistics> getLastMonthSymsData() {
        // Returns two entries, "symptom" and "taboo". Each SymField holds three substring counts.
        // If the query fails, the map is empty.
        Map<String, Statistics> dataList = new LinkedHashMap<String, Statistics>();
        Where where = new Where("dateline >= ? and dateline <= ? and event = ? ", new ArrayList<String>());
        where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline() - 2505600) + "");
        where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline()) + "");
        where.second.add(EventLogic.TYPE.PERIOD_SYM.getId() + "");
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
        if (null != data) {
            Statistics symStatistics = new Statistics();
            Statistics banStatistics = new Statistics();
            int nausea_count = 0, headache_count = 0, diarrhea_count = 0;// 恶心、头疼、腹泻
            int ban_1 = 0, ban_2 = 0, ban_3 = 0;// 吃药、抽烟、喝酒
            for (int i = 0, size = data.size(); i < size; i++) {
                String tmp = data.get(i).get("data");
                if (null != tmp && !"".equals(tmp)) {
                    if (tmp.contains("恶心"))
                        nausea_count++;
                    if (tmp.contains("头疼"))
                        headache_count++;
                    if (tmp.contains("腹泻"))
                        diarrhea_count++;

                    if (tmp.contains("吃药"))
                        ban_1++;
                    // These checks use single-character substrings, so they match more wording
                    // than the two-character keywords in getLastMonthTabooData.
                    if (tmp.contains("烟"))
                        ban_2++;
                    if (tmp.contains("酒"))
                        ban_3++;
                }
            }
            Statistics.SymField symField = symStatistics.new SymField();
            symField.frequency_1 = nausea_count;
            symField.frequency_2 = headache_count;
            symField.frequency_3 = diarrhea_count;
            symStatistics.symField = symField;
            Statistics.SymField banField = banStatistics.new SymField();
            banField.frequency_1 = ban_1;
            banField.frequency_2 = ban_2;
            banField.frequency_3 = ban_3;
            banStatistics.symField = banField;
            dataList.put("symptom", symStatistics);
            dataList.put("taboo", banStatistics);
        }
        return dataList;
    }

    /**
     * Queries fetal-movement and heart-rate rows together and routes each row by its parsed event
     * id. Rows with empty data are ignored for both kinds.
     */
    public static Statistics getLastMonthFetusData() {
        Statistics result = new Statistics();
        Where where = new Where("dateline >= ? and dateline <= ? and (event = ? or event = ?) ", new ArrayList<String>());
        where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline() - 2505600) + "");
        where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline()) + "");
        where.second.add(EventLogic.TYPE.FETAL_MOVEMENT.getId() + "");
        where.second.add(EventLogic.TYPE.FETAL_FHR.getId() + "");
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
        int total_1 = 0, total_2 = 0;
        // The sentinels show up in the result when a kind has no readings. Movement min then
        // becomes 100 * 12 = 1200 with max 0, and heart-rate min stays 300 with max 0.
        int min_fetal = 100, max_fetal = 0;
        int min_fhr = 300, max_fhr = 0;
        if (null != data) {
            for (int i = 0, size = data.size(); i < size; i++) {
                // Parses the event column as an int. Each branch below checks one type id.
                int event = Integer.parseInt(data.get(i).get("event"));
                String str = data.get(i).get("data");
                if (event == EventLogic.TYPE.FETAL_MOVEMENT.getId() && !TextUtils.isEmpty(str)) {
                    ++total_1;
                    // Misc.parseInt is called with 0 as the fallback argument, and that 0 can
                    // lower the minimum.
                    int tmp = Misc.parseInt(str, 0);
                    if (tmp > max_fetal) {
                        max_fetal = tmp;
                    }
                    if (tmp < min_fetal) {
                        min_fetal = tmp;
                    }
                } else if (event == EventLogic.TYPE.FETAL_FHR.getId() && !TextUtils.isEmpty(str)) {
                    ++total_2;
                    int tmp = Misc.parseInt(str, 0);
                    if (tmp > max_fhr) {
                        max_fhr = tmp;
                    }
                    if (tmp < min_fhr) {
                        min_fhr = tmp;
                    }
                }

            }
        }
        result.frequency_1 = total_1;
        result.frequency_2 = total_2;
        // The stored movement values are scaled by 12. A reading of 5 becomes 60.
        result.maxFetalMovement = max_fetal * 12;
        result.minFetalMovement = min_fetal * 12;
        result.maxFHR = max_fhr;
        result.minFHR = min_fhr;
        return result;
    }

    /**
     * @Title: getLastMonthAllSymsData
     * @Description: 获取所有疾病数据的易于排序的形式
     * @return: String
     */
    public static String getLastMonthAllSymsData() {
        // The map is seeded with every symptom name from getUbabySymRecord at count 0, so the
        // output keeps that list's order, not the order of the counts.
        Map<String, Integer> symMap = new LinkedHashMap<String, Integer>();
        ArrayList<String> symList = EventLogic.getUbabySymRecord();
        for (String str : symList) {
            symMap.put(str, 0);
        }

        Where where = new Where("dateline >= ? and dateline <= ? and event = ? ", new ArrayList<String>());
        where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline() - 2505600) + "");
        where.second.add(CalendarLogic20.getNewDateline(ExCalendar.getTodayDateline()) + "");
        where.second.add(EventLogic.TYPE.PERIOD_SYM.getId() + "");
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
        String s = null;
        if (null != data) {
            for (int i = 0, size = data.size(); i < size; i++) {
                HashMap<String, String> singleData = data.get(i);
                String value = singleData.get("data");
                // Rows with null data are skipped. Each matching name adds one per row, however
                // often it appears in that row.
                if (value == null) continue;
                for (String str : symList) {
                    if (value.contains(str)) {
                        int count = symMap.get(str);
                        symMap.put(str, ++count);
                        singleData.remove(str);
                        value = singleData.get("data");
                    }
                }
            }

            StringBuilder resultSb = new StringBuilder();
            for (Map.Entry<String, Integer> entry : symMap.entrySet()) {
                int frequency = entry.getValue();
                String f = "";
                // Names with a zero count are left out. A query failure returns null, and no
                // matches returns an empty string.
                if (frequency > 0) {
                    // zero-pad to two digits so the counts sort as strings
                    if (frequency >= 10) {
                        f += frequency + "";
                    } else {
                        f += "0" + frequency;
                    }
                    // Each entry is written as "name,NN||", so a symptom seen 4 times adds
                    // "name,04||" to the string.
                    resultSb.append(entry.getKey());
                    resultSb.append(",");
                    resultSb.append(f);
                    resultSb.append("||");

                }
            }
            s = resultSb.toString();
        }

        return s;

    }
}
