/*
 * Lazily created singleton that sets updatetime back to 0 on every row where it is nonzero, so
 * those rows count as unsynced again, and drops a stored upload preference when something changed.
 * resetEvents works on the events table under DatabaseHelper.dbLock; resetBabyEvents works on
 * babynewevents through UserInfoDatabase under its own lock.
 */
package com.obnolio.ubaby.utils.sync;

import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.database.UserInfoDatabase;
import com.obnolio.ubaby.database.DatabaseHelper;

import java.util.HashMap;

public class EventUploadResetter {

    private static EventUploadResetter instance;


    public static EventUploadResetter getInstance() {
        if (instance == null) {
            instance = new EventUploadResetter();
        }
        return instance;
    }

    public void resetEvents() {
        synchronized (DatabaseHelper.dbLock) {
            // Filtering on nonzero values means the update count says how many rows were actually
            // changed.
            Where searcher = new Where("updatetime != 0", null);
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("updatetime", "0");
            Row record = new Row(values);
            DatabaseHelper helper = null;
            try {
                helper = new DatabaseHelper("events", DatabaseHelper.WRITABLE);
                // The preference key is removed only when at least one row changed; zero rows or
                // an exception leave it in place.
                if (helper.update(record, searcher) > 0) {
                    PrefsHelper.remove("events_datas_for_upload");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (helper != null) {
                    helper.close();
                }
            }
        }
    }


    /**
     * Same as resetEvents, but for the babynewevents table. It uses UserInfoDatabase.lock and a
     * separate upload key. The argument is not read.
     */
    public void resetBabyEvents(int could_be_baby_id) {
        // This lock differs from DatabaseHelper.dbLock, so it does not exclude resetEvents running
        // at the same time.
        synchronized (UserInfoDatabase.lock) {
            Where searcher = new Where("updatetime != 0", null);
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("updatetime", "0");
            Row record = new Row(values);
            UserInfoDatabase helper = null;
            try {
                helper = new UserInfoDatabase("babynewevents", DatabaseHelper.WRITABLE);
                if (helper.update(record, searcher) > 0) {
                    PrefsHelper.remove("events_datas_for_upload2");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (helper != null) {
                    helper.close();
                }
            }
        }
    }


}
