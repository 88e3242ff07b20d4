/*
 * Clears pending-upload markers. Each modifyEventsForUpload overload sets updatetime to 0 on every
 * row where it is non-zero, then deletes its own Settings key if any row changed. The no-argument
 * version updates the events table through DB under DB.muti_thread_lock. The int version updates
 * babynewevents through UserDB under UserDB.muti_thread_lock. Each runs a single update with no
 * explicit transaction, and exceptions are only printed.
 */
package com.obnolio.ubaby.utils.database;

import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.database.UserDB;

import java.util.HashMap;

public class UpdataUtil {
    private static UpdataUtil instance = null;
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static UpdataUtil getInstance(){
        if(null == instance){
            instance = new UpdataUtil();
        }
        return instance;
    }
    public void modifyEventsForUpload(){
        synchronized (DB.muti_thread_lock) {
            Where where = new Where("updatetime != 0", null);
            HashMap<String, String> modifyMap = new HashMap<String, String>();
            modifyMap.put("updatetime", "0");
            Row row = new Row(modifyMap);
            DB db = null;
            try {
                db = new DB("events", DB.WRITABLE);
                // affect is the number of rows changed. The Settings key is deleted only when at
                // least one row was reset, so when nothing was pending the key stays.
                int affect = db.update(row, where);
                if (affect > 0) {
                    Settings.del("events_datas_for_upload");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }
    public void modifyEventsForUpload(int num){  
        synchronized (UserDB.muti_thread_lock) {
            Where where = new Where("updatetime != 0", null);
            HashMap<String, String> modifyMap = new HashMap<String, String>();
            modifyMap.put("updatetime", "0");
            Row row = new Row(modifyMap);
            UserDB db = null;
            try {
                db = new UserDB("babynewevents", UserDB.WRITABLE);
                int affect = db.update(row, where);
                if (affect > 0) {
                    // This overload clears events_datas_for_upload2, a separate key from the one
                    // the events-table version deletes.
                    Settings.del("events_datas_for_upload2");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }
}
