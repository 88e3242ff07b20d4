/*
 * Builds WHERE clauses for baby event records and runs them against the babynewevents table, or a
 * named table, through UserDB. Results come back as raw row maps, UserEvent lists, or SparseArrays
 * keyed by dateline. The query methods other than queryOneDataFromDB start from getPublicWhere,
 * which keeps only rows with non-empty data and one relationid; that id comes from the bid
 * argument or, when it is empty, from the user_babyid setting. The clause then passes through the
 * fromDatabase overloads into findData or findOneData, which open a fresh UserDB under
 * UserDB.muti_thread_lock, close it in finally, and leave the result null when an Exception is
 * thrown. TYPE maps numeric event ids to titles, and getBabyBirthDay reads a birthday from the
 * latest baby info or from settings.
 */
package com.obnolio.ubaby.logic.user;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.database.UserDB;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.model.event.UserEvent;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseEvent {
    public static final String UNSET = "0";
    public static final String SET = "1";
    public static final String TWO = "2";

    /**
     * Event kinds keyed by a numeric id. EVENT_NULL (id 0, empty title) is the fallback for ids no
     * constant carries. Every constant shown ends with displayType 0, because the two-argument
     * constructor passes 0 and the one-argument constructor leaves the default.
     */
    public enum TYPE {
        EVENT_NULL(0),
        EVENT_HEIGHT(100, "身高"),
        EVENT_WEIGHT(101, "体重"),
        EVENT_HS(102, "头围"),
        EVENT_MUCID(103, "臭臭"),
        EVENT_SUCKLE(104, "喂奶"),
        EVENT_SLEEP(105, "睡眠"),
        EVENT_MEMO(106,"备注"),
        EVENT_HUSH(107, "嘘嘘");

        String title;
        String nullStr;

        public String getNullStr() {
            return "";
        }

        long id;
        int displayType;

        public long getId() {
            return id;
        }

        /**
         * Narrowing cast; the shown ids (0 and 100 to 107) all fit in an int, so nothing is lost
         * for them.
         */
        public int getIntId() {
            return (int) id;
        }

        /**
         * Used only by EVENT_NULL, so its displayType stays at the default 0.
         */
        TYPE(long id) {
            this.id = id;
            this.title = "";
        }

        TYPE(long id, String title, int displayType) {
            this.id = id;
            this.title = title;
            this.displayType = displayType;
        }

        TYPE(long id, String title) {
            this(id, title, 0);
        }

        public String getTitle() {
            return title;
        }

        public int getDisplayType() {
            return displayType;
        }

        public String getIconName() {
            // The string handed to Misc.concat is the prefix plus the id, so for EVENT_SLEEP it is
            // "period_icon_105".
            return Misc.concat("period_icon_" + getId());

        }
    }

    /**
     * Lazily filled id-to-TYPE index shared by all callers; it stays null until getEventHashMap
     * first runs.
     */
    static HashMap<Long, BaseEvent.TYPE> events = null;

    /**
     * Builds the index once from TYPE.values(), keyed by getId(), and returns the same map on
     * later calls. The ids are distinct across constants, so no entry overwrites another.
     */
    static HashMap<Long, BaseEvent.TYPE> getEventHashMap() {
        if (events == null) {
            events = new HashMap<Long, BaseEvent.TYPE>();
            for (BaseEvent.TYPE ed : BaseEvent.TYPE.values()) {
                events.put(ed.getId(), ed);
            }
        }
        return events;
    }

    /**
     * Never returns null: getEvent(104) gives EVENT_SUCKLE, while an unknown id such as 999 falls
     * back to EVENT_NULL.
     */
    public static BaseEvent.TYPE getEvent(long id) {
        BaseEvent.TYPE EventType = getEventHashMap().get(id);
        if (EventType == null) {
            EventType = BaseEvent.TYPE.EVENT_NULL;
        }
        return EventType;
    }

    public static BaseEvent.TYPE getEvent(int id) {
        // Widens to long so the boxed key is a Long; an Integer key would never equal a Long key
        // in this map, so every lookup would fall back to EVENT_NULL.
        return getEvent((long) id);
    }


    protected HashMap<String, String> queryOneDataByTypeAndDateline(long type, long targetDate,String bid) {
        // Exact type and dateline match for the given baby. fromDatabase(where, null) requests no
        // ordering, so when several rows match, the call does not choose among them by dateline.
        String where = getPublicWhere(bid);
        where += " AND event=" + type;
        where += " AND dateline=" + targetDate;

        return this.fromDatabase(where, null);
    }


    protected ArrayList<HashMap<String, String>> queryPeriodData(long startDate, long maxate,String bid) {
        // Rows of every event type whose dateline lies strictly between the two bounds. findData
        // receives offset 0 and limit 0 and raises that limit to 10000.
        String where = getPublicWhere(bid);

        where += " AND dateline >" + startDate;
        where += " AND dateline <" + maxate;

        return findData("babynewevents", where, null, null, 0, 0);
    }

    protected ArrayList<HashMap<String, String>> queryPeriodData(long startDate,String bid) {
        // Same as the range form, but matches one exact dateline.
        String where = getPublicWhere(bid);

        where += " AND dateline =" + startDate;

        return findData("babynewevents", where, null, null, 0, 0);
    }

    /**
     * 根据 类型 和日期，查询数据
     *
     * @param eventType 类型
     * @param minDate   起始时间 不包括
     * @param maxDate   结束时间 不包括
     * @param getLast   是否获取离目标数据最近的一条
     */
    protected HashMap<String, String> queryOneDataByTypeAndDateline(long eventType, long minDate, long maxDate, boolean getLast, String bid) {

        String where = getPublicWhere(bid);
        // A non-positive eventType adds no event filter, so rows of all types qualify.
        if (eventType > 0) {
            where += " AND event=" + eventType;
        }
        // Date rules: minDate 0 with maxDate 9 gives dateline=9; minDate 5 with maxDate 9 gives
        // dateline >5 AND dateline <9; minDate 5 with maxDate 0 gives only dateline >5. Both 0, or
        // a negative minDate, add no date filter.
        if (maxDate > 0 && 0 == minDate) {
            where += " AND dateline=" + maxDate;

        } else  {

            if (minDate > 0) {
                where += " AND dateline >" + minDate;
                if (maxDate>0){
                    where += " AND dateline <" + maxDate;
                }

            }

        }

        // With getLast, rows are ordered by dateline descending, so the row with the greatest
        // dateline in range is returned; otherwise no order is requested.
        return getLast ? findOneData("babynewevents", where, null, "dateline desc") : findOneData("babynewevents", where, null, null);

    }

    /**
     * 根据 类型 和日期，查询数据
     *
     * @param eventType  类型
     * @param targetDate 目标日期
     * @param getLast    是否获取离目标数据最近的一条
     */
    protected HashMap<String, String> queryOneDataByTypeAndDateline(long eventType, long targetDate, boolean getLast, String bid) {

        // minDate 0 turns a positive targetDate into an exact dateline match. A targetDate of 0
        // drops the date filter, so with getLast the latest row of that type is returned.
        return queryOneDataByTypeAndDateline(eventType, 0, targetDate, getLast, bid);

    }


    /**
     * 根据 类型 排序
     *
     * @param eventType
     */
    protected ArrayList<UserEvent> queryDataListAll(long eventType, String desc, String bid) {
        // All rows of one type for the baby, sorted by the caller's order text and capped at 1000.
        String where = getPublicWhere(bid);
        where += " AND event =" + eventType;
        return fromDatabase(where, null, desc, 1000);
    }
    /**
     * 根据 类型 和时间范围查询
     *
     * @param eventType
     */
    protected SparseArray<UserEvent> queryDataListByFromdateline(long eventType, String desc, long fromDate, long toDate,String bid) {
        // Both bounds are exclusive and always applied, unlike the paged variants. The result is
        // keyed by dateline, so a later row with the same dateline replaces an earlier one.
        String where = getPublicWhere(bid);
        where += " AND event =" + eventType;
        where += " AND dateline >" + fromDate;
        where += " AND dateline <" + toDate;
        return fromDatabase(where, desc, 0, 1000);
    }

    /**
     * 根据 类型 分页
     *
     * @param eventType
     */
    protected ArrayList<UserEvent> queryDataListByPage(long eventType, int pageIndex, int PageSize, String desc, String bid) {
        // pageIndex is 1-based: pageIndex 3 with PageSize 20 skips 40 rows and reads the next 20
        // in desc order.
        String where = getPublicWhere(bid);
        where += "  AND event =" + eventType;

        return fromDatabase(where, null, pageIndex, PageSize, desc);
    }
    protected ArrayList<UserEvent> queryDataListByPage(long eventType, int pageIndex, int PageSize, String desc, long startDate, long endDate, String babyid) {
        String where = getPublicWhere(babyid);
        where += " AND event=" + eventType;
        // Same date rules as queryOneDataByTypeAndDateline: endDate alone means an exact dateline,
        // startDate opens an exclusive range, and endDate closes it only when positive.
        if (endDate > 0 && 0 == startDate) {
            where += " AND dateline=" + endDate;

        } else {

            if (startDate > 0) {
                where += " AND dateline >" + startDate;
                if (endDate>0){
                    where += " AND dateline <" + endDate;
                }
            }
        }
        return fromDatabase(where, null, pageIndex, PageSize, desc);
    }

    /**
     * 根据类型集合查询
     * desc 排序
     * babyid 交集
     *
     * @param eventTypes
     */
    protected ArrayList<UserEvent> queryCollections(ArrayList<Integer> eventTypes, ArrayList<Long> date, String desc, String bid) {
        String where = getPublicWhere(bid);
        // Both filters are optional, and a null or empty list adds nothing. The type list becomes
        // an "event in (...)" clause built from Misc.join of the ids.
        if (eventTypes != null && eventTypes.size() > 0) {
            final String sep = Misc.concat(" event in ", "(", Misc.join(eventTypes.toArray()), ")");
            where += " AND " + sep;
        }
        if (date != null && date.size()>0){
            final String sepDate = Misc.concat(" dateline in ", "(", Misc.join(date.toArray()), ")");
            where += " AND " + sepDate;
        }
        // A limit of -1 is below 1, so findData raises it to 10000.
        return fromDatabase(where, null, desc, -1);
    }

    /**
     * 根据类型集合和日期查询，用于查询一天数据
     * targetDate  不传为查询所有日期
     * desc 排序
     * babyid 交集
     */

    protected ArrayList<HashMap<String, String>> queryCollections(ArrayList<Integer> eventTypes, String targetDate, int pageIndex, int PageSize, String desc, boolean getLast, String bid) {
        String where = getPublicWhere(bid);
        if (eventTypes != null && eventTypes.size() > 0) {
            final String sep = Misc.concat(" event in ", "(", Misc.join(eventTypes.toArray()), ")");
            where += " AND " + sep;
        }
        // targetDate is a string placed into the clause as it is given; null means any dateline.
        if (targetDate != null) {
            where += " AND dateline=" + targetDate;
        }
        // With getLast, all matching columns are read. Otherwise dateline is passed as both the
        // column text and the group-by text, giving grouped rows per dateline. In both cases
        // pageIndex is 1-based, so pageIndex 1 maps to offset 0 and pageIndex 2 with PageSize 10
        // maps to offset 10.
        return getLast ? fromDatabase(where, null,null,null, desc, PageSize, (pageIndex - 1) * PageSize) : fromDatabase(where, null, "dateline", "dateline", desc, PageSize, (pageIndex - 1) * PageSize);

    }

    protected ArrayList<HashMap<String, String>> queryCollections(long eventType, String targetDate, int pageIndex, int PageSize, String desc, boolean getLast, String bid) {

        // Single-type form of the paged collection query, with the same getLast, date and paging
        // behaviour.
        String where = getPublicWhere(bid);
        where += " AND  event =" + eventType;
        if (targetDate != null) {
            where += " AND dateline=" + targetDate;
        }
        return getLast ? fromDatabase(where, null,null,null, desc, PageSize, (pageIndex - 1) * PageSize) : fromDatabase(where, null, "dateline", "dateline", desc, PageSize, (pageIndex - 1) * PageSize);

    }

    protected ArrayList<HashMap<String, String>> queryCollections(ArrayList<Integer> eventTypes, long minDate, long maxDate, int pageIndex, int PageSize, String desc, boolean getLast, String bid) {
        String where = getPublicWhere(bid);
        if (eventTypes != null && eventTypes.size() > 0) {
            final String sep = Misc.concat(" event in ", "(", Misc.join(eventTypes.toArray()), ")");
            where += " AND " + sep;
        }
        // This builder tests for non-zero, not positive: any non-zero maxDate with minDate 0 gives
        // an exact match, and any non-zero minDate, negative included, opens the range. minDate 5
        // with maxDate 9 gives dateline > 5 AND dateline <9.
        if (0 == minDate && 0 != maxDate) {
            where += " AND dateline=" + maxDate;
        } else if (0 != minDate) {
            where += " AND dateline > " + minDate;
            if (maxDate>0){
                where += " AND dateline <" + maxDate;
            }
        }

        return getLast ? fromDatabase(where, null,null,null, desc, PageSize, (pageIndex - 1) * PageSize) : fromDatabase(where, null, "dateline", "dateline", desc, PageSize, (pageIndex - 1) * PageSize);

    }




    /**
     * 根据条件获取一条数据
     *
     * @param db_name
     * @param eventId where条件
     */
    protected HashMap<String, String> queryOneDataFromDB(String db_name, String eventId) {
        // eventId is used as the whole WHERE text against the named table, with no relationid or
        // data filter added. An empty value becomes 1=1 and matches any row.
        return findOneData(db_name, eventId, null, null);
    }

    protected HashMap<String, String> queryOneDataByTypeAndDateline(long type, long targetDate) {
        // Like the bid overload above, but the baby always comes from the user_babyid setting (or
        // 0); the same holds for the overloads below that take no bid.
        String where = getPublicWhere();
        where += " AND event=" + type;
        where += " AND dateline=" + targetDate;

        return this.fromDatabase(where, null);
    }

    protected ArrayList<HashMap<String, String>> queryPeriodData(long startDate, long maxate) {
        // No-bid twin of the range query; strict bounds, every event type, 10000-row limit.
        String where = getPublicWhere();

        where += " AND dateline >" + startDate;
        where += " AND dateline <" + maxate;

        return findData("babynewevents", where, null, null, 0, 0);
    }

    protected ArrayList<HashMap<String, String>> queryPeriodData(long startDate) {
        String where = getPublicWhere();

        where += " AND dateline =" + startDate;

        return findData("babynewevents", where, null, null, 0, 0);
    }

    /**
     * 根据 类型 和日期，查询数据（当前宝宝）
     *
     * @param eventType 类型
     * @param minDate   起始时间 不包括
     * @param maxDate   结束时间 不包括
     * @param getLast   是否获取离目标数据最近的一条
     */
    protected HashMap<String, String> queryOneDataByTypeAndDateline(long eventType, long minDate, long maxDate, boolean getLast) {

        // Current-baby twin of the bid version, with the same type filter and date rules.
        String where = getPublicWhere();
        if (eventType > 0) {
            where += " AND event=" + eventType;
        }
        if (maxDate > 0 && 0 == minDate) {
            where += " AND dateline=" + maxDate;

        } else  {

            if (minDate > 0) {
                where += " AND dateline >" + minDate;
                if (maxDate>0){
                    where += " AND dateline <" + maxDate;
                }

            }

        }

        return getLast ? findOneData("babynewevents", where, null, "dateline desc") : findOneData("babynewevents", where, null, null);

    }

    protected HashMap<String, String> queryOneDataByTypeAndDateline(long eventType, long targetDate, boolean getLast) {

        // Passing minDate 0 gives an exact match for a positive targetDate, or no date filter when
        // it is 0.
        return queryOneDataByTypeAndDateline(eventType, 0, targetDate, getLast);

    }

    protected ArrayList<UserEvent> queryDataListAll(long eventType, String desc) {
        // Capped at 1000 rows in the caller's order.
        String where = getPublicWhere();
        where += " AND event =" + eventType;
        return fromDatabase(where, null, desc, 1000);
    }

    protected SparseArray<UserEvent> queryDataListByFromdateline(String bid, long eventType, String desc, long fromDate, long toDate) {
        // Same query as the overload that takes bid last; here bid comes first, and an empty bid
        // still falls back to the setting.
        String where = getPublicWhere(bid);
        where += " AND event =" + eventType;
        where += " AND dateline >" + fromDate;
        where += " AND dateline <" + toDate;
        return fromDatabase(where, desc, 0, 1000);
    }

    protected ArrayList<UserEvent> queryDataListByPage(long eventType, int pageIndex, int PageSize, String desc) {
        // Same 1-based paging as the bid version.
        String where = getPublicWhere();
        where += "  AND event =" + eventType;

        return fromDatabase(where, null, pageIndex, PageSize, desc);
    }

    protected ArrayList<UserEvent> queryDataListByPage(long eventType, int pageIndex, int PageSize, String desc, long startDate, long endDate) {
        String where = getPublicWhere();
        where += " AND event=" + eventType;
        // Same endDate and startDate rules as the bid version of this paged query.
        if (endDate > 0 && 0 == startDate) {
            where += " AND dateline=" + endDate;

        } else {

            if (startDate > 0) {
                where += " AND dateline >" + startDate;
                if (endDate>0){
                    where += " AND dateline <" + endDate;
                }
            }
        }
        return fromDatabase(where, null, pageIndex, PageSize, desc);
    }

    protected ArrayList<UserEvent> queryCollections(ArrayList<Integer> eventTypes, ArrayList<Long> date, String desc) {
        // Filters are optional as in the bid version; the limit of -1 becomes 10000.
        String where = getPublicWhere();
        if (eventTypes != null && eventTypes.size() > 0) {
            final String sep = Misc.concat(" event in ", "(", Misc.join(eventTypes.toArray()), ")");
            where += " AND " + sep;
        }
        if (date != null && date.size()>0){
            final String sepDate = Misc.concat(" dateline in ", "(", Misc.join(date.toArray()), ")");
            where += " AND " + sepDate;
        }
        return fromDatabase(where, null, desc, -1);
    }

    protected ArrayList<HashMap<String, String>> queryCollections(ArrayList<Integer> eventTypes, String targetDate, int pageIndex, int PageSize, int bid, String desc, boolean getLast) {
        // bid is an int here, and String.valueOf never yields an empty string, so bid 0 filters
        // relationid = 0 instead of falling back to the user_babyid setting.
        String where = getPublicWhere(String.valueOf(bid));
        if (eventTypes != null && eventTypes.size() > 0) {
            final String sep = Misc.concat(" event in ", "(", Misc.join(eventTypes.toArray()), ")");
            where += " AND " + sep;
        }
        if (targetDate != null) {
            where += " AND dateline=" + targetDate;
        }
        return getLast ? fromDatabase(where, null,null,null, desc, PageSize, (pageIndex - 1) * PageSize) : fromDatabase(where, null, "dateline", "dateline", desc, PageSize, (pageIndex - 1) * PageSize);

    }

    protected ArrayList<HashMap<String, String>> queryCollections(long eventType, String targetDate, int pageIndex, int PageSize, String desc, boolean getLast) {

        // Current-baby form of the single-type paged collection query.
        String where = getPublicWhere();
        where += " AND  event =" + eventType;
        if (targetDate != null) {
            where += " AND dateline=" + targetDate;
        }
        return getLast ? fromDatabase(where, null,null,null, desc, PageSize, (pageIndex - 1) * PageSize) : fromDatabase(where, null, "dateline", "dateline", desc, PageSize, (pageIndex - 1) * PageSize);

    }

    protected ArrayList<HashMap<String, String>> queryCollections(ArrayList<Integer> eventTypes, long minDate, long maxDate, int pageIndex, int PageSize, String desc, boolean getLast) {
        String where = getPublicWhere();
        if (eventTypes != null && eventTypes.size() > 0) {
            final String sep = Misc.concat(" event in ", "(", Misc.join(eventTypes.toArray()), ")");
            where += " AND " + sep;
        }
        // Same non-zero date tests as the bid version of this overload.
        if (0 == minDate && 0 != maxDate) {
            where += " AND dateline=" + maxDate;
        } else if (0 != minDate) {
            where += " AND dateline > " + minDate;
            if (maxDate>0){
                where += " AND dateline <" + maxDate;
            }
        }

        return getLast ? fromDatabase(where, null,null,null, desc, PageSize, (pageIndex - 1) * PageSize) : fromDatabase(where, null, "dateline", "dateline", desc, PageSize, (pageIndex - 1) * PageSize);

    }

    //分页
    protected ArrayList<UserEvent> fromDatabase(String where, String[] params, int PageIndex, int PageSize, String desc) {
        Where cond = new Where(where, new ArrayList<String>());
        cond.second.addAll(Misc.toArrayList(params));
        // Converts the 1-based page to an offset: PageIndex 2 with PageSize 10 skips 10 rows and
        // reads 10.
        ArrayList<UserEvent> datalist = fromDatabase(where, params, desc, (PageIndex - 1) * PageSize, PageSize);
        return datalist;

    }
    /**
     * 根据数据库条件查寻数据库数据
     * @param where  where条件
     * @param limit  限制数量（1为最后）
     */
    protected ArrayList<UserEvent> fromDatabase(String where, String[] params, int limit) {

        // Passes an empty order string on to the ordered overload; a limit below 1 later becomes
        // 10000.
        return fromDatabase(where, params, "", limit);
    }

    protected ArrayList<UserEvent> fromDatabase(String where, String[] params, String order, int limit) {
        // Starts at offset 0 and keeps the caller's order and limit.
        return fromDatabase(where, params, order, 0, limit);
    }

    /**
     * 根据数据库条件查寻数据库数据
     *
     * @param where  where条件
     * @param params
     * @param order  排序降序
     * @param limit  限制数量
     */
    private ArrayList<UserEvent> fromDatabase(String where, String[] params, String order, int offset, int limit) {

        // Rows are turned into UserEvent objects in the order they are read. A failed query, which
        // leaves db_items null, yields an empty list rather than null.
        ArrayList<UserEvent> items = new ArrayList<UserEvent>();
        ArrayList<HashMap<String, String>> db_items = findData("babynewevents", where, params, order, offset, limit);
        if (null != db_items) {
            int size = db_items.size();
            for (int i = 0; i < size; i++) {
                UserEvent tmp = createTip(db_items.get(i));
                if (null != tmp) {
                    items.add(tmp);
                }
            }
        }
        return items;
    }
    private SparseArray<UserEvent> fromDatabase(String where, String desc, int offset, int limit) {

        // Keys are the dateline cast to int. SparseArray.append acts like put when the key is not
        // larger than the last key, so duplicate datelines keep only the last row read.
        SparseArray<UserEvent> items = new SparseArray<UserEvent>();
        ArrayList<HashMap<String, String>> db_items = findData("babynewevents", where, null, desc, offset, limit);
        if (null != db_items) {
            int size = db_items.size();
            for (int i = 0; i < size; i++) {
                UserEvent tmp = createTip(db_items.get(i));
                if (null != tmp) {
                    items.append((int)tmp.getDateline(),tmp);
                }
            }
        }
        return items;
    }

    /**
     * 根据type
     *
     * @param type   类型筛选
     * @param where2 其他附加筛选
     * @param params 参数
     * @param order  排序
     * @param limit  条数限制
     */
    protected ArrayList<UserEvent> fromDatabase(ArrayList<Integer> type, String where2, String[] params, String order, int limit) {
        // No relationid or data filter is added here; only the type list and where2 restrict rows.
        ArrayList<String> cond = new ArrayList<String>();
        String where1 = "";
        if (type != null && type.size() > 0) {
            where1 = Misc.concat(" event in ", "(", Misc.join(type.toArray()), ")");

        }
        // Empty parts are skipped, so only real conditions reach Misc.joinWithQuote.
        if (where1.length() > 0) {
            cond.add(where1);
        }

        if (where2 != null && where2.length() > 0) {
            cond.add(where2);
        }
        // The parts are joined by Misc.joinWithQuote with " AND " as the separator and parentheses
        // as the wrap, then read from offset 0.
        return fromDatabase(Misc.joinWithQuote(cond.toArray(), " AND ", "(", ")"), params, order, 0, limit);
    }
    protected ArrayList<HashMap<String, String>> fromDatabase(String where, String[] params,String colums,String groupby ,String desc, int PageSize, int offset) {
        // The argument order shifts here: PageSize becomes the limit and offset the offset of the
        // eight-argument findData, which is the only path supporting columns and grouping.
        return   findData("babynewevents", where, params,colums,groupby, desc, PageSize,offset);
    }

    /**
     * 根据条件查询一条
     *
     * @param where
     */
    protected HashMap<String, String> fromDatabase(String where, String[] params) {
        // At most one row with no ordering, or null when the lookup throws.
        return findOneData("babynewevents", where, params, null);
    }


    /**
     * 根据表名查询
     *
     * @param tableName
     * @param where
     */
    protected ArrayList<HashMap<String, String>> fromDatabase(String tableName, String where, String[] params) {

        // Reads up to 1000 rows from the named table with no columns, grouping or order, starting
        // at offset 0.
        return findData(tableName, where, params, null, null, null, 1000, 0);
    }

    /**
     * 从数据表查询
     *
     * @param where
     * @param params
     * @param order
     * @param offset
     * @param limit
     */
    private ArrayList<HashMap<String, String>> findData(String tableName, String where, String[] params, String order, int offset, int limit) {
        ArrayList<HashMap<String, String>> list = null;
        // An empty or null clause becomes 1=1, which matches every row.
        if (where == null || where.length() < 1) {
            where = " 1=1 ";
        }
        Pair<String, ArrayList<String>> cond = new Pair<String, ArrayList<String>>(where,
                where != null ? new ArrayList<String>() : null);
        // params are copied in order into the condition's argument list; null params leave it
        // empty.
        if (where != null && params != null) {
            for (int i = 0; i < params.length; i++) {
                cond.second.add(params[i]);
            }
        }
        // A limit of 0 or less is treated as no caller limit, and 10000 is used instead.
        if (limit < 1) {
            limit = 10000;
        }
        // Access is serialised on UserDB.muti_thread_lock, so these helpers run one at a time with
        // any other code holding that lock. Each call opens its own UserDB and closes it in
        // finally, so no handle outlives the call.
        synchronized (UserDB.muti_thread_lock) {
            UserDB db = null;
            try {
                db = new UserDB(tableName);
                list = db.findAll(cond, order, offset, limit);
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
     * 从数据表查询
     *
     * @param where
     * @param params
     * @param order
     */
    private HashMap<String, String> findOneData(String tableName, String where, String[] params, String order) {
        HashMap<String, String> row = null;
        if (where == null || where.length() < 1) {
            where = " 1=1 ";
        }
        Pair<String, ArrayList<String>> cond = new Pair<String, ArrayList<String>>(where,
                where != null ? new ArrayList<String>() : null);
        if (where != null && params != null) {
            for (int i = 0; i < params.length; i++) {
                cond.second.add(params[i]);
            }
        }

        // Same locking and open-and-close pattern as findData; there is no limit here, and row
        // stays null if findOne throws.
        synchronized (UserDB.muti_thread_lock) {
            UserDB db = null;
            try {
                db = new UserDB(tableName);
                row = db.findOne(cond, order);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return row;
    }

    /**
     * 根据表名查询
     *
     * @param tableName
     * @param where
     */
    private ArrayList<HashMap<String, String>> findData(String tableName, String where, String[] params,String  colums,String groupby,String order, int limit , int offset) {
        ArrayList<HashMap<String, String>> list = null;

        if (where == null || where.length() < 1) {
            where = " 1=1 ";
        }
        Pair<String, ArrayList<String>> cond = new Pair<String, ArrayList<String>>(where,
                where != null ? new ArrayList<String>() : null);
        if (where != null && params != null) {
            for (int i = 0; i < params.length; i++) {
                cond.second.add(params[i]);
            }
        }
        // Same 10000 fallback for a limit below 1.
        if (limit < 1) {
            limit = 10000;
        }
        synchronized (UserDB.muti_thread_lock) {
            UserDB db = null;
            try {
                db = new UserDB(tableName);

                if (!TextUtils.isEmpty(order)){
                    if (TextUtils.isEmpty(groupby)){
                        groupby="rowid ";
                    }
                    // findAll3 takes no separate order argument, so the ORDER BY is appended to
                    // the group-by text. A GROUP BY is needed in front of it, so rowid is used
                    // when none is given. With order "dateline desc" and no groupby, the text
                    // becomes "rowid   order by dateline desc", which keeps every row.
                    groupby=groupby+"  order by "+order;
                }
                // The table name given to findAll3 carries the database version as a suffix:
                // tableName, an underscore, then db.getDBVersion().
                list = db.findAll3(tableName+"_"+db.getDBVersion(), cond, colums,groupby , limit,offset);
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
     * 由数据库行创建事件
     *
     * @param row
     */
    private UserEvent createTip(HashMap<String, String> row) {
        // Fills a fresh UserEvent from the row map via Row; a new object is always returned.
        UserEvent log = new UserEvent();
        log.fromDb(new Row(row));

        return log;
    }

    private String getPublicWhere() {
        // The base clause drops rows whose data is empty or only {} after trimming, and limits
        // relationid to the current baby, using 0 when no user_babyid setting exists.
        String bid = Settings.get("user_babyid");
        String where = " data!='' AND trim(data)!='{}' AND relationid = ";
        String id = TextUtils.isEmpty(bid) ? "0" : bid;
        where += id;
        return where;
    }

    private String getPublicWhere(String bid) {
        String where;
        // A non-empty bid is used verbatim. A null or empty bid falls back to the user_babyid
        // setting, then to 0, so bid "" with no setting gives relationid = 0.
        if (TextUtils.isEmpty(bid)){
            String id = Settings.get("user_babyid");
            where = " data!='' AND trim(data)!='{}' AND relationid = ";
            bid = TextUtils.isEmpty(id) ? "0" : id;
            where += bid;
        }else{
            where = " data!='' AND trim(data)!='{}' AND relationid = "+ bid;
        }

        return where;
    }


    /**
     * 获得宝宝生日
     */
    public long getBabyBirthDay() {
        long bir = 0;

        // Prefers the birthday from the latest baby info record; settings are read only when there
        // is none.
        BabyInfoModel babyInfo = GrowthReferenceLogic.getInstance().queryLastBabyInfo();

        if (babyInfo != null) {

            bir = babyInfo.babyBirthday;

        } else {

            String mode = Settings.get("ubaby_info_mode");

            // info_yuchan is parsed only in the huaiyun mode; any other mode returns 0.
            if ("huaiyun".equals(mode)) {

                String bir_str = Settings.get("info_yuchan");

                // 0 is passed as the default for text that cannot be parsed.
                bir = Misc.parseLong(bir_str, 0l);

                // Non-positive values and the literal string 19700101 both count as unset and give
                // 0.
                if (bir < 1 || "19700101".equals(bir_str)) {
                    bir = 0;
                }

            }
        }

        return bir;
    }
}
