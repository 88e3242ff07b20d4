/*
 * Keeps a local play history and a favorites list for audio content from the Ximalaya SDK in two
 * tables, "voicefm" for history and "favoritfm" for favorites, through one shared instance. Public
 * setters flatten an SDK object into a string map of column values and pass it to insterMapData.
 * Updaters change one column of rows matched by id. Getters query one table and rebuild SDK
 * objects from the returned rows. Every database call opens its own XMLYDB on the requested table
 * inside a block synchronized on XMLYDB.dblock, so reads and writes made through this class never
 * overlap.
 */
package com.obnolio.ubaby.utils.event;

import android.util.Pair;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.column.Column;
import com.ximalaya.ting.android.opensdk.model.customized.ColumnAlbumItem;
import com.ximalaya.ting.android.opensdk.model.customized.ColumnItems;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.database.XMLYDB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VoiceManageUtil {

    private VoiceManageUtil() {
    }

    /**
     * Holder idiom: INSTANCE is built by JVM class initialization the first time getInstance
     * touches SingletonHolder, so exactly one instance exists without explicit locking.
     */
    private static class SingletonHolder {
        private static final VoiceManageUtil INSTANCE = new VoiceManageUtil();
    }

    public static final VoiceManageUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 保存播放历史单声音数据
     *
     * @param track
     */
    public void setTrackPlayHistory(Track track) {
        // A null track writes nothing.
        if (track == null)
            return;
        HashMap<String, String> insertData = new HashMap<>();
        insertData.put("id", String.valueOf(track.getDataId()));
        insertData.put("title", track.getTrackTitle());
        insertData.put("content", track.getTrackIntro());
        // contentcount holds the track duration here, while the album setters store a track count
        // in the same column.
        insertData.put("contentcount", String.valueOf(track.getDuration()));
        insertData.put("coverurl", track.getCoverUrlMiddle());
        insertData.put("playnum", String.valueOf(track.getPlayCount()));
        insertData.put("isplay", "1");
        // Category "2" marks single-track rows; getHistoryColumns reads back only these, and
        // getHistoryColumnAlbum excludes them.
        insertData.put("category", "2");
        insertData.put("mtime", String.valueOf(track.getUpdatedAt()));
        // dateline records the day of the play, while updatetime below records the exact
        // millisecond and is the column every history and favorites query sorts on, newest first.
        insertData.put("dateline", String.valueOf(CalendarLogic20.getTodayDateline()));
        insertData.put("updatetime", String.valueOf(System.currentTimeMillis()));
        // All rows share the "id" column, so a track and an album with equal numeric ids map to
        // the same id value in this table.
        insterMapData(insertData, "voicefm");
    }

    /**
     * 保存播放历史单专辑数据
     *
     * @param mColumnAlbumItem
     */
    public void setColumnItemsPlayHistory(ColumnItems mColumnAlbumItem) {
        if (mColumnAlbumItem == null)
            return;
        HashMap<String, String> insertData = new HashMap<>();
        insertData.put("id", String.valueOf(mColumnAlbumItem.getId()));
        insertData.put("title", mColumnAlbumItem.getTitle());
        insertData.put("content", mColumnAlbumItem.getIntro());
        insertData.put("contentcount", String.valueOf(mColumnAlbumItem.getIncludeTrackCount()));
        insertData.put("coverurl", mColumnAlbumItem.getCoverUrlMiddle());
        insertData.put("playnum", String.valueOf(mColumnAlbumItem.getPlayCount()));
        insertData.put("isplay", "1");
        // Unlike the track and Album setters, the category comes from the item's own content type,
        // so these rows appear in getHistoryColumnAlbum unless that type is 2.
        insertData.put("category", String.valueOf(mColumnAlbumItem.getContentType()));
        insertData.put("dateline", String.valueOf(CalendarLogic20.getTodayDateline()));
        insertData.put("updatetime", String.valueOf(System.currentTimeMillis()));
        insterMapData(insertData, "voicefm");
    }

    /**
     * 保存播放历史单专辑数据
     *
     * @param mColumnAlbumItem
     * @param order_num
     */
    public void setColumnAlbumPlayHistory(ColumnAlbumItem mColumnAlbumItem, int order_num) {
        if (mColumnAlbumItem == null)
            return;
        HashMap<String, String> insertData = new HashMap<>();
        insertData.put("id", String.valueOf(mColumnAlbumItem.getId()));
        insertData.put("title", mColumnAlbumItem.getTitle());
        insertData.put("content", mColumnAlbumItem.getIntro());
        insertData.put("contentcount", String.valueOf(mColumnAlbumItem.getIncludeTrackCount()));
        insertData.put("coverurl", mColumnAlbumItem.getCoverUrlMiddle());
        insertData.put("playnum", String.valueOf(mColumnAlbumItem.getPlayCount()));
        insertData.put("isplay", "1");
        insertData.put("category", String.valueOf(mColumnAlbumItem.getContentType()));
        insertData.put("dateline", String.valueOf(CalendarLogic20.getTodayDateline()));
        insertData.put("updatetime", String.valueOf(System.currentTimeMillis()));
        // ordernum stores the caller's last play position inside the item;
        // updateColumnAlbumPlayHistoryPosition changes it later without rewriting the rest of the
        // row.
        insertData.put("ordernum", String.valueOf(order_num));
        insterMapData(insertData, "voicefm");
    }

    /**
     * 跟新播放频道专辑最后一个播放序列号
     *
     * @param columnAlbumId
     * @param order_num
     */
    public void updateColumnAlbumPlayHistoryPosition(long columnAlbumId, int order_num) {
        // Only ordernum is set, so the other columns of the matched row keep their values; if no
        // row has this id, nothing changes.
        HashMap<String, String> insertData = new HashMap<>();
        insertData.put("ordernum", String.valueOf(order_num));
        // The id is a long, so the clause is a plain number, for example columnAlbumId 42 and
        // order_num 3 give " id = 42" with ordernum "3".
        updateMapData(insertData, " id = " + columnAlbumId, "voicefm");
    }

    /**
     * 保存播放历史专辑数据
     *
     * @param mColumnAlbumItem
     * @param order_num
     */
    public void setAlbumPlayHistory(Album mColumnAlbumItem, int order_num) {
        if (mColumnAlbumItem == null)
            return;
        HashMap<String, String> insertData = new HashMap<>();
        insertData.put("id", String.valueOf(mColumnAlbumItem.getId()));
        insertData.put("title", mColumnAlbumItem.getAlbumTitle());
        insertData.put("content", mColumnAlbumItem.getAlbumIntro());
        insertData.put("contentcount", String.valueOf(mColumnAlbumItem.getIncludeTrackCount()));
        insertData.put("coverurl", mColumnAlbumItem.getCoverUrlMiddle());
        insertData.put("playnum", String.valueOf(mColumnAlbumItem.getPlayCount()));
        insertData.put("isplay", "1");
        // Category "1" marks full albums, which getHistoryAlbumColumns selects;
        // getHistoryColumnAlbum also returns them because it only excludes category 2.
        insertData.put("category", "1");
        insertData.put("dateline", String.valueOf(CalendarLogic20.getTodayDateline()));
        insertData.put("updatetime", String.valueOf(System.currentTimeMillis()));
        insertData.put("ordernum", String.valueOf(order_num));
        insterMapData(insertData, "voicefm");
    }

    /**
     * 更新播放历史专辑序列
     *
     * @param albumId
     * @param order_num
     */
    public void updateAlbumPlayHistoryPosition(long albumId, int order_num) {
        HashMap<String, String> insertData = new HashMap<>();
        insertData.put("ordernum", String.valueOf(order_num));
        // Same statement as updateColumnAlbumPlayHistoryPosition: both match on the shared id
        // column of voicefm.
        updateMapData(insertData, " id = " + albumId, "voicefm");
    }

    /**
     * 获取播放历史专辑数据
     *
     * @return
     */
    public List<Album> getHistoryAlbumColumns() {
        StringBuilder whereCase = new StringBuilder();
        whereCase.append(" isplay=1 and category=1 ");
        // Returns at most 100 rows, most recently played first, because updatetime holds
        // milliseconds from the setters.
        ArrayList<HashMap<String, String>> list = findData("voicefm", whereCase.toString(), null, "updatetime desc", 0, 100);
        // Stays null when the query fails or finds no rows, so callers get null rather than an
        // empty list.
        List<Album> customizedAlbumList = null;
        if (list != null && list.size() > 0) {
            customizedAlbumList = new ArrayList<>();
            for (HashMap<String, String> item : list) {
                Row row = new Row(item);
                Album album = new Album();
                // row.getInt reads the stored text back as an int.
                album.setId(row.getInt("id"));
                album.setAlbumTitle(row.get("title"));
                album.setAlbumIntro(row.get("content"));
                album.setIncludeTrackCount(row.getInt("contentcount"));
                album.setCoverUrlMiddle(row.get("coverurl"));
                album.setPlayCount(row.getInt("playnum"));
                // The saved ordernum is carried back in the Album's freeTrackCount field, since it
                // is the value the setter stored from order_num.
                album.setFreeTrackCount(row.getInt("ordernum"));
                customizedAlbumList.add(album);
            }
        }
        return customizedAlbumList;
    }

    /**
     * 获取播放历史单声音数据
     *
     * @return
     */
    public List<Column> getHistoryColumns() {
        StringBuilder whereCase = new StringBuilder();
        // Selects the rows written by setTrackPlayHistory, whose category is "2".
        whereCase.append(" isplay=1 and category=2 ");
        ArrayList<HashMap<String, String>> list = findData("voicefm", whereCase.toString(), null, "updatetime desc", 0, 100);
        List<Column> columnList = null;
        if (list != null && list.size() > 0) {
            columnList = new ArrayList<>();
            for (HashMap<String, String> item : list) {
                Row row = new Row(item);
                // Each track row is returned as a Column: the id, title, intro and cover are
                // copied into column fields, and duration and play count are not read back.
                Column album = new Column();
                album.setColumnId(row.getInt("id"));
                album.setColumnTitle(row.get("title"));
                album.setColumnSubTitle(row.get("content"));
                album.setCoverUrlLarge(row.get("coverurl"));
                columnList.add(album);
            }
        }
        return columnList;
    }

    /**
     * 获取播放历史单频道专辑数据
     *
     * @return
     */
    public List<ColumnAlbumItem> getHistoryColumnAlbum() {
        StringBuilder whereCase = new StringBuilder();
        // Any category except 2 matches, so this covers rows from setColumnItemsPlayHistory,
        // setColumnAlbumPlayHistory and setAlbumPlayHistory (category 1).
        whereCase.append(" isplay=1 and category!=2 ");
        ArrayList<HashMap<String, String>> list = findData("voicefm", whereCase.toString(), null, "updatetime desc", 0, 100);
        List<ColumnAlbumItem> customizedAlbumList = null;
        if (list != null && list.size() > 0) {
            customizedAlbumList = new ArrayList<>();
            for (HashMap<String, String> item : list) {
                Row row = new Row(item);
                ColumnAlbumItem album = new ColumnAlbumItem();
                album.setId(row.getInt("id"));
                album.setTitle(row.get("title"));
                album.setIntro(row.get("content"));
                album.setIncludeTrackCount(row.getInt("contentcount"));
                album.setCoverUrlMiddle(row.get("coverurl"));
                album.setPlayCount(row.getInt("playnum"));
                // The stored category is restored as the content type, so callers can tell album
                // rows (1) from other column items.
                album.setContentType(row.getInt("category"));
                album.setOrderNum(row.getInt("ordernum"));
                customizedAlbumList.add(album);
            }
        }

        return customizedAlbumList;
    }

    /**
     * 清空播放历史数据
     */
    public void clearPlayHistoryData() {
        // Acts only on voicefm; favorites in favoritfm stay.
        deleteData();
    }

    public boolean isFavoriteAlbum(long albumid) {
        // Only existence matters: any matching row gives true. A row whose iscollection was set to
        // another value by updateAlbumFavoriteStatus no longer counts, though it stays in the
        // table.
        ArrayList<HashMap<String, String>> list = findData("favoritfm", " iscollection=1 and category!=2 and id=" + albumid, null, "updatetime desc", 0, 1000);
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /***
     * 添加到喜欢列表
     *
     * @param mColumnAlbumItem
     */
    public void setAlbumFavoriteStatus(Album mColumnAlbumItem) {
        if (mColumnAlbumItem == null)
            return;
        HashMap<String, String> insertData = new HashMap<>();
        insertData.put("id", String.valueOf(mColumnAlbumItem.getId()));
        insertData.put("title", mColumnAlbumItem.getAlbumTitle());
        insertData.put("content", mColumnAlbumItem.getAlbumIntro());
        insertData.put("contentcount", String.valueOf(mColumnAlbumItem.getIncludeTrackCount()));
        insertData.put("coverurl", mColumnAlbumItem.getCoverUrlMiddle());
        insertData.put("playnum", String.valueOf(mColumnAlbumItem.getPlayCount()));
        // Category "1" here matches the history convention for full albums, so isFavoriteAlbum and
        // getFavoriteColumnAlbum, which exclude category 2, both include it.
        insertData.put("category", "1");
        insertData.put("dateline", String.valueOf(CalendarLogic20.getTodayDateline()));
        insertData.put("updatetime", String.valueOf(System.currentTimeMillis()));
        // iscollection "1" is the flag the favorites queries filter on; updateAlbumFavoriteStatus
        // changes it in place.
        insertData.put("iscollection", "1");
        insterMapData(insertData, "favoritfm");
    }

    /***
     * 添加到喜欢列表
     *
     * @param mColumnAlbumItem
     */
    public void setColumnFavoriteStatus(ColumnAlbumItem mColumnAlbumItem) {
        if (mColumnAlbumItem == null)
            return;
        HashMap<String, String> insertData = new HashMap<>();
        insertData.put("id", String.valueOf(mColumnAlbumItem.getId()));
        insertData.put("title", mColumnAlbumItem.getTitle());
        insertData.put("content", mColumnAlbumItem.getIntro());
        insertData.put("contentcount", String.valueOf(mColumnAlbumItem.getIncludeTrackCount()));
        insertData.put("coverurl", mColumnAlbumItem.getCoverUrlMiddle());
        insertData.put("playnum", String.valueOf(mColumnAlbumItem.getPlayCount()));
        // The category comes from the item's content type, as in setColumnAlbumPlayHistory.
        insertData.put("category", String.valueOf(mColumnAlbumItem.getContentType()));
        insertData.put("dateline", String.valueOf(CalendarLogic20.getTodayDateline()));
        insertData.put("updatetime", String.valueOf(System.currentTimeMillis()));
        insertData.put("iscollection", "1");
        insterMapData(insertData, "favoritfm");
    }

    /**
     * 更新收藏状态
     * @param albumId
     * @param status
     */
    public void updateAlbumFavoriteStatus(long albumId, int status) {
        HashMap<String, String> insertData = new HashMap<>();
        insertData.put("iscollection", String.valueOf(status));
        updateMapData(insertData, " id = " + albumId, "favoritfm");
    }

    /**
     * 获取收藏的频道专辑数据
     *
     * @return
     */
    public List<ColumnAlbumItem> getFavoriteColumnAlbum() {
        StringBuilder whereCase = new StringBuilder();
        whereCase.append(" iscollection=1 and category!=2 ");
        // At most 100 favorites, newest updatetime first; null when nothing matches or the query
        // fails.
        ArrayList<HashMap<String, String>> list = findData("favoritfm", whereCase.toString(), null, "updatetime desc", 0, 100);
        List<ColumnAlbumItem> customizedAlbumList = null;
        if (list != null && list.size() > 0) {
            customizedAlbumList = new ArrayList<>();
            for (HashMap<String, String> item : list) {
                Row row = new Row(item);
                ColumnAlbumItem album = new ColumnAlbumItem();
                album.setId(row.getInt("id"));
                album.setTitle(row.get("title"));
                album.setIntro(row.get("content"));
                album.setIncludeTrackCount(row.getInt("contentcount"));
                album.setCoverUrlMiddle(row.get("coverurl"));
                album.setPlayCount(row.getInt("playnum"));
                album.setContentType(row.getInt("category"));
                // ordernum is never written by the favorite setters, so what it reads here depends
                // on the row contents.
                album.setOrderNum(row.getInt("ordernum"));
                customizedAlbumList.add(album);
            }
        }
        return customizedAlbumList;
    }

    /**
     * Runs a query on tableName and returns each row as a column-to-text map, or null if opening
     * or querying throws, since the exception is printed and swallowed.
     */
    private ArrayList<HashMap<String, String>> findData(String tableName, String whereCause, String[] params, String order, int st, int limit) {
        ArrayList<HashMap<String, String>> list = null;
        XMLYDB xmlydb = null;
        if (whereCause == null || whereCause.length() < 1) {
            // An empty or null condition becomes " 1=1 ", which matches every row, so the query is
            // never sent without a where clause.
            whereCause = " 1=1 ";
        }
        // Bundles the clause with a list of bound values; the values from params are appended in
        // order.
        Pair<String, ArrayList<String>> where = new Pair<>(whereCause, (whereCause != null) ? new ArrayList<>() : null);
        if (whereCause != null && params != null) {
            for (int i = 0; i < params.length; i++) {
                where.second.add(params[i]);
            }
        }
        if (limit < 1) {
            // A limit of 0 or less is replaced by 10000, giving a large upper bound instead of no
            // limit.
            limit = 10000;
        }
        // Holding XMLYDB.dblock for the whole open-query-close sequence keeps it from interleaving
        // with the writers in this class, which take the same lock.
        synchronized (XMLYDB.dblock) {
            try {
                xmlydb = new XMLYDB(tableName);
                list = xmlydb.findAll(where, order, st, limit);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is closed in finally so it is released even when findAll throws;
                // the null check covers a constructor that threw.
                if (xmlydb != null) {
                    xmlydb.close();
                }

            }
        }
        return list;
    }

    /**
     * Same setup as findData but returns a single row map from findOne, or null on failure, and
     * applies no limit.
     */
    private HashMap<String, String> findOneData(String tableName, String whereCause, String[] params, String order) {
        HashMap<String, String> row = null;
        XMLYDB xmlydb = null;
        if (whereCause == null || whereCause.length() < 1) {
            whereCause = " 1=1 ";
        }
        Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>(whereCause, (whereCause != null) ? new ArrayList<String>() : null);
        if (whereCause != null && params != null) {
            for (int i = 0; i < params.length; i++) {
                where.second.add(params[i]);
            }
        }
        synchronized (XMLYDB.dblock) {
            try {
                xmlydb = new XMLYDB(tableName);
                row = xmlydb.findOne(where, order);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (xmlydb != null) {
                    xmlydb.close();
                }

            }
        }
        return row;
    }

    /**
     * Opens the table writable and performs one insert inside a transaction;
     * setTransactionSuccessful is reached only if insert returns normally.
     */
    private void insterMapData(HashMap<String, String> insertData, String tablename) {
        synchronized (XMLYDB.dblock) {
            XMLYDB xmlydb = null;
            try {
                xmlydb = new XMLYDB(tablename, DB.WRITABLE);
                xmlydb.beginTransaction();
                xmlydb.insert(insertData, true);
                xmlydb.setTransactionSuccessful();
            } catch (Exception e) {
                // Failures are only printed, so callers get no signal that the row was not saved.
                e.printStackTrace();
            } finally {
                if (xmlydb != null) {
                    // endTransaction runs in finally so the transaction is always closed before
                    // the connection, whether or not it was marked successful.
                    xmlydb.endTransaction();
                    xmlydb.close();
                }
            }
        }
    }

    /**
     * Wraps the given values in a Row and the raw where text in a Where with no bound values, so
     * wheresql must already contain its literals.
     */
    private void updateMapData(HashMap<String, String> insertData, String wheresql, String tablename) {
        Where where = new Where(wheresql, null);
        Row row = new Row(insertData);
        synchronized (XMLYDB.dblock) {
            XMLYDB xmlydb = null;
            try {
                xmlydb = new XMLYDB(tablename, DB.WRITABLE);
                xmlydb.beginTransaction();
                // Updates every row matched by the where clause with the columns present in the
                // map; other columns keep their values.
                xmlydb.update(row, where);
                xmlydb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (xmlydb != null) {
                    xmlydb.endTransaction();
                    xmlydb.close();
                }
            }
        }
    }

    /**
     * Issues a delete with a null condition on voicefm inside a transaction and under the shared
     * lock; errors are printed and swallowed like the other helpers.
     */
    private void deleteData() {
        synchronized (XMLYDB.dblock) {
            XMLYDB xmlydb = null;
            try {
                xmlydb = new XMLYDB("voicefm");
                xmlydb.beginTransaction();
                xmlydb.delete(null);
                xmlydb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (xmlydb != null) {
                    xmlydb.endTransaction();
                    xmlydb.close();
                }
            }
        }
    }
}
