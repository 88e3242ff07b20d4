/*
 * Reads baby records from the "babyinfo" table and turns each row map into a BabyInfoModel.
 * defaultBabyFilter goes through queryLatestBabyRow and queryRowsOrdered to fetch one aggregated
 * row. loadBabyList goes through queryAllBabyRows and queryRowsPage to fetch up to 1000 rows, and
 * getBabyMap sorts that list and keys it by bid. Both query helpers default an empty where to "
 * 1=1 " and copy params into a Pair. They open and close a UserInfoDatabase while holding the
 * shared UserInfoDatabase.lock, and print and swallow any exception, so a failed query returns
 * null.
 */
package com.obnolio.ubaby.logic.event2;

import android.text.TextUtils;
import android.util.Pair;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.database.UserInfoDatabase;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 所有宝宝信息加载查询
 */
public abstract class BabyInfoLoader extends BabyEventDb {

    /**
     * 抽取一个宝宝信息
     */
    public BabyInfoModel defaultBabyFilter() {
        // queryLatestBabyRow yields null unless there is exactly one row with a bid, and
        // parseBabyInfo returns null for a null record, so the result is null when no baby is
        // stored or the query fails.
        HashMap<String, String> record = queryLatestBabyRow();
        return toUserEvent(record);
    }


    @SuppressWarnings("unchecked")
    protected ArrayList<BabyInfoModel> loadBabyList(@SuppressWarnings("rawtypes") Class<? extends ItemProvider> viewProvider) {
        final ArrayList<HashMap<String, String>> records = queryAllBabyRows();
        ArrayList<BabyInfoModel> recordModels = null;

        // A null or empty result leaves recordModels null, so callers must handle null rather than
        // an empty list.
        if (records != null && records.size() > 0) {
            recordModels = new ArrayList<>();
            for (int i = 0, n = records.size(); i < n; i++) {
                // parseBabyInfo returns null only for a null row map, so this check drops null
                // rows.
                BabyInfoModel babyInfo = parseBabyInfo(records.get(i), viewProvider);
                if(babyInfo != null){
                    recordModels.add(babyInfo);
                }
            }
        }
        return recordModels;
    }

    protected LinkedHashMap<Integer, BabyInfoModel> getBabyMap(boolean clearInvaild) {
        ArrayList<BabyInfoModel> models = loadBabyList(null);
        if (models == null || models.size() == 0) {
            return null;
        }

        LinkedHashMap<Integer, BabyInfoModel> recordMap = new LinkedHashMap<>();
        BabyInfoModel model;
        int size = models.size();
        // Sorting happens before insertion, so the LinkedHashMap iterates in
        // BabyBirthdayComparator order. If two rows share a bid, including 0 from an unparsable
        // bid, the later model replaces the value but keeps the first one's position.
        Collections.sort(models, new BabyBirthdayComparator());
        for (int i = 0; i < size; i++) {
            model = models.get(i);
            if (model != null) {
                recordMap.put(model.bid, model);
            }
        }
        return recordMap;
    }

    /**
     * 加载最后一个宝宝
     */
    protected HashMap<String, String> queryLatestBabyRow() {
        // A max() aggregate with no group by collapses the query to a single row. The alias keeps
        // the column named "birthday" so parseBabyInfo finds it.
        String[] extras = new String[]{" nick,sex,icon,startTime,dateline,max(birthday) birthday, bid "};
        ArrayList<HashMap<String, String>> records = queryBabyInfo(null, null, extras[0]);
        // Anything other than exactly one row with a bid, including a failed query that returns
        // null or the all-null row an empty table gives, yields null.
        if (records != null && records.size() == 1 && !TextUtils.isEmpty(records.get(0).get("bid"))) {
            return records.get(0);
        }
        return null;
    }

    /**
     * 加载全部宝宝
     */
    protected ArrayList<HashMap<String, String>> queryAllBabyRows() {
        // The text "birthday desc " is passed in the fields position and reaches
        // UserInfoDatabase.query unchanged, with start 0 and limit 1000.
        ArrayList<HashMap<String, String>> records = queryBabyInfoPage(null, null, "birthday desc ");
        return records;
    }

    private ArrayList<HashMap<String, String>> queryBabyInfo(final String where, final String[] params, final String field) {
        return queryRowFirst("babyinfo", where, params, field);
    }

    private ArrayList<HashMap<String, String>> queryBabyInfoPage(final String where, final String[] array, final String extra) {
        return queryTablePage("babyinfo", where, array, extra);
    }

    private ArrayList<HashMap<String, String>> queryRowFirst(final String tableName,
                                                             final String where, final String[] params, final String fields) {
        // The argument order here is limit then start (1000, 0), the reverse of queryRowsPage's
        // start, limit. groupBy and orderBy are both null.
        return queryRowsOrdered(tableName, where, params, fields, null, null, 1000, 0);
    }

    private ArrayList<HashMap<String, String>> queryTablePage(final String tableName,
                                                              final String where, final String[] params, final String fields) {
        return queryRowsPage(tableName, where, params, fields, 0, 1000);
    }

    private ArrayList<HashMap<String, String>> queryRowsPage(final String tableName, String where, String[] params,
                                                             String fields, int start, int limit) {
        ArrayList<HashMap<String, String>> array = null;
        String condition = where;
        if (condition == null || condition.length() < 1) {
            condition = " 1=1 ";
        }
        // After the default above, condition is never null, so base.second is always a fresh list,
        // and params are appended to it in the order given.
        Pair<String, ArrayList<String>> base = new Pair<String, ArrayList<String>>(condition, condition != null ? new ArrayList<String>() : null);

        if (condition != null && params != null) {
            for (int i = 0; i < params.length; i += 1) {
                base.second.add(params[i]);
            }
        }
        // A limit below 1 means 10000 rows. The callers in this class always pass 1000.
        if (limit < 1) {
            limit = 10000;
        }
        // Each call builds its own UserInfoDatabase under the shared lock and closes it in finally
        // even when the query throws. In that case array stays null.
        synchronized (UserInfoDatabase.lock) {
            UserInfoDatabase uiDatabase = null;
            try {
                uiDatabase = new UserInfoDatabase(tableName);
                array = uiDatabase.query(base, fields, start, limit);
            } catch (Exception err) {
                err.printStackTrace();
            } finally {
                if (uiDatabase != null) {
                    uiDatabase.close();
                }
            }
        }
        return array;
    }

    private ArrayList<HashMap<String, String>> queryRowsOrdered(final String tableName, String where, String[] params,
                                                                String fields, String groupBy, String orderBy, int limit, int start) {
        ArrayList<HashMap<String, String>> array = null;
        String condition = where;
        if (condition == null || condition.length() < 1) {
            condition = " 1=1 ";
        }
        Pair<String, ArrayList<String>> base = new Pair<String, ArrayList<String>>(condition, condition != null ? new ArrayList<String>() : null);

        if (condition != null && params != null) {
            for (int i = 0; i < params.length; i += 1) {
                base.second.add(params[i]);
            }
        }
        if (limit < 1) {
            limit = 10000;
        }
        synchronized (UserInfoDatabase.lock) {
            UserInfoDatabase uiDatabase = null;
            try {
                uiDatabase = new UserInfoDatabase(tableName);

                // The order clause travels inside the groupBy text passed to query. With the null
                // orderBy used by queryRowFirst this branch is skipped, and groupBy stays null.
                if (!TextUtils.isEmpty(orderBy)) {
                    groupBy += "  order by " + orderBy;
                }
                // Unlike queryRowsPage, this call names the table explicitly, as the base name
                // plus "_" plus the database's suffix.
                String tableNameEx = tableName + "_" + uiDatabase.getTableSuffix();
                array = uiDatabase.query(tableNameEx, base, fields, groupBy, limit, start);
            } catch (Exception err) {
                err.printStackTrace();
            } finally {
                if (uiDatabase != null) {
                    uiDatabase.close();
                }
            }
        }
        return array;
    }

    protected BabyInfoModel toUserEvent(HashMap<String, String> dataset) {
        return parseBabyInfo(dataset, null);
    }

    @SuppressWarnings("unchecked")
    protected BabyInfoModel parseBabyInfo(HashMap<String, String> record, @SuppressWarnings("rawtypes") Class<? extends ItemProvider> viewProvider) {
        if (record == null)
            return null;
        // Missing or unparsable numbers fall back to 0 through parseIntOr/parseLongOr, while nick
        // and icon may stay null.
        BabyInfoModel event = new BabyInfoModel();
        event.babyName = record.get("nick");
        event.headIcon = record.get("icon");
        // 宝宝性别
        int sex = MiscUtils.parseIntOr(record.get("sex"), 0);
        event.babySex = sex;
        event.bid = MiscUtils.parseIntOr(record.get("bid"), 0);
        // 生日
        long birthday = MiscUtils.parseLongOr(record.get("birthday"), 0L);
        event.babyBirthday = birthday;
        // babyBirthday keeps the raw long, and birthday holds CalendarLogic20's conversion of it.
        // A missing birthday is still converted, from 0.
        event.birthday = CalendarLogic20.toBirthday(birthday);
        event.startTime = MiscUtils.parseLongOr(record.get("startTime"), 0);
        event.dateline = MiscUtils.parseLongOr(record.get("dateline"), 0);
        // 用作界面渲染
        event.viewProvider = viewProvider;
        return event;
    }
}
