/*
 * Builds per-day chart data for statistics screens from stored event records: fetal-movement
 * frequency, basal body temperature, mood terms and physical symptoms. Each public getter works
 * out a day window ending at cur. A cur of 0 means today, and needDays shifts the end. The getter
 * reads that window's events of one type through getRangeData and returns a LinkedHashMap keyed by
 * the dateline as a decimal string, so iteration follows insertion order. Most getters first fill
 * one slot per day and then copy record values onto matching slots, and the symptom getters also
 * append a summary entry under key "10010". A null result means the range was inverted, the query
 * returned null, or, for some getters, nothing usable was found.
 */
package com.obnolio.ubaby.stat.logic;

import android.text.TextUtils;

import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventLogic;
import com.obnolio.ubaby.logic.event.SymptomCatalog;
import com.obnolio.ubaby.model.event.Sym;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FCourseDataProvider {
    /**
     * Single shared instance created lazily by getInstance through syncInit; the outer class keeps
     * no other state, so every result depends only on the arguments and the database.
     */
    private static FCourseDataProvider instance;

    /**
     * Synchronized so two threads reaching getInstance together still create one instance; the
     * null check is repeated here because the caller's check ran outside the lock.
     */
    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new FCourseDataProvider();
        }
    }

    public static FCourseDataProvider getInstance() {
        if (instance == null)
            syncInit();
        return instance;
    }

    /**
     * 获取胎动数据
     * 
     * @param cur
     *            当前位置
     * @param needDays
     *            更新后的当前位置
     * @param totalDays
     *            总天数
     * @param flag
     *            未使用
     * @return Map<String, FetalStatData>
     */
    public Map<String, FetalStatData> getFetalStatData(long cur, int needDays, int totalDays, boolean flag) {
        // A zero cur stands for today; needDays then moves the window end, e.g. needDays = -7
        // pages one week back.
        if (cur == 0) {
            cur = CalendarLogic20.getTodayDateline();
        }

        if (needDays != 0) {
            cur = CalendarLogic20.date_add(cur, needDays);
        }

        // to is the day before the first slot: the query reads to through cur inclusive, but the
        // slots below start at to + 1, so a record whose normalized dateline equals to finds no
        // slot and is dropped.
        long to = CalendarLogic20.date_add(cur, -totalDays);

        ArrayList<HashMap<String, String>> eventList = null;
        Map<String, FetalStatData> dataList = new LinkedHashMap<String, FetalStatData>();

        long eventTypeId = EventLogic.TYPE.FETAL_MOVEMENT.getId();
        eventList = getRangeData(eventTypeId, to, cur);

        // Null comes back only when getRangeData returned null, for example when a negative
        // totalDays inverts the range; an empty result still yields totalDays slots with frequency
        // -1.
        if (eventList == null) {
            return null;
        }

        // 对数据处理--key dateline
        long from = CalendarLogic20.date_add(to, 1);
        // Prefills one slot per displayed day so every day has a point; frequency -1 marks a day
        // without a usable record and is replaced only when a record for that day yields an
        // average.
        for (int i = 0; i < totalDays; i++) {
            FetalStatData item = new FetalStatData();

            item.dateline = from;

            // 按日期转换弄显示的字符串
            long year = from / 10000;
            long month = (from % 10000) / 100;
            long day = from % 100;

            // Datelines are split arithmetically: for from = 50112, year = 5, month = 1, day = 12,
            // giving "05", "01" and "12" joined with the year, month and day strings from
            // resources.
            String date = Misc.toString((year < 10 ? "0" + year : year)) + Misc.getStrValue(R.string.year) + Misc.toString((month < 10 ? "0" + month : month))
                    + Misc.getStrValue(R.string.month) + Misc.toString((day < 10 ? "0" + day : day)) + Misc.getStrValue(R.string.day_1);

            item.date = date;
            // The x-axis label is the bare day number without padding, e.g. "5" rather than "05".
            item.xGague = "" + day;
            item.frequency = -1;
            dataList.put("" + from, item);

            from = CalendarLogic20.date_add(from, 1);
        }

        for (HashMap<String, String> record : eventList) {

            // Record datelines pass through CalendarLogic20.getNewDateline before lookup, so only
            // records whose normalized key equals a slot key written above are used.
            String key_dateline = "" + CalendarLogic20.getNewDateline(Misc.parseLong(record.get("dateline"), 0));
            String data = record.get("data");
            if (TextUtils.isEmpty(data)) {
                continue;
            }

            try {
                // Rows arrive in ascending dateline order, so when several records fall on one day
                // the last one that yields an average overwrites the earlier ones.
                if (null != dataList.get(key_dateline)) {
                    // Malformed JSON or a non-object entry throws here; the exception is swallowed
                    // and that day keeps whatever value it already had.
                    JSONObject dataJson = new JSONObject(data);
                    float result = getFetalFrequency(dataJson);
                    if (result != -1) {
                        // The averaged hourly count is scaled by 12 and truncated, e.g. entries of
                        // 3 and 5 per hour average to 4 and store 48; a -1 from getFetalFrequency
                        // leaves the slot untouched.
                        dataList.get(key_dateline).frequency = (int) (12 * result);
                    }
                }
            } catch (Exception e) {
            }
        }

        return dataList;
    }

    /**
     * Averages the times_p_h counts of the entries in a record's JSON object, where each value is
     * itself a JSON object in string form; only entries lasting at least 1*60*60 count, and -1
     * signals that none qualified.
     */
    private float getFetalFrequency(JSONObject dataJson) throws JSONException {
        float result = 0;
        int times = 0;
        Iterator<String> keys = dataJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = dataJson.getString(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            JSONObject valueJson = new JSONObject(value);
            if (valueJson != null && valueJson.length() > 0) {
                int frequency = 0;
                // A missing or unparsable times_p_h counts as 0 yet still adds to the divisor when
                // the duration qualifies, which pulls the average down.
                if (valueJson.has("times_p_h")) {
                    String frequencyValue = valueJson.getString("times_p_h");
                    frequency = Misc.parseInt(frequencyValue, 0);
                }

                long duration = 1 * 60 * 60;// 默认持续时间是1小时
                // Without time_duration the entry is taken as lasting one hour; an unparsable
                // duration becomes 0 and the entry is skipped.
                if (valueJson.has("time_duration")) {
                    String durationSting = valueJson.getString("time_duration");
                    duration = Misc.parseLong(durationSting, 0);
                }

                if (duration >= 1 * 60 * 60) {
                    result += frequency;
                    times++;
                }
            }
        }

        // Example: entries with durations 3600 and 1800 and rates 6 and 10 count only the first,
        // returning 6.0.
        return times > 0 ? result / times : -1;
    }

    /**
     * 获取胎动数据
     * 
     * @param days
     * @return
     */
    public Map<String, FetalStatData> getFetalStatData(int days) {
        // Window of days ending today with no shift; the flag argument is passed as false.
        return getFetalStatData(0, 0, days, false);
    }

    /**
     * 体温数据
     * 
     * @param cur
     *            当前位置
     * @param needDays
     *            更新后的当前位置
     * @param totalDays
     *            总天数
     * @param flag
     *            是否倒序处理记录 true 是，false 否
     * @return Map<String, TemperatureStatData>
     */
    public Map<String, TemperatureStatData> getTemperatureData(long cur, int needDays, int totalDays, boolean flag) {
        if (cur == 0) {
            cur = CalendarLogic20.getTodayDateline();
        }

        if (needDays != 0) {
            cur = CalendarLogic20.date_add(cur, needDays);
        }

        long to = CalendarLogic20.date_add(cur, -totalDays);

        ArrayList<HashMap<String, String>> data = null;
        Map<String, TemperatureStatData> dataList = new LinkedHashMap<String, TemperatureStatData>();
        long eventTypeId = EventLogic.TYPE.PERIOD_BBT.getId();
        data = getRangeData(eventTypeId, to, cur);
        // Unlike the three-argument overload, no empty slots are created: only days with a
        // non-empty record get an entry, keyed by the record's raw dateline.
        if (data != null) {
            // 对数据处理--key dateline
            int size = data.size();
            // flag picks the insertion order: false walks records oldest first and true newest
            // first, so the map iterates in that order. A second record on the same dateline
            // replaces the value but keeps the key's first position, so the record processed last
            // wins.
            if (!flag) {
                for (int i = 0; i < size; i++) {
                    if (data.get(i).get("data") == null || "".equals(data.get(i).get("data"))) {
                        continue;
                    }
                    TemperatureStatData item = new TemperatureStatData();
                    long from = Misc.parseLong(data.get(i).get("dateline"), 0);
                    // A dateline that fails to parse becomes 0 and the record is skipped.
                    if (from > 0) {
                        item.xGague = "" + from % 100;
                        item.dateline = from;
                        // 按日期转换弄显示的字符串
                        long year = from / 10000;
                        long month = (from % 10000) / 100;
                        long day = from % 100;
                        String date = Misc.toString((year < 10 ? "0" + year : year)) + Misc.getStrValue(R.string.year) + Misc.toString((month < 10 ? "0" + month : month))
                                + Misc.getStrValue(R.string.month) + Misc.toString((day < 10 ? "0" + day : day)) + Misc.getStrValue(R.string.day_1);

                        item.date = date;
                        float tmp = Misc.parseFloat(data.get(i).get("data"), 0);
                        item.tValue = tmp;
                        // Readings from 35 to 37.5 map linearly onto 1..6, two steps per degree,
                        // e.g. 36.5 gives 1 + 1.5 * 2 = 4; anything outside that band, including
                        // unparsable data read as 0, gets 0.5, below every in-range level.
                        if (tmp > 37.5 || tmp < 35) {
                            item.tClass = 0.5f;// 体温小于35度或者大于37.5度定义为0.5这个等级
                        } else {
                            item.tClass = 1 + (item.tValue - 35) * 2;// 由于体温= 1/2、1、1 1/2。。。点5个等级。因此tClass =
                            // 1+ （T值 -35）*2
                        }
                        dataList.put("" + from, item);
                    }
                }

            } else {
                // Same conversion as the forward branch, walking from the last, newest record back
                // to the first.
                for (int i = size - 1; i > -1; i--) {
                    if (data.get(i).get("data") == null || "".equals(data.get(i).get("data"))) {
                        continue;
                    }
                    TemperatureStatData item = new TemperatureStatData();
                    long from = Misc.parseLong(data.get(i).get("dateline"), 0);
                    if (from > 0) {
                        item.xGague = "" + from % 100;

                        item.dateline = from;
                        // 按日期转换弄显示的字符串
                        long year = from / 10000;
                        long month = (from % 10000) / 100;
                        long day = from % 100;
                        String date = Misc.toString((year < 10 ? "0" + year : year)) + Misc.getStrValue(R.string.year) + Misc.toString((month < 10 ? "0" + month : month))
                                + Misc.getStrValue(R.string.month) + Misc.toString((day < 10 ? "0" + day : day)) + Misc.getStrValue(R.string.day_1);

                        item.date = date;
                        float tmp = Misc.parseFloat(data.get(i).get("data"), 0);
                        item.tValue = tmp;
                        if (tmp > 37.5 || tmp < 35) {
                            item.tClass = 0.5f;// 体温小于35度或者大于37.5度定义为0.5这个等级
                        } else {
                            item.tClass = 1 + (item.tValue - 35) * 2;// 由于体温= 1/2、1、1 1/2。。。点5个等级。因此tClass =
                            // 1+ （T值 -35）*2
                        }

                        dataList.put("" + from, item);
                    }
                }
            }

            // This overload turns an empty result into null, so callers must handle null whenever
            // the window had no valid readings.
            if (dataList.size() == 0) {
                dataList = null;
            }

        } else {
            dataList = null;
        }

        return dataList;
    }

    /**
     * 体温数据
     * 
     * @param cur
     *            当前位置
     * @param needDays
     *            更新后的当前位置
     * @param totalDays
     *            总天数
     * @return Map<String, TemperatureStatData>
     */
    public Map<String, TemperatureStatData> getTemperatureData(long cur, int needDays, int totalDays) {

        if (cur == 0) {
            cur = CalendarLogic20.getTodayDateline();
        }

        if (needDays != 0) {
            cur = CalendarLogic20.date_add(cur, needDays);
        }

        // to is the day before the first slot; slots cover to + 1 through cur, while the query
        // also includes to, whose records find no slot.
        long to = CalendarLogic20.date_add(cur, -totalDays);

        ArrayList<HashMap<String, String>> data = null;
        Map<String, TemperatureStatData> dataList = new LinkedHashMap<String, TemperatureStatData>();
        long eventTypeId = EventLogic.TYPE.PERIOD_BBT.getId();
        data = getRangeData(eventTypeId, to, cur);
        if (data != null) {
            // 对数据处理--key dateline
            long from = CalendarLogic20.date_add(to, 1);
            for (int i = 0; i < totalDays; i++) {
                TemperatureStatData item = new TemperatureStatData();

                item.xGague = "" + from % 100;

                item.dateline = from;

                // 按日期转换弄显示的字符串
                long year = from / 10000;
                long month = (from % 10000) / 100;
                long day = from % 100;

                String date = Misc.toString((year < 10 ? "0" + year : year)) + Misc.getStrValue(R.string.year) + Misc.toString((month < 10 ? "0" + month : month))
                        + Misc.getStrValue(R.string.month) + Misc.toString((day < 10 ? "0" + day : day)) + Misc.getStrValue(R.string.day_1);

                item.date = date;
                // tClass 0 and the default tValue 0 mark a day without a reading; any record
                // yields at least 0.5, so 0 stays distinguishable.
                item.tClass = 0;
                dataList.put("" + from, item);

                from = CalendarLogic20.date_add(from, 1);
            }

            int size = data.size();
            for (int i = 0; i < size; i++) {
                // The lookup uses the record's dateline string exactly as stored, so it must equal
                // the "" + from key written above; empty data or a day outside the slots skips the
                // record.
                if (data.get(i).get("data") == null || "".equals(data.get(i).get("data")) || null == dataList.get(data.get(i).get("dateline"))) {
                    continue;
                }
                // Later records on the same day overwrite earlier ones because rows arrive in
                // ascending dateline order; unparsable data becomes 0 and lands in class 0.5.
                float tmp = Misc.parseFloat(data.get(i).get("data"), 0);
                dataList.get(data.get(i).get("dateline")).tValue = tmp;
                if (tmp > 37.5 || tmp < 35) {

                    dataList.get(data.get(i).get("dateline")).tClass = 0.5f;// 体温小于35度或者大于37.5度定义为0.5这个等级
                } else {
                    // 由于体温= 1/2、1、1 1/2。。。点5个等级。因此tClass = 1+ （T值 -35）*2
                    dataList.get(data.get(i).get("dateline")).tClass = 1 + (dataList.get(data.get(i).get("dateline")).tValue - 35) * 2;
                }
            }

        } else {
            // Null only when getRangeData returned null; an empty window still returns totalDays
            // slots with tClass 0.
            dataList = null;
        }

        return dataList;
    }

    /**
     * 获取温度数据
     * 
     * @param days
     *            天数
     * @return
     */
    public Map<String, TemperatureStatData> getTemperatureData(int days) {
        // Window of days ending today with no shift.
        return getTemperatureData(0, 0, days);
    }

    /**
     * One day's point on the fetal-movement chart; frequency holds 12 times the averaged hourly
     * count, or -1 when the day has no qualifying record.
     */
    public class FetalStatData {
        public long dateline;// 时间戳
        public float frequency; // 频率
        public String xGague;// X刻度（日）
        public String date;

        @Override
        public String toString() {
            return "{ dateline = " + dateline + " frequency = " + frequency + " xGague =  " + xGague + "}";
        }

    }

    /**
     * One day's point on the temperature chart; tValue is the reading and tClass its level, 0.5 or
     * 1..6 from the temperature getters, or 0 for an empty slot in the three-argument overload.
     */
    public class TemperatureStatData {
        public long dateline;// 时间戳
        public float tValue; // 实际体温值
        public float tClass; // 体温等级 (1 1/2 2 。。。。)
        public String date; // 日期描述
        public String tLevel;// 模拟高低温
        public String xGague;// X刻度（日）

        @Override
        public String toString() {
            return "{ dateline = " + dateline + " tValue = " + tValue + " tClass =  " + tClass + " date = " + date + "  tLevel = " + tLevel + " xGague =  " + xGague + "}";
        }
    }

    public class WeightStatData {
        public long dateline;// 时间戳
        public float weightValue; // 实际体重值
        public float wClass; // 体重等级
        public String xGague;// X刻度

        @Override
        public String toString() {
            return "{ dateline = " + dateline + " weightValue = " + weightValue + " xGague =  " + xGague + "  wClass =" + wClass + "}";
        }
    }

    /**
     * Shared by getMentalState and getPhysicalSymptoms: each day item carries per-term flags in
     * value, and one extra summary item holds the symMap totals, plus realSymIndex for physical
     * symptoms.
     */
    public class MentalStatData {
        public long dateline;// 时间戳
        /**
         * value[i] is 1 when the i-th catalog term appeared in a record for that day and 0
         * otherwise; the array must be at least as long as the term list being iterated.
         */
        public int value[] = new int[5]; // 各症状的记录状态
        public int xIndex;// x索引
        public int yIndex; // y索引
        public String date; // 日期描述
        public String title;// 状态描述
        public String xGague;// X刻度（月/日）
        public Map<String, Integer> symMap = null;
        public ArrayList<Integer> realSymIndex;// 记录出现过的症状位置
        public int id;

        // 无参构造
        public MentalStatData() {
            value = new int[5];
        }

        /**
         * Sizes value for a longer term list; getPhysicalSymptoms passes 32.
         */
        public MentalStatData(int value) {
            this.value = new int[value];
        }

        @Override
        public String toString() {
            return "{ dateline = " + dateline + " xIndex = " + xIndex + "value =" + value + " yIndex =  " + yIndex + "  title =" + title + "}";
        }
    }

    /**
     * 获取心情记录数据
     * 
     * @param cur
     *            现在时间
     * @param needDays
     * @param totalDays
     *            总天数
     */
    public Map<String, MentalStatData> getMentalState(long cur, int needDays, int totalDays) {

        if (cur == 0) {
            cur = CalendarLogic20.getTodayDateline();
        }

        if (needDays != 0) {
            cur = CalendarLogic20.date_add(cur, needDays);
        }

        long to = CalendarLogic20.date_add(cur, -totalDays + 1);
        // -totalDays+1 是因为日期范围也是根据dateline，而totalDays是天数。
        // 假设cur是1016 ，totalDays是7天。则to应该是1010.要返回1010,1011,,,1016.

        ArrayList<HashMap<String, String>> data = null;
        Map<String, MentalStatData> dataList = new LinkedHashMap<String, MentalStatData>();
        long eventTypeId = EventLogic.TYPE.PERIOD_SYM.getId();
        data = getRangeData(eventTypeId, to, cur);
        if (data != null) {
            // symMap starts with every mood term at 0 in catalog order, so the summary also lists
            // unseen terms; it counts matching records, so two records on one day count twice.
            ArrayList<String> symList = SymptomCatalog.getMoodTerms();
            Map<String, Integer> symMap = new LinkedHashMap<String, Integer>();
            for (String str : symList) {
                symMap.put(str, 0);
            }
            // 对数据处理--key dateline
            long from = to;
            // Slots run from to through cur inclusive, totalDays of them; id is the slot's
            // position from 0, and xGague here is a padded month/day label such as "01/12".
            for (int i = 0; i < totalDays; i++) {
                MentalStatData item = new MentalStatData();

                item.id = i;
                item.dateline = from;

                // 按日期转换弄显示的字符串
                long year = from / 10000;
                long month = (from % 10000) / 100;
                long day = from % 100;

                String date = Misc.toString((year < 10 ? "0" + year : year)) + Misc.getStrValue(R.string.year) + Misc.toString((month < 10 ? "0" + month : month))
                        + Misc.getStrValue(R.string.month) + Misc.toString((day < 10 ? "0" + day : day)) + Misc.getStrValue(R.string.day_1);

                item.date = date;

                item.xGague = Misc.toString((month < 10 ? "0" + month : month)) + "/" + Misc.toString((day < 10 ? "0" + day : day));

                dataList.put("" + from, item);

                from = CalendarLogic20.date_add(from, 1);
            }

            int size = data.size();
            StringBuilder sb = new StringBuilder();
            boolean isTrue = false;

            for (int i = 0; i < size; i++) {
                sb.setLength(0);
                sb.append(data.get(i).get("data"));
                // A null data field is appended as the text "null", so only empty strings are
                // skipped by this check.
                if (!StringsUtils.isNotEmpty(sb)) {
                    continue;
                }
                String singleData = sb.toString();
                // Matching uses the record's raw dateline string as the slot key; records outside
                // the window's slots are ignored.
                if (!dataList.containsKey(data.get(i).get("dateline"))) {
                    continue;
                }

                int index = 0;
                for (String str : symList) {
                    // Terms are matched by substring, so a term that occurs inside a longer
                    // recorded term also counts; title ends up as the last matching term in
                    // catalog order.
                    if (singleData.contains(str)) {
                        isTrue = true;
                        symMap.put(str, symMap.get(str).intValue() + 1);
                        StringsUtils.delete(singleData, str);
                        dataList.get(data.get(i).get("dateline")).value[index] = 1;
                        dataList.get(data.get(i).get("dateline")).title = str;
                    } else {
                        dataList.get(data.get(i).get("dateline")).value[index] = 0;
                    }
                    index++;
                }

            }

            // isTrue is set only when some term matched in some record. In that case a summary
            // item with only symMap set is appended under key "10010" after all day slots, so
            // callers iterating the map must tell it apart. With no match the whole result is null
            // even though day slots were built.
            if (isTrue) {
                MentalStatData item = new MentalStatData();
                item.symMap = symMap;
                dataList.put("10010", item);
            } else {
                dataList = null;
            }

        } else {
            dataList = null;
        }

        return dataList;
    }

    /**
     * Same day window, slots and substring matching as getMentalState, but over the titles of the
     * symptom catalog's Sym entries, with 32-wide flag arrays and no title set; the summary also
     * records which catalog positions ever matched.
     */
    public Map<String, MentalStatData> getPhysicalSymptoms(long cur, int needDays, int totalDays) {

        if (cur == 0) {
            cur = CalendarLogic20.getTodayDateline();
        }

        if (needDays != 0) {
            cur = CalendarLogic20.date_add(cur, needDays);
        }

        long to = CalendarLogic20.date_add(cur, -totalDays + 1);
        // -totalDays+1 是因为日期范围也是根据dateline，而totalDays是天数。
        // 假设cur是1016 ，totalDays是7天。则to应该是1010.要返回1010,1011,,,1016.

        ArrayList<HashMap<String, String>> data = null;
        Map<String, MentalStatData> dataList = new LinkedHashMap<String, MentalStatData>();
        long eventTypeId = EventLogic.TYPE.PERIOD_SYM.getId();
        data = getRangeData(eventTypeId, to, cur);

        if (data == null) {
            return null;
        }

        ArrayList<Sym> symList = SymptomCatalog.getSymptomSyms();

        // Unlike the mood version, a title gains a key only when it first matches, so the map
        // holds only seen symptoms in first-seen order, each counted once per matching record.
        Map<String, Integer> symMap = new LinkedHashMap<String, Integer>();// 存储所有症状状态
        // 对数据处理--key dateline
        long from = to;
        // Each day slot holds 32 flags, so the symptom catalog must not be longer than that.
        for (int i = 0; i < totalDays; i++) {
            // item的value[]表示当天所有症状的状态
            MentalStatData item = new MentalStatData(32);

            item.id = i;
            item.dateline = from;

            // 按日期转换弄显示的字符串
            long year = from / 10000;
            long month = (from % 10000) / 100;
            long day = from % 100;

            String date = Misc.toString((year < 10 ? "0" + year : year)) + Misc.getStrValue(R.string.year) + Misc.toString((month < 10 ? "0" + month : month))
                    + Misc.getStrValue(R.string.month) + Misc.toString((day < 10 ? "0" + day : day)) + Misc.getStrValue(R.string.day_1);

            item.date = date;

            item.xGague = Misc.toString((month < 10 ? "0" + month : month)) + "/" + Misc.toString((day < 10 ? "0" + day : day));

            dataList.put("" + from, item);

            from = CalendarLogic20.date_add(from, 1);
        }

        int size = data.size();
        StringBuilder sb = new StringBuilder();
        boolean isTrue = false;
        // Distinct catalog indexes that matched in any record, in first-seen order, e.g. matches
        // at 3, then 1, then 3 give [3, 1].
        ArrayList<Integer> realSymIndex = new ArrayList<Integer>();// 真实症状对应位置
        for (int i = 0; i < size; i++) {
            sb.setLength(0);
            sb.append(data.get(i).get("data"));
            if (!StringsUtils.isNotEmpty(sb)) {
                continue;
            }
            String singleData = sb.toString();// dateline的那天症状记录数据
            if (!dataList.containsKey(data.get(i).get("dateline"))) {
                continue;
            }

            int index = 0;
            for (Sym str : symList) {
                if (singleData.contains(str.title)) {
                    isTrue = true;

                    if (symMap.containsKey(str.title)) {
                        int count = symMap.get(str.title);
                        count += 1;
                        symMap.put(str.title, count);
                    } else {
                        symMap.put(str.title, 1);
                    }

                    StringsUtils.delete(singleData, str.title);

                    dataList.get(data.get(i).get("dateline")).value[index] = 1;

                    if (!realSymIndex.contains(index)) {
                        realSymIndex.add(index);
                    }
                } else {
                    dataList.get(data.get(i).get("dateline")).value[index] = 0;
                }
                index++;
            }

        }

        // The summary entry under "10010" holds symMap and realSymIndex; if nothing matched
        // anywhere, the result is null.
        if (isTrue) {
            MentalStatData item = new MentalStatData();
            item.symMap = symMap;
            item.realSymIndex = realSymIndex;
            dataList.put("10010", item);
        } else {
            dataList = null;
        }

        return dataList;
    }

    /**
     * 获取日期范围内的数据，包括头尾
     * 
     * @param eventTypeId
     * @param begin
     * @param end
     * @return
     */
    private ArrayList<HashMap<String, String>> getRangeData(long eventTypeId, long begin, long end) {
        // An inverted range, which a negative totalDays produces, yields null without touching the
        // database.
        if (begin > end) {
            return null;
        }

        ArrayList<HashMap<String, String>> list = null;
        // 日期范围，记录类型，正序，最多10000个数据
        String sql = "dateline >= ? and dateline <= ?  and event in (?)";

        // Placeholders are bound in order begin, end, type id by appending to the Where's argument
        // list; both bounds are inclusive and a single event type is matched.
        Where where = new Where(sql, new ArrayList<String>());
        ((ArrayList<String>) where.second).add("" + begin);
        ((ArrayList<String>) where.second).add("" + end);
        ((ArrayList<String>) where.second).add("" + eventTypeId);
        // Database access is serialized on DB.muti_thread_lock, and the DB is closed in finally
        // even when findAll throws.
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB("events");
                // Rows come back as string maps read by the keys "dateline" and "data", ordered by
                // dateline ascending and capped at 10000; the getters rely on that order when
                // later records overwrite earlier ones on the same day.
                list = db.findAll(where, "dateline asc", 10000);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        // After a thrown exception list is still null, and each getter here passes that on as a
        // null result.
        return list;
    }

}
