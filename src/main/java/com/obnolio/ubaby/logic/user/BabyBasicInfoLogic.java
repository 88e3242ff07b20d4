/*
 * Reads and updates baby records in the babyinfo table through UserDB, turning each result row (a
 * map of column name to string) into a BabyInfoModel. Queries take one of two private paths:
 * findData selects chosen columns with findAll3 against the table name suffixed with the database
 * version, and findData2 fetches ordered rows with findAll. Both paths turn an empty condition
 * into 1=1 and raise a limit below 1 to 10000. Both hold UserDB.muti_thread_lock while the handle
 * is open and return null when the query throws. Subclasses get model lists, bid-keyed maps, the
 * latest-birthday baby and an icon update.
 */
package com.obnolio.ubaby.logic.user;

import android.text.TextUtils;
import android.util.Pair;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.database.UserDB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.model.event.SortBabyByBirthday;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class BabyBasicInfoLogic extends BaseEvent {

    /**
     * Yields null when queryLastBabyInfoData finds no single row with a bid, because
     * createBabyInfoModel maps null data to a null model.
     */
    public BabyInfoModel queryLastBabyInfo() {
        HashMap<String, String> map = queryLastBabyInfoData();
        return createBabyInfoModel(map);
    }

    /**
     * <ul>
     * <li>Method: queryBabyInfoList</li>
     * <li>Description: 查询宝宝信息</li>
     * </ul>
     *
     * @param provider
     * @return
     */
    protected ArrayList<BabyInfoModel> queryBabyInfoList(Class<? extends IViewProvider> provider) {
        // 查询当前登录用户的宝宝列表
        ArrayList<BabyInfoModel> babyInfoModels = null;
        // No rows or a failed query leaves babyInfoModels null, so callers get null rather than an
        // empty list.
        ArrayList<HashMap<String, String>> resultList = queryBabyInfoListData();
        if (resultList != null && resultList.size() > 0) {
            babyInfoModels = new ArrayList<BabyInfoModel>();
            for (int i = 0, size = resultList.size(); i < size; i++) {
                // Each model carries the given provider; the null check skips nothing in practice,
                // since createBabyInfoModel returns null only for a null row.
                BabyInfoModel babyInfoModel = createBabyInfoModel(resultList.get(i), provider);
                if (babyInfoModel != null) {
                    babyInfoModels.add(babyInfoModel);
                }
            }
        }
        return babyInfoModels;
    }
    /**
     * <ul>
     * <li>Method: queryBabyInfoList</li>
     * <li>Description: 查询宝宝信息，按生日排序</li>
     * </ul>
     *
     * @param b
     * @return
     */
    protected LinkedHashMap<Integer, BabyInfoModel> queryBabyInfoList(boolean b) {
        LinkedHashMap<Integer, BabyInfoModel> babyInfoMap = null;
        // 查询当前登录用户的宝宝列表
        ArrayList<BabyInfoModel> babyInfoModels = queryBabyInfoList(null);
        // Returns null, not an empty map, when there are no babies.
        if (babyInfoModels != null && babyInfoModels.size() != 0) {
            babyInfoMap = new LinkedHashMap<Integer, BabyInfoModel>();
            int size = babyInfoModels.size();
            // Sorting precedes insertion because LinkedHashMap iterates in insertion order, so the
            // map keeps the SortBabyByBirthday order keyed by bid; a repeated bid replaces the
            // value but keeps the first entry's position.
            Collections.sort(babyInfoModels,new SortBabyByBirthday());
            for (int i = 0; i < size; i++) {
                BabyInfoModel babyInfoModel = babyInfoModels.get(i);
                if (babyInfoModel != null) {
                    babyInfoMap.put(babyInfoModel.bid, babyInfoModel);
                }
            }
        }
        return babyInfoMap;
    }


    /**
     * <ul>
     * <li>Method: queryBabyInfoList</li>
     * <li>Description: 查询宝宝信息</li>
     * </ul>
     *
     * @return
     */
    protected LinkedHashMap<Integer, BabyInfoModel> queryBabyInfoList() {
        LinkedHashMap<Integer, BabyInfoModel> babyInfoMap = null;
        // 查询当前登录用户的宝宝列表
        ArrayList<HashMap<String, String>> resultList = queryBabyInfoListData();
        if (resultList != null && resultList.size() > 0) {
            babyInfoMap = new LinkedHashMap<Integer, BabyInfoModel>();
            // No re-sort here: entries follow queryBabyInfoListData's birthday-descending order,
            // and the models have no view provider.
            for (int i = 0, size = resultList.size(); i < size; i++) {
                BabyInfoModel babyInfoModel = createBabyInfoModel(resultList.get(i));
                if (babyInfoModel != null) {
                    babyInfoMap.put(babyInfoModel.bid, babyInfoModel);
                }
            }
        }
        return babyInfoMap;
    }

    protected HashMap<String, String> queryLastBabyInfoData() {
        // max(birthday) makes this an aggregate over the whole table; the alias keeps the result
        // key named birthday, which createBabyInfoModel reads.
        String column = " nick,sex,icon,startTime,dateline,max(birthday) birthday, bid ";

        // No condition is given, so findData uses 1=1 and the 1000-row limit from its overload.
        ArrayList<HashMap<String, String>> resultList = findData(null, null, column);
        // Any result other than exactly one row with a bid yields null; with no babies the
        // aggregate still returns one row whose columns are all null.
        if (resultList != null && resultList.size() == 1 && resultList.get(0) != null
                && !TextUtils.isEmpty(resultList.get(0).get("bid"))) {
            return resultList.get(0);
        }
        return null;
    }

    protected ArrayList<HashMap<String, String>> queryBabyInfoListData() {
        String orderBy = "birthday desc ";
        // The third argument fills findData2's sortOrder slot, so up to 1000 rows come back with
        // the latest birthday first.
        return findData2(null, null, orderBy);
    }

    protected void updateBabyIconByBid(String bid, String iconPath) {
        // The condition is built by concatenation with no bound arguments, e.g. bid "12" gives
        // "bid = 12".
        Where where = new Where("bid = " + bid, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("icon", iconPath);
        updateData("babyinfo", params, where);
    }

    // ===================================================================================================

    private ArrayList<HashMap<String, String>> findData(String whereClause, String[] whereArgs, String column) {
        return findData("babyinfo", whereClause, whereArgs, column);
    }
    private ArrayList<HashMap<String, String>> findData2(String whereClause, String[] whereArgs, String column) {
        return findData2("babyinfo", whereClause, whereArgs, column);
    }

    private ArrayList<HashMap<String, String>> findData(String tableName, String whereClause, String[] whereArgs, String column) {
        // Argument order here is limit then offset: at most 1000 rows from the first, with no
        // grouping or sort.
        return findData(tableName, whereClause, whereArgs, column, null, null, 1000, 0);
    }
    private ArrayList<HashMap<String, String>> findData2(String tableName, String whereClause, String[] whereArgs, String column) {
        // Argument order differs from findData: offset 0 comes before limit 1000.
        return findData2(tableName, whereClause, whereArgs, column, 0, 1000);
    }

    private ArrayList<HashMap<String, String>> findData2(String tableName, String whereClause, String[] whereArgs, String sortOrder, int offset, int limit) {
        ArrayList<HashMap<String, String>> dataList = null;
        if (whereClause == null || whereClause.length() < 1) {
            whereClause = " 1=1 ";// default
        }

        // whereClause was just defaulted and is never null here, so the pair always carries a
        // fresh list filled with whereArgs in order, or left empty when whereArgs is null.
        Pair<String, ArrayList<String>> pair = new Pair<String, ArrayList<String>>(whereClause, whereClause != null ? new ArrayList<String>() : null);
        if (whereClause != null && whereArgs != null) {
            for (int i = 0; i < whereArgs.length; i++) {
                pair.second.add(whereArgs[i]);
            }
        }

        // A limit of 0 or below becomes 10000, e.g. limit -1 fetches up to 10000 rows.
        if(limit<1){
            limit = 10000;
        }

        synchronized (UserDB.muti_thread_lock) {
            UserDB userDB = null;
            try {
                userDB = new UserDB(tableName);
                // A throw leaves dataList null; finally closes the handle on both paths.
                dataList = userDB.findAll(pair, sortOrder, offset, limit);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (userDB != null) {
                    userDB.close();
                }
            }
        }
        return dataList;
    }

    private ArrayList<HashMap<String, String>> findData(String tableName, String whereClause, String[] whereArgs, String column, String groupBy, String sortOrder, int limit, int offset) {
        ArrayList<HashMap<String, String>> dataList = null;
        if (whereClause == null || whereClause.length() < 1) {
            whereClause = " 1=1 ";// default
        }

        Pair<String, ArrayList<String>> pair = new Pair<String, ArrayList<String>>(whereClause, whereClause != null ? new ArrayList<String>() : null);
        if (whereClause != null && whereArgs != null) {
            for (int i = 0; i < whereArgs.length; i++) {
                pair.second.add(whereArgs[i]);
            }
        }

        if(limit<1){
            limit = 10000;
        }

        synchronized (UserDB.muti_thread_lock) {
            UserDB userDB = null;
            try {
                userDB = new UserDB(tableName);
                // Taken only when a sort is given; the shown caller passes null, so groupBy
                // reaches findAll3 unchanged.
                if (!TextUtils.isEmpty(sortOrder)) {
                    groupBy += "  order by " + sortOrder;
                }
                // The table name gets an underscore and the database version appended, e.g.
                // babyinfo with version 3 gives babyinfo_3.
                dataList = userDB.findAll3(tableName + "_" + userDB.getDBVersion(), pair, column, groupBy, limit, offset);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (userDB != null) {
                    userDB.close();
                }
            }
        }
        return dataList;
    }

    private void updateData(String tableName, HashMap<String, String> params, Pair<String, ArrayList<String>> pair) {
        synchronized (DB.muti_thread_lock) {
            UserDB userDB = null;
            try {
                userDB = new UserDB(tableName);
                // The params map of column to new value is wrapped in a Row, and the pair selects
                // which rows update changes.
                Row row = new Row(params);
                userDB.update(row, pair);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (userDB != null) {
                    userDB.close();
                }
            }
        }
    }

    protected BabyInfoModel createBabyInfoModel(HashMap<String, String> data) {
        return createBabyInfoModel(data, null);
    }

    protected BabyInfoModel createBabyInfoModel(HashMap<String, String> data, Class<? extends IViewProvider> provider) {
        BabyInfoModel babyInfoModel = null;
        // Null data yields a null model; every list and map builder above relies on this to skip
        // entries.
        if (data != null) {
            babyInfoModel = new BabyInfoModel();
            babyInfoModel.babyName = data.get("nick");
            babyInfoModel.headIcon = data.get("icon");
            // Misc.parseInt and parseLong are given 0 as the default, which stands for sex, bid
            // and the timestamps when a column does not parse.
            babyInfoModel.babySex = Misc.parseInt(data.get("sex"), 0);
            babyInfoModel.bid = Misc.parseInt(data.get("bid"), 0);
            babyInfoModel.babyBirthday = Misc.parseLong(data.get("birthday"), 0);
            // birthday is derived from the parsed babyBirthday, so it must be set after that
            // field.
            babyInfoModel.birthday = CalendarLogic20.getOldDateline(babyInfoModel.babyBirthday);
            babyInfoModel.startTime = Misc.parseLong(data.get("startTime"), 0);
            babyInfoModel.dateline = Misc.parseLong(data.get("dateline"), 0);

            // Stays null when called through the one-argument overload.
            babyInfoModel.viewProvider = provider;
        }
        return babyInfoModel;
    }

}
