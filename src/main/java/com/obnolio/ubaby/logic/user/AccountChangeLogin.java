/*
 * Clears the signed-in user's locally stored data. It empties the feedbacktip, foodfeedbacktip,
 * settings, events, babynewevents and babyinfo tables, drops the index cache and stored baby info,
 * and logs out of Sensors analytics. It then resets one Settings value and the indexTools
 * preferences and finally flags the home page for reload. Each table gets its own block that holds
 * that database class's lock, deletes inside a transaction and closes the handle in finally, so a
 * failure on one table is printed and every later step still runs.
 */
package com.obnolio.ubaby.logic.user;

import android.content.SharedPreferences;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.obnolio.controller.user.UserChangeLogic;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.database.child.SettingsDB;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.database.KnowledgeDB;
import com.obnolio.ubaby.database.UserDB;
import com.obnolio.ubaby.logic.index.IndexLogic;
import com.obnolio.ubaby.model.User;

/**
 * 账号切换执行类
 */
public class AccountChangeLogin extends UserChangeLogic {

    /**
     * Runs on the calling thread and can block while another thread holds any of the database
     * locks; table deletes come first and the home-page flags are set last.
     */
    public static void clearUserOldInfo() {



        synchronized (KnowledgeDB.knowledgedb_lock) {
            KnowledgeDB knowledgedb = null;
            try {
                knowledgedb = new KnowledgeDB("feedbacktip");
                // setTransactionSuccessful is reached only when delete returns without throwing;
                // endTransaction in finally ends the transaction on both paths.
                knowledgedb.beginTransaction();
                knowledgedb.delete(null);
                knowledgedb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The null check covers a constructor that threw before the handle was assigned,
                // so finally never calls endTransaction on null.
                if (knowledgedb != null) {
                    knowledgedb.endTransaction();
                    knowledgedb.close();
                }
            }
        }
        synchronized (KnowledgeDB.knowledgedb_lock) {
            KnowledgeDB knowledgeDB1 = null;
            try {
                knowledgeDB1 = new KnowledgeDB("foodfeedbacktip");
                knowledgeDB1.beginTransaction();
                knowledgeDB1.delete(null);
                knowledgeDB1.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (knowledgeDB1 != null) {
                    knowledgeDB1.endTransaction();
                    knowledgeDB1.close();
                }
            }
        }

        synchronized (SettingsDB.settings_lock) {
            SettingsDB settingsDB = null;
            try {
                settingsDB = new SettingsDB("settings");
                settingsDB.beginTransaction();
                settingsDB.delete(null);
                settingsDB.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (settingsDB != null) {
                    settingsDB.endTransaction();
                    settingsDB.close();
                }
            }
        }
        synchronized (DB.muti_thread_lock) {
            DB eventDB = null;
            try {
                eventDB = new DB("events");
                eventDB.beginTransaction();
                eventDB.delete(null);
                eventDB.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (eventDB != null) {
                    eventDB.endTransaction();
                    eventDB.close();
                }
            }
            // Done while still holding DB.muti_thread_lock right after the events delete, so code
            // taking the same lock cannot run between emptying events and clearing the index
            // cache.
            IndexLogic.clearCache();
        }

        User.delBabyInfo();

        synchronized (UserDB.muti_thread_lock) {
            UserDB userDB = null;
            try {
                userDB = new UserDB("babynewevents");
                userDB.beginTransaction();
                userDB.delete(null);
                userDB.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (userDB != null) {
                    userDB.endTransaction();
                    userDB.close();
                }
            }
        }

        synchronized (UserDB.muti_thread_lock) {
            UserDB userDB1 = null;
            try {
                userDB1 = new UserDB("babyinfo");
                userDB1.beginTransaction();
                userDB1.delete(null);
                userDB1.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (userDB1 != null) {
                    userDB1.endTransaction();
                    userDB1.close();
                }
            }
        }

        // Ends the analytics login so events recorded after this point are no longer tied to the
        // previous account's identity.
        SensorsDataAPI.sharedInstance(ApplicationManager.getContext()).logout();

        // 清除缓存
        Settings.set("shoppingpromptupdatetime", "0");

        // clear removes every key in the indexTools file; apply commits in memory at once and
        // writes to disk asynchronously.
        SharedPreferences preferences = ApplicationManager.getContext().getSharedPreferences("indexTools", ApplicationManager.getContext().MODE_PRIVATE);
        if (preferences != null) {
            preferences.edit().clear().apply();
        }
        // 标记首页及卡片需要更新
        HomePageActivity.needReloadIndex = true;
        // Set only after all data above is gone, so a reload triggered by these flags reads the
        // emptied stores.
        HomePageActivity.pendingFlag = true;
    }
}
