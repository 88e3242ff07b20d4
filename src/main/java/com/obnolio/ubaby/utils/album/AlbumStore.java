/*
 * Keeps two local album lists through VoiceDatabase: recently played albums in the voicefm table
 * and favorites in the favoritfm table. The public save methods flatten an Album or
 * ColumnAlbumItem into a column map and pass it to insertRecord. The update methods send a single
 * column plus an id condition to insertRecordTo. The load methods call queryRecords and rebuild
 * ColumnAlbumItem objects from the returned rows. Each private helper opens its own VoiceDatabase,
 * closes it in finally, and holds the lock on VoiceDatabase.emptyBytes for the whole access, so
 * calls from different threads through this class run one at a time.
 */
package com.obnolio.ubaby.utils.album;

import android.util.Pair;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.customized.ColumnAlbumItem;
import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.database.VoiceDatabase;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 专辑存储数据库.
 * 
 */
public class AlbumStore {
    /**
     * Private so that the only instance comes from getInstance.
     */
    private AlbumStore() {
    }
    
    
    /***
     * 获取单例
     * @return
     */
    public final static AlbumStore getInstance() {
        // The holder class is loaded on the first call, so the single instance is created lazily,
        // and JVM class initialization makes that creation thread-safe.
        return InstanceHolder.INSTANCE;
    }
    
    private static class InstanceHolder {
        private static final AlbumStore INSTANCE = new AlbumStore();
    }
    
    
    /**
     * 保存最近播放专辑.
     * @param model
     * @param orderNum
     */
    public void saveVoiceItem( ColumnAlbumItem model, int orderNum) {
        // A null item is ignored and nothing is written. isplay is set to 1 so loadVoiceAlbums
        // will list the row, and updatetime in milliseconds decides the row's position in that
        // list.
        if (model != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", String.valueOf(model.getId()));
            map.put("title", model.getTitle());
            map.put("content", model.getIntro());
            map.put("contentcount", String.valueOf(model.getIncludeTrackCount()));
            map.put("coverurl", model.getCoverUrlMiddle());
            map.put("playnum", String.valueOf(model.getPlayCount()));
            map.put("isplay", "1");
            // category comes from the item's content type, so items of type 2 are saved but
            // filtered out by loadVoiceAlbums.
            map.put("category", String.valueOf(model.getContentType()));
            // dateline holds today's value from CalendarLogic20, while updatetime holds the exact
            // moment of saving.
            map.put("dateline", String.valueOf(CalendarLogic20.getTodayDateline()));
            map.put("updatetime", String.valueOf(System.currentTimeMillis()));
            map.put("ordernum", String.valueOf(orderNum));
            insertRecord(map, "voicefm");
        }
    }
    
    /**
     * 保存最近播放专辑.
     * @param album
     * @param orderNum
     */
    public void saveVoiceAlbum( Album album, int orderNum) {
        // Writes the same columns as saveVoiceItem, taken from the Album getters instead.
        if (album != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", String.valueOf(album.getId()));
            map.put("title", album.getAlbumTitle());
            map.put("content", album.getAlbumIntro());
            map.put("contentcount", String.valueOf(album.getIncludeTrackCount()));
            map.put("coverurl", album.getCoverUrlMiddle());
            map.put("playnum", String.valueOf(album.getPlayCount()));
            map.put("isplay", "1");
            // Album supplies no content type here, so category is fixed to 1, which always passes
            // the category!=2 filter on load.
            map.put("category", "1");
            map.put("dateline", String.valueOf(CalendarLogic20.getTodayDateline()));
            map.put("updatetime", String.valueOf(System.currentTimeMillis()));
            map.put("ordernum", String.valueOf(orderNum));
            insertRecord(map, "voicefm");
        }
    }
    
    
    /**
     * 更新最播放专辑的顺序.
     * @param albumId
     * @param orderNum
     */
    public void updateVoiceOrder(long albumId,int orderNum) {
        // Only the ordernum column goes into the map, and the id condition built from albumId is
        // passed along with it for the voicefm table.
        HashMap<String, String> record = new HashMap<String, String>();
        record.put("ordernum", String.valueOf(orderNum));
        insertRecordTo(record, " id = " + albumId,"voicefm");
    }
    
    
    /**
     * 加载本地最近播放专辑.
     * @return
     */
    public List<ColumnAlbumItem> loadVoiceAlbums() {
        // list stays null when the query fails or returns no rows, so callers get null rather than
        // an empty list.
        List<ColumnAlbumItem> list = null;
        StringBuilder where = new StringBuilder();
        where.append(" isplay=1 and category!=2 ");
        // Returns only rows with isplay=1 whose category is not 2, newest updatetime first,
        // starting at row 0 and capped at 100 rows.
        ArrayList<HashMap<String, String>> result = queryRecords("voicefm", where.toString(), null, "updatetime desc", 0, 100);
        if (result != null && result.size() > 0) {
            list= new ArrayList<ColumnAlbumItem>();
            for (HashMap<String, String> map : result) {
                // Row wraps the column map and converts the stored strings back into ints for the
                // numeric setters.
                Row record = new Row(map);
                ColumnAlbumItem model = new ColumnAlbumItem();
                model.setId(record.getInt("id"));
                model.setTitle(record.getString("title"));
                model.setIntro(record.getString("content"));
                model.setIncludeTrackCount(record.getInt("contentcount"));
                model.setCoverUrlMiddle(record.getString("coverurl"));
                model.setPlayCount(record.getInt("playnum"));
                model.setContentType(record.getInt("category"));
                model.setOrderNum(record.getInt("ordernum"));
                list.add(model);
            }
        }
        return list;
    }
    
    
    /**
     * 更改专辑收藏状态.
     * @param id
     * @param isFavorite
     */
    public void updateFavoriteState(long id, int isFavorite) {
        // Sends only iscollection with the id condition for favoritfm; passing 0 makes isFavorite
        // and loadFavorites skip that album, because both filter on iscollection=1.
        HashMap<String, String> record = new HashMap<String, String>();
        record.put("iscollection", String.valueOf(isFavorite));
        insertRecordTo(record, " id = " + id,"favoritfm");
    }
    
    /**
     * 是否收藏了.
     */
    public boolean isFavorite(long id) {
        StringBuilder where = new StringBuilder();
        where.append(" iscollection=1 and category!=2 and id=" + id);
        // Any matching row within the 1000-row limit counts as a favorite; a failed query returns
        // null, which yields false.
        ArrayList<HashMap<String, String>> result = queryRecords("favoritfm", where.toString(), null, "updatetime desc", 0, 1000);
        return result != null && result.size()>0;
    }
    
    
    
    /**
     * 保存收藏的专辑列表.
     * @param album
     */
    public void saveFavoriteAlbum(Album album) {
        if (album != null) {
            // Unlike the voicefm saves, no ordernum is written, and iscollection=1 marks the row
            // as a current favorite.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", String.valueOf(album.getId()));
            map.put("title", album.getAlbumTitle());
            map.put("content", album.getAlbumIntro());
            map.put("contentcount", String.valueOf(album.getIncludeTrackCount()));
            map.put("coverurl", album.getCoverUrlMiddle());
            map.put("playnum", String.valueOf(album.getPlayCount()));
            // category is fixed to 1, as in saveVoiceAlbum, so the row is never excluded by the
            // category!=2 filter.
            map.put("category", "1");
            map.put("dateline", String.valueOf(CalendarLogic20.getTodayDateline()));
            map.put("updatetime", String.valueOf(System.currentTimeMillis()));
            map.put("iscollection", "1");
            insertRecord(map, "favoritfm");
        }
    }
    
    /**
     * 保存收藏的专辑列表.
     * @param album
     */
    public void saveFavoriteItem(ColumnAlbumItem album) {
        if (album != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", String.valueOf(album.getId()));
            map.put("title", album.getTitle());
            map.put("content", album.getIntro());
            map.put("contentcount", String.valueOf(album.getIncludeTrackCount()));
            map.put("coverurl", album.getCoverUrlMiddle());
            map.put("playnum", String.valueOf(album.getPlayCount()));
            map.put("category", String.valueOf(album.getContentType()));
            map.put("dateline", String.valueOf(CalendarLogic20.getTodayDateline()));
            map.put("updatetime", String.valueOf(System.currentTimeMillis()));
            map.put("iscollection", "1");
            insertRecord(map, "favoritfm");
        }
    }
    
    
    
    /**
     * 加载音频专辑收藏列表.
     * @return
     */
    public List<ColumnAlbumItem> loadFavorites() {
        // Uses the same mapping and the same null result on no rows as loadVoiceAlbums, reading
        // favoritfm rows with iscollection=1 and a category other than 2, newest first, at most
        // 100.
        List<ColumnAlbumItem> list = null;
        StringBuilder where = new StringBuilder();
        where.append(" iscollection=1 and category!=2 ");
        ArrayList<HashMap<String, String>> result = queryRecords("favoritfm", where.toString(), null, "updatetime desc", 0, 100);
        if (result != null && result.size() > 0) {
            list= new ArrayList<ColumnAlbumItem>();
            for (HashMap<String, String> map : result) {
                Row record = new Row(map);
                ColumnAlbumItem model = new ColumnAlbumItem();
                model.setId(record.getInt("id"));
                model.setTitle(record.getString("title"));
                model.setIntro(record.getString("content"));
                model.setIncludeTrackCount(record.getInt("contentcount"));
                model.setCoverUrlMiddle(record.getString("coverurl"));
                model.setPlayCount(record.getInt("playnum"));
                model.setContentType(record.getInt("category"));
                model.setOrderNum(record.getInt("ordernum"));
                list.add(model);
            }
        }
        return list;
    }
    
    
    /**
     * Runs a query on the named table and returns each row as a column-to-string map, or null if
     * the database throws.
     */
    private ArrayList<HashMap<String, String>> queryRecords(String dbName, String whereClause, String[] whereArgs, String orderBy, int start, int length) {
        // 方便sql语句拼接
        if (whereClause == null || whereClause.length() < 1) {
            // A null or empty clause becomes the always-true 1=1, so the query matches every row.
            whereClause = " 1=1 ";
        }
        ArrayList<HashMap<String, String>> list = null;
        // The Pair carries the clause text together with the list of its bound arguments, the form
        // VoiceDatabase.query takes.
        Pair<String, ArrayList<String>> input = new Pair<String, ArrayList<String>>(whereClause, whereClause != null ? new ArrayList<String>() : null);
        if (whereClause != null && whereArgs != null) {
            for (int i = 0; i < whereArgs.length; i++) {
                input.second.add(whereArgs[i]);
            }
        }
        
        // A length below 1, such as 0, is replaced with 10000 rows.
        if (length < 1) {
            length = 10000;
        }
        
        // Every helper here locks this same shared object, so a read cannot overlap a write from
        // another thread going through this class.
        synchronized (VoiceDatabase.emptyBytes) {
            VoiceDatabase db = null;
            try {
                db = new VoiceDatabase(dbName);
                list = db.query(input, orderBy, start, length);
            } catch (Exception ee) {
                // Errors are only printed, so list stays null and the caller sees no rows.
                ee.printStackTrace();
            } finally {
                // Closing in finally releases the database whether or not the query threw.
                if (db != null) db.close();
            }
        }
        
        return list;
    }
    
    /**
     * 记录一条数据
     * 
     * @param map
     * @param dbName
     */
    private void insertRecord(HashMap<String, String> map, String dbName) {
        synchronized (VoiceDatabase.emptyBytes) {
            VoiceDatabase db = null;
            try {
                // Opened writable; setTransactionSuccessful is reached only if insert returns
                // without throwing.
                db = new VoiceDatabase(dbName, DatabaseHelper.WRITABLE);
                db.beginTransaction();
                db.insert(map, true);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    // endTransaction runs on both the success and failure paths, and always before
                    // close.
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    
    /**
     * 通用的数据库表插入数据
     * @param map 数据对象
     * @param where 条件语句
     * @param dbTable 插入到指定表
     */
    private void insertRecordTo( HashMap<String, String> map, String where,String dbTable) {
        // The condition has no separate arguments, so callers embed the id directly in the string.
        Where params= new Where(where, null);
        Row record=new Row(map);
        synchronized (VoiceDatabase.emptyBytes) {
            VoiceDatabase db = null;
            try {
                db = new VoiceDatabase(dbTable, DatabaseHelper.WRITABLE);
                db.beginTransaction();
                // The Row holds only the columns to write and is passed with the condition inside
                // a writable transaction; failures are printed and swallowed, as in insertRecord.
                db.insert(record, params);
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
    }
    
}
