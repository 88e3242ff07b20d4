/*
 * Turns event rows from the "events" table into per-day chart points for fetal movement, basal
 * body temperature and symptom charts, keyed by the dateline string. Each public loader turns its
 * start, frameStep and step arguments into a day window, asks queryEvents for the matching event
 * type, and then either pre-builds one point per day and fills the days that have data, or builds
 * points only from the rows it gets back. Datelines are treated as yyyyMMdd numbers: division and
 * modulo by 10000 and 100 give the year, month and day for the labels. Callers get the one shared
 * instance from getInstance, and a null result means the query failed or there was nothing to
 * chart.
 */
package com.obnolio.ubaby.stat.chart2;

import android.text.TextUtils;

import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.event.SymptomCatalog;
import com.obnolio.ubaby.model.event.Sym;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询成点的辅助帮助类
 */
public class ChartDataLoader {
    /**
     * Shared instance, created lazily on the first getInstance call and kept for the life of the
     * process.
     */
    private static ChartDataLoader instance;

    
    /**
     * One weight reading for a chart, with weightClass as its position on the value axis and
     * xLabel as its axis text.
     */
    public class WeightPoint{
        public long dateline;
        public float weightValue;
        public float weightClass;//对应轴位置
        public String displayDate;
        public String xLabel;
        @Override
        public String toString() {
            return "{ dateline = " + dateline + " weightValue = " + weightValue + " xGague =  " + xLabel
                    + "  wClass =" + weightClass + "}";
        }

    }
    
    /**
     * One day of the fetal movement chart; frequency stays -1 when the day has no record of at
     * least an hour.
     */
    public class MovementPoint{
        public long dateline;
        public float frequency;//对应轴位置
        public String displayDate;
        public String xLabel;
        @Override
        public String toString() {
            return "{ dateline = " + dateline + " frequency = " + frequency + " xGague =  " + xLabel
                    + "}";
        }

    }
   
    /**
     * One day of the temperature chart; tValue is the reading and tClass its position on the value
     * axis, as computed by the loaders below.
     */
    public class TemperaturePoint{
        public long dateline;
        public float tValue;
        public float tClass;//对应轴位置
        public String displayDate;
        public String tLevel;
        public String xLabel;
        @Override
        public String toString() {
            return "{ dateline = " + dateline + " tValue = " + tValue + " tClass =  " + tClass
                    + " date = " + displayDate + "  tLevel = " + tLevel+ " xGague =  " + xLabel  + "}";
        }

    }
    /**
     * One day of a symptom chart, where values[k] is 1 when the k-th catalog term was found in
     * that day's record; one extra point stored under key "10010" carries only the totals.
     */
    public class SymptomPoint{
        public long dateline;
        public int index;
        public int xIndex;
        public int[] values;
        public int yIndex;
        public String title;
        public String displayDate;
        public String xLabel;
        /**
         * Filled only on the "10010" background point, mapping each symptom title to the number of
         * records that contained it.
         */
        public Map<String,Integer> symptomCounts=null;
        /**
         * Filled only by loadSymptomsWithSyms: the distinct value slots that had a hit, in the
         * order they were first seen.
         */
        public ArrayList<Integer> symptomIndexes;


        /**
         * 默认构造5个症状.
         */
        public SymptomPoint() {
            // Five slots, one per mood term that loadSymptoms walks through.
            values = new int[5];
        }

        /**
         * 构造X个症状
         * @param yLen X个症状.
         */
        public SymptomPoint(int yLen) {
            // Used with 32 in loadSymptomsWithSyms so each symptom from the catalog has its own
            // slot.
            values = new int[yLen];
        }

        @Override
        public String toString() {
            return "{ dateline = " + dateline + " xIndex = " + xIndex + "value =" + values
                    + " yIndex =  " + yIndex + "  title =" + title + "}";
        }
    }

    /**
     * Synchronized and checked again inside so that two threads racing on the first call still end
     * up with one instance.
     */
    private static synchronized void createInstance() {
        if (ChartDataLoader.instance == null) {
            ChartDataLoader.instance = new ChartDataLoader();
        }

    }

    /**
     * Checks once without the lock to keep later calls cheap, and takes the synchronized path only
     * while the instance is still missing.
     */
    public static ChartDataLoader getInstance() {
        if (ChartDataLoader.instance == null) {
            ChartDataLoader.createInstance();
        }
        return ChartDataLoader.instance;
    }

    /**
     * 查询从某日开始指定日期条数的胎动数据.
     * @param start 开始日期.
     * @param step 天数
     * @param current 是否是当月数据(currentMonth)
     * @return 胎动数据, 折线图时注意这个
     */
    public Map<String, MovementPoint> loadFetalMovement(long start, int frameStep, int step, boolean current) {
        // A start of 0 means "end the window today"; any other value is a yyyyMMdd dateline that
        // ends the window.
        if (start == 0) { // 默认数据，查到当天
            start = CalendarLogic20.getTodayDateline();
        }
        // frameStep moves the window end by that many days, so -7 pages the chart one week back.
        if(frameStep != 0){
            start = CalendarLogic20.addDays(start, frameStep);
        }
        // The query runs from start minus step days up to start, inclusive, but slots are built
        // only from the day after startLong, so rows on startLong have no slot and are dropped.
        long startLong = CalendarLogic20.addDays(start, -step);
        Map<String, MovementPoint> mPointList = new LinkedHashMap<String, ChartDataLoader.MovementPoint>();

        ArrayList<HashMap<String, String>> eventsInfo = queryEvents(
                PeriodData.PeriodType.FETAL_MOVEMENT.getId(), startLong, start);
        if (eventsInfo != null) {
            // 初始化数据
            long currentTime = CalendarLogic20.addDays(startLong, 1);

            // 构造固定条数
            for (int i = 0; i < step; i++) {
                // Builds exactly step empty slots in date order; the LinkedHashMap keeps that
                // order for the chart's x axis.
                MovementPoint mPoint = new MovementPoint();
                mPoint.dateline = currentTime;
                // Splits the yyyyMMdd dateline: a day part of 7 yields the padded "07" in
                // displayDate and the plain "7" in xLabel.
                long year = currentTime / 10000;
                long month = (currentTime % 10000) / 100;
                long day = currentTime % 100;
                mPoint.displayDate = MiscUtils.toStringSafe(year < 10 ? "0" + year : year)
                        + MiscUtils.getStringResource(R.string.year)
                        + MiscUtils.toStringSafe(month < 10 ? "0" + month : month)
                        + MiscUtils.getStringResource(R.string.month)
                        + MiscUtils.toStringSafe(day < 10 ? "0" + day : day)
                        + MiscUtils.getStringResource(R.string.day_1);
                mPoint.xLabel = (day + "");
                // -1 marks "no qualifying data" so the chart can tell an empty day from a real
                // zero.
                mPoint.frequency = -1;
                mPointList.put(currentTime + "", mPoint);
                currentTime = CalendarLogic20.addDays(currentTime, 1);
            }
            for (HashMap<String, String> info : eventsInfo) {
                // Rows are keyed through toDateline on the parsed value so the lookup matches the
                // slot keys; a missing or bad dateline parses to 0 and finds no slot.
                String time = CalendarLogic20.toDateline(MiscUtils.parseLongOr(info.get("dateline"), 0))
                        + "";
                String data = info.get("data");
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                JSONObject json;
                try {
                    // Rows for days outside the built slots are skipped before any JSON is parsed.
                    if (mPointList.get(time) == null) {
                        continue;
                    }
                    json = new JSONObject(data);
                    float times = averageTimesPerHour(json);
                    if (-1 != times) {
                        // The hourly average is scaled by 12 and truncated, so an average of 5 per
                        // hour becomes frequency 60.
                        mPointList.get(time).frequency =((int)(times * 12));
                    }
                } catch (Exception e) {
                    // A malformed data string only skips that row and leaves the day at -1.
                    continue;
                }
            }

        } else {
            // null here means queryEvents failed or the window was inverted, unlike an empty map
            // of -1 slots.
            return null;
        }

        return mPointList;

    }

    /***
     * 计算一天胎动数据(可能会有多条记录)的平均每小时次数,
     * 没有满1小时的记录时返回-1.
     * @throws JSONException
     */
    private float averageTimesPerHour(JSONObject json) throws JSONException {
        // Each key of json holds one session as a JSON string; the result is the plain mean of
        // times_p_h over sessions lasting at least 3600 seconds.
        float average = 0;
        Iterator<String> iterator = json.keys();
        //每个值是一条胎动记录的json字符串:{time_duration:x,times_p_h:z}

        int size = 0, times = 0;
        while (iterator.hasNext()) {
            String key = iterator.next();
            String jsonStr = json.getString(key);
            if (TextUtils.isEmpty(jsonStr)) {
                continue;
            }
            JSONObject jObj = new JSONObject(jsonStr);
            if (jObj == null || jObj.length() <= 0) {
                continue;
            }
            // A missing or unparsable times_p_h counts as 0 but still adds to the session count,
            // which lowers the average.
            int timeMinute = jObj.has("times_p_h") ? MiscUtils.parseIntOr(jObj.getString("times_p_h"),
                    0) : 0;
            // A session with no time_duration is taken as a full hour and counted; one with a
            // duration that does not parse gets 0 and is skipped.
            long timeSecond = jObj.has("time_duration") ? MiscUtils.parseLongOr(
                    jObj.getString("time_duration"), 0) : 3600l;
            if (timeSecond < 3600l) {//时间小于1个小时忽略
                continue;
            }
            size++;
            times += timeMinute;
        }
        // For example, sessions with times_p_h 4 for 3600 s, 6 for 7200 s and 9 for 1800 s give (4
        // + 6) / 2 = 5, since the 1800 s session is ignored.
        if (size > 0) {
            average = (float) times / size;
        } else  {//表明这一天全部都是在1小时之内,
            return -1;
        }

        return average;
    }

    /**
     * 默认从当前时间向前查询出数据外加x轴的坐标
     * @param step 天数
     */
    public Map<String, MovementPoint> loadFetalMovement(int step) {
        // Window ends today and covers the last step days.
        return loadFetalMovement(0, 0, step, false);
    }
    
    /**
     * 查询从某日开始指定日期条数的体温数据
     * @param start 开始日期.
     * @param step 天数
     * @param current 是否是当月数据(currentMonth)
     * @return 体温数据
     */
    public Map<String, TemperaturePoint> loadTemperature(long start, int frameStep, int step, boolean current) {
        // Same window rules as loadFetalMovement, but only days with a reading get a point, so the
        // map can be shorter than step.
        if (start == 0) { // 默认数据，查到当天
            start = CalendarLogic20.getTodayDateline();
        }
        if(frameStep != 0){
            start = CalendarLogic20.addDays(start, frameStep);
        }
        long startLong =CalendarLogic20.addDays(start, -step);
        ArrayList<HashMap<String, String>> tInfos = queryEvents(PeriodData.PeriodType.PERIOD_BBT.getId(), startLong, start);

        Map<String, TemperaturePoint> tPointLists = new LinkedHashMap<String, TemperaturePoint>();
        if (tInfos != null) {
            int size = tInfos.size();
            // When current is false, rows are walked in the ascending dateline order from
            // queryEvents, so the map runs oldest to newest.
            if (!current) {
                    for (int i = 0; i < size; i++) {
                        //过滤掉data为空的体温的项
                        if(tInfos.get(i).get("data") == null || "".equals(tInfos.get(i).get("data"))){
                            continue;
                        }
                        TemperaturePoint tPoint = new TemperaturePoint();
                        long dateline = MiscUtils.parseLongOr(tInfos.get(i).get("dateline"), 0);
                        // Rows whose dateline is missing or not a number parse to 0 and are
                        // dropped.
                        if(dateline <= 0 ){
                            continue;
                        }
                        // Unlike the fetal movement path, the key and dateline come straight from
                        // the stored value without toDateline.
                        tPoint.xLabel = dateline % 100 + "";
                        tPoint.dateline = dateline;
                        long year = tPoint.dateline / 10000;
                        long month = (tPoint.dateline % 10000) / 100;
                        long day = tPoint.dateline % 100;
                        tPoint.displayDate = MiscUtils.toStringSafe(year < 10 ? "0" + year : year)
                                + MiscUtils.getStringResource(R.string.year)
                                + MiscUtils.toStringSafe(month < 10 ? "0" + month : month)
                                + MiscUtils.getStringResource(R.string.month)
                                + MiscUtils.toStringSafe(day < 10 ? "0" + day : day)
                                + MiscUtils.getStringResource(R.string.day_1);
                        // Data that does not parse as a float becomes 0, which falls outside the
                        // range and is drawn at 0.5.
                        float tem = MiscUtils.parseFloatOr(tInfos.get(i).get("data"), 0);
                        tPoint.tValue = tem;
                        // Readings from 35 to 37.5 map linearly onto 1 to 6, so 36.2 gives (36.2 -
                        // 35) * 2 + 1 = 3.4; anything outside that range is pinned to 0.5 below
                        // the scale.
                        if (tem > 37.5 || tem < 35) {
                            tPoint.tClass = .5f;
                        } else {
                            tPoint.tClass = (tem - 35) * 2 + 1;
                        }
                        // A second row for the same dateline replaces the earlier point, but the
                        // key keeps its first insertion position.
                        tPointLists.put(dateline + "", tPoint);
                    }
            }else {
                // When current is true, rows are walked backwards so the map runs newest to
                // oldest; otherwise this loop does the same work as the ascending one.
                for (int i = size-1; i>-1 ; i--) {
                    //过滤掉data为空的体温的项
                    if(tInfos.get(i).get("data") == null || "".equals(tInfos.get(i).get("data"))){
                        continue;
                    }
                    TemperaturePoint tPoint = new TemperaturePoint();
                    long dateline = MiscUtils.parseLongOr(tInfos.get(i).get("dateline"), 0);
                    if(dateline <= 0 ){
                        continue;
                    }
                    tPoint.xLabel = dateline % 100 + "";
                    tPoint.dateline = dateline;
                    long year = tPoint.dateline / 10000;
                    long month = (tPoint.dateline % 10000) / 100;
                    long day = tPoint.dateline % 100;
                    tPoint.displayDate = MiscUtils.toStringSafe(year < 10 ? "0" + year : year)
                            + MiscUtils.getStringResource(R.string.year)
                            + MiscUtils.toStringSafe(month < 10 ? "0" + month : month)
                            + MiscUtils.getStringResource(R.string.month)
                            + MiscUtils.toStringSafe(day < 10 ? "0" + day : day)
                            + MiscUtils.getStringResource(R.string.day_1);
                    float tem = MiscUtils.parseFloatOr(tInfos.get(i).get("data"), 0);
                    tPoint.tValue = tem;
                    if (tem > 37.5 || tem < 35) {
                        tPoint.tClass = .5f;
                    } else {
                        tPoint.tClass = (tem - 35) * 2 + 1;
                    }
                    tPointLists.put(dateline + "", tPoint);
                }
            }
            // An empty result is reported as null, the same as a failed query.
            if (tPointLists.size() == 0) {
                return null;
            }
            return tPointLists;
        } else {
            return null;
        }
    }

    
    /**
     * 查询从某日开始指定日期条数的体温数据
     * @param start 开始日期.
     * @param step 天数
     * @return 体温数据
     */
    public Map<String, TemperaturePoint> loadTemperatureWithPadding(long start, int frameStep, int step) {
        // Window rules match loadTemperature, but every day in the window gets a slot whether or
        // not it has a reading.
        if (start == 0) { // 默认数据，查到当天
            start = CalendarLogic20.getTodayDateline();
        }
        if(frameStep != 0){
            start = CalendarLogic20.addDays(start, frameStep);
        }
        long startLong =CalendarLogic20.addDays(start, -step);
        /***
         * 按天构造step条,没有数据的天体温为零.
         */
        ArrayList<HashMap<String, String>> tInfos = queryEvents(PeriodData.PeriodType.PERIOD_BBT.getId(), startLong, start);

        Map<String, TemperaturePoint> tPointLists = new LinkedHashMap<String, TemperaturePoint>();
        if (tInfos != null) {
            //初始化数据
            long currentTime = CalendarLogic20.addDays(startLong, 1);
            for (int i = 0; i < step; i++) {
                TemperaturePoint tPoint = new TemperaturePoint();
                tPoint.xLabel = currentTime % 100 +"";
                tPoint.dateline = currentTime;
                long year = tPoint.dateline / 10000;
                long month = (tPoint.dateline % 10000) / 100;
                long day = tPoint.dateline % 100;
                tPoint.displayDate = MiscUtils.toStringSafe(year < 10 ? "0" + year : year)
                        + MiscUtils.getStringResource(R.string.year)
                        + MiscUtils.toStringSafe(month < 10 ? "0" + month : month)
                        + MiscUtils.getStringResource(R.string.month)
                        + MiscUtils.toStringSafe(day < 10 ? "0" + day : day)
                        + MiscUtils.getStringResource(R.string.day_1);
                // Days with no reading keep tValue 0 and tClass 0, which sits below the 0.5 used
                // for out-of-range readings, so the chart can tell them apart.
                tPoint.tClass = 0;
                tPointLists.put(currentTime + "", tPoint);
                currentTime = CalendarLogic20.addDays(currentTime, 1);
            }
            
            int size = tInfos.size();
            for (int i = 0; i < size; i++) {
                //过滤掉data为空的体温的项
                if(tInfos.get(i).get("data") == null ||"".equals(tInfos.get(i).get("data"))){
                    continue;
                }
                // Rows are looked up by the raw dateline string, so a stored value that differs
                // from the yyyyMMdd slot key finds no slot and is ignored.
                if(tPointLists.get(tInfos.get(i).get("dateline")) == null){
                    continue;
                }
                
                float tem = MiscUtils.parseFloatOr(tInfos.get(i).get("data"), 0);
                tPointLists.get(tInfos.get(i).get("dateline")).tValue=tem;
                // Same axis mapping as loadTemperature: 35 to 37.5 becomes 1 to 6, and anything
                // else becomes 0.5.
                if (tem > 37.5 || tem < 35) {
                    tPointLists.get(tInfos.get(i).get("dateline")).tClass = .5f;
                } else {
                    tPointLists.get(tInfos.get(i).get("dateline")).tClass = (tem - 35) * 2 +1 ;
                }
            }
            return tPointLists;
        }else{
            return null;
        }
        
    }
    
    /**
     * 默认从当前时间向前查询出数据外加x轴的坐标
     * @param step 天数
     */
    public Map<String, TemperaturePoint> loadTemperature(int step) {
        // Default entry point for the temperature chart: padded data for the last step days ending
        // today.
        return loadTemperatureWithPadding(0, 0, step);
    }
    
    
    /***
     * 加载症状
     * @param start 开始日期.
     * @param step 天数
     */
    public Map<String, SymptomPoint> loadSymptoms(long start, int frameStep, int step) {
        if (start == 0) { // 默认数据，查到当天
            start = CalendarLogic20.getTodayDateline();
        }
        if(frameStep != 0){
            start = CalendarLogic20.addDays(start, frameStep);
        }
        // Here the window is start minus step plus 1 through start, and slots begin at startLong
        // itself, so step is 7 covering exactly seven days, today included.
        long startLong = CalendarLogic20.addDays(start, -step +1);
        ArrayList<HashMap<String, String>> eventsInfo = queryEvents(PeriodData.PeriodType.PERIOD_SYM.getId(), startLong, start);

        /***
         * 控制成点的时间轴
         */
        Map<String, SymptomPoint> sPointLists = new LinkedHashMap<String, ChartDataLoader.SymptomPoint>();
        if (eventsInfo != null) {
            //症状项
            ArrayList<String> symptoms = SymptomCatalog.getMoodTerms();
            // Every term starts at 0 so the totals list all terms, including those never found.
            Map<String, Integer> symptomCounts = new LinkedHashMap<String,Integer>();
            for (String sym : symptoms) {
                symptomCounts.put(sym, 0);
            }
            //初始化数据
            long currentTime = startLong;


            // 构造固定条数
            for (int i = 0; i < step; i++) {
                // The no-argument constructor gives five slots, and each slot index is the term's
                // position in the mood list.
                SymptomPoint sPoint = new SymptomPoint();
                sPoint.index = i;
                sPoint.dateline = currentTime;
                long year = sPoint.dateline / 10000;
                long month = (sPoint.dateline % 10000) / 100;
                long day = sPoint.dateline % 100;
                sPoint.displayDate = MiscUtils.toStringSafe(year < 10 ? "0" + year : year)
                        + MiscUtils.getStringResource(R.string.year)
                        + MiscUtils.toStringSafe(month < 10 ? "0" + month : month)
                        + MiscUtils.getStringResource(R.string.month)
                        + MiscUtils.toStringSafe(day < 10 ? "0" + day : day)
                        + MiscUtils.getStringResource(R.string.day_1);
                // The symptom axis label is a padded month/day pair, so month 3 day 7 reads
                // "03/07".
                sPoint.xLabel = MiscUtils.toStringSafe(month < 10 ? "0" + month : month )
                        + "/" + MiscUtils.toStringSafe(day < 10 ? "0" + day : day);
                sPointLists.put(currentTime + "", sPoint);
                currentTime = CalendarLogic20.addDays(currentTime, 1);
            }

            int size = eventsInfo.size();
            String tmpSymDataString;
            StringBuilder sbdSymData = new StringBuilder();
            boolean hasSym = false;
            for (int i = 0; i < size; i++) {
                sbdSymData.setLength(0);
                sbdSymData.append(eventsInfo.get(i).get("data"));

                boolean result = StringUtils.isNotEmpty2(sbdSymData);
                // 判断是否为空
                if (!result) {
                    continue;
                }
                tmpSymDataString = sbdSymData.toString();
                // Records whose dateline string is not one of the slot keys are skipped.
                if(!sPointLists.containsKey(eventsInfo.get(i).get("dateline"))){
                    continue;
                }
                int yIndex = 0;
                // Matching is by substring, so a term whose text sits inside a longer recorded
                // word also counts as present.
                for (String condition : symptoms) {

                    if (tmpSymDataString.contains(condition)) {
                        // Counts one per record containing the term, not per occurrence inside the
                        // text.
                        symptomCounts.put(condition, (symptomCounts.get(condition)+1));
                        StringUtils.delete(tmpSymDataString, condition);
                        sPointLists.get(eventsInfo.get(i).get("dateline")).values[yIndex]=1;
                        // When several terms match, title ends up as the last matching term in
                        // list order.
                        sPointLists.get(eventsInfo.get(i).get("dateline")).title = condition;
                        if(hasSym == false){
                            hasSym = true;
                        }
                    }else{
                        // Each record rewrites every slot for its day, so a later record on the
                        // same date replaces the earlier marks.
                        sPointLists.get(eventsInfo.get(i).get("dateline")).values[yIndex]=0;
                    }
                    yIndex++;

                }
            }
            // The totals point goes in last under key "10010", so it comes after the day slots in
            // iteration order.
            if(hasSym ==true){//生成合并背景的点.
                SymptomPoint symbg = new SymptomPoint();//背景不需要设置x,y年限。
                symbg.symptomCounts = symptomCounts;
                /***
                 * 背景点，key值为10010
                 */
                sPointLists.put("10010",symbg);
            }else{
                // A window with records but no recognised term returns null, the same as a failed
                // query.
                return null;
            }
        }else{
            return null;
        }
        return sPointLists;
    }
    
    
    /**
     * Same window and day slots as loadSymptoms, but uses the full symptom catalog, 32 slots per
     * day, counts only symptoms that appear, and records which slots were ever hit.
     */
    public Map<String, SymptomPoint> loadSymptomsWithSyms(long start, int frameStep, int step) {
        if (start == 0) { // 默认数据，查到当天
            start = CalendarLogic20.getTodayDateline();
        }
        if(frameStep != 0){
            start = CalendarLogic20.addDays(start, frameStep);
        }
        long startLong = CalendarLogic20.addDays(start, -step +1);
        ArrayList<HashMap<String, String>> eventsInfo = queryEvents(PeriodData.PeriodType.PERIOD_SYM.getId(), startLong, start);

        /***
         * 控制成点的时间轴
         */
        Map<String, SymptomPoint> sPointLists = new LinkedHashMap<String, ChartDataLoader.SymptomPoint>();
        if (eventsInfo != null) {
            //症状项
            ArrayList<Sym> symptoms = SymptomCatalog.getSymptomSyms();
            // Starts empty, so only symptoms found at least once appear in the totals.
            Map<String, Integer> symptomCounts = new LinkedHashMap<String,Integer>();
            
            //初始化数据
            long currentTime = startLong;


            // 构造固定条数
            for (int i = 0; i < step; i++) {
                // 32 slots per day; slot k belongs to the k-th Sym from getSymptomSyms.
                SymptomPoint sPoint = new SymptomPoint(32);
                sPoint.index = i;
                sPoint.dateline = currentTime;
                long year = sPoint.dateline / 10000;
                long month = (sPoint.dateline % 10000) / 100;
                long day = sPoint.dateline % 100;
                sPoint.displayDate = MiscUtils.toStringSafe(year < 10 ? "0" + year : year)
                        + MiscUtils.getStringResource(R.string.year)
                        + MiscUtils.toStringSafe(month < 10 ? "0" + month : month)
                        + MiscUtils.getStringResource(R.string.month)
                        + MiscUtils.toStringSafe(day < 10 ? "0" + day : day)
                        + MiscUtils.getStringResource(R.string.day_1);
                sPoint.xLabel = MiscUtils.toStringSafe(month < 10 ? "0" + month : month )
                        + "/" + MiscUtils.toStringSafe(day < 10 ? "0" + day : day);
                sPointLists.put(currentTime + "", sPoint);
                currentTime = CalendarLogic20.addDays(currentTime, 1);
            }

            int size = eventsInfo.size();
            String tmpSymDataString;
            StringBuilder sbdSymData = new StringBuilder();
            boolean hasSym = false;
            // Lists each slot that matched at least once, in first-seen order, so the chart can
            // draw only rows that have data.
            ArrayList<Integer> indexs = new ArrayList<Integer>();//记录索引值
            for (int i = 0; i < size; i++) {
                sbdSymData.setLength(0);
                sbdSymData.append(eventsInfo.get(i).get("data"));

                boolean result = StringUtils.isNotEmpty2(sbdSymData);
                // 判断是否为空
                if (!result) {
                    continue;
                }
                tmpSymDataString = sbdSymData.toString();
                if(!sPointLists.containsKey(eventsInfo.get(i).get("dateline"))){
                    continue;
                }
                int yIndex = 0;
                for (Sym sym : symptoms) {
                    String condition = sym.title; 
                    if (tmpSymDataString.contains(condition)) {
                        // Creates the count at 1 on the first hit and adds one on each later
                        // record containing the title.
                        if(symptomCounts.containsKey(condition)){
                            int times = symptomCounts.get(condition).intValue();
                            times = times +1;
                            symptomCounts.put(condition,times);
                        }else{
                            symptomCounts.put(condition, 1);
                        }
                        StringUtils.delete(tmpSymDataString, condition);
                        sPointLists.get(eventsInfo.get(i).get("dateline")).values[yIndex]=1;
                        // Stores a slot only once however many days match it; either way, finding
                        // a match marks that there is something to chart.
                        if(!indexs.contains(yIndex)){
                            indexs.add(yIndex);
                            hasSym = true;
                        }else{
                            hasSym = true;
                        }
                    }else{
                        sPointLists.get(eventsInfo.get(i).get("dateline")).values[yIndex]=0;
                    }
                    yIndex++;

                }
            }
            if(hasSym ==true){//生成合并背景的点.
                SymptomPoint symbg = new SymptomPoint();//背景不需要设置x,y年限。
                symbg.symptomCounts = symptomCounts;
                // The background point carries both the totals and the list of slots that were
                // hit.
                symbg.symptomIndexes = indexs;
                /***
                 * 背景点，key值为10010
                 */
                sPointLists.put("10010",symbg);
            }else{
                return null;
            }
        }else{
            return null;
        }
        return sPointLists;
    }
    
    /**
     * 查询某类事件
     */
    private ArrayList<HashMap<String, String>> queryEvents(long event, long start, long end) {
        // Stays null when start is after end or when the query throws, and each loader treats null
        // as "no chart".
        ArrayList<HashMap<String, String>> eventsInfo = null;
        if (start <= end) {
            // Both ends of the dateline range are inclusive and the event type is bound as a
            // single value.
            Where params = new Where("dateline >= ? and dateline <= ?  and event in (?)", new ArrayList<String>());
            params.second.add(start + "");
            params.second.add(end + "");
            params.second.add(event + "");
            DatabaseHelper helper = null;

            // The read runs under the shared database lock, and the helper is closed in finally
            // even when the query throws.
            synchronized (DatabaseHelper.dbLock) {
                try {
                    helper = new DatabaseHelper("events");
                    // Rows come back in ascending dateline order, which the loaders rely on for
                    // map order, and at most 10000 are returned.
                    eventsInfo = helper.query(params, "dateline asc", 10000);
                } catch (Exception e) {
                    // Any failure is logged and reported to the caller as null rather than thrown.
                    eventsInfo = null;
                    e.printStackTrace();
                } finally {
                    if (helper != null) {
                        helper.close();
                    }
                }
            }
        }
        return eventsInfo;
    }

}
