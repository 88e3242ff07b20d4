/*
 * Wipes locally stored account data through one static method, clearUserData, which works in fixed
 * steps. It empties six tables in turn: two tip tables, settings, events, and two user tables.
 * Each table is cleared in its own transaction while holding that helper's lock. An exception in
 * one step is caught and printed, and the method carries on with the next step. After the tables,
 * it logs out the analytics user, resets a preference timestamp, clears the private "indexTools"
 * preferences, cancels the stored authorization, and finally raises two static flags on
 * HomePageActivity.
 */
package com.obnolio.ubaby.logic.event2;

import android.content.SharedPreferences;

import com.kepler.jd.login.KeplerApiManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.obnolio.controller.user.CountInfoCache;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.database.child.SettingsDB;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.database.TipKnowledgeDbHelper;
import com.obnolio.ubaby.database.UserInfoDatabase;
import com.obnolio.ubaby.logic.period.EventManager;
import com.obnolio.ubaby.model.User;

/**
 * 用户数据清除相关
 */
public class AccountCleaner extends CountInfoCache {
    
    /**
     * 清除用户数据
     */
    public static void clearUserData() {
        //清除反馈提示数据
        synchronized (TipKnowledgeDbHelper.syncLock) {
            // Starting at null lets the finally block end the transaction and close only when the
            // constructor succeeded; if delete(null) throws, setTransactionSuccessful is skipped,
            // so the transaction ends without being marked successful.
            TipKnowledgeDbHelper dbHelper = null;
            try {
                dbHelper = new TipKnowledgeDbHelper("feedbacktip");
                dbHelper.beginTransaction();
                dbHelper.delete(null);
                dbHelper.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbHelper != null) {
                    dbHelper.endTransaction();
                    dbHelper.close();
                }
            }
        }
        // The lock is released and taken again here, so the second tip table is cleared in a
        // separate transaction that does not depend on the first one succeeding.
        synchronized (TipKnowledgeDbHelper.syncLock) {
            TipKnowledgeDbHelper dbHelper = null;
            try {
                dbHelper = new TipKnowledgeDbHelper("foodfeedbacktip");
                dbHelper.beginTransaction();
                dbHelper.delete(null);
                dbHelper.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbHelper != null) {
                    dbHelper.endTransaction();
                    dbHelper.close();
                }
            }
        }
        
        // 清除用户配置信息
        synchronized (SettingsDB.settings_lock) {
            SettingsDB dbHelper = null;
            try {
                dbHelper = new SettingsDB("settings");
                dbHelper.beginTransaction();
                dbHelper.delete(null);
                dbHelper.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbHelper != null) {
                    dbHelper.endTransaction();
                    dbHelper.close();
                }
            }
        }

        // 清除事件数据
        synchronized (DatabaseHelper.dbLock) {
            // Every table below follows the same pattern: open by name, begin a transaction,
            // delete with a null condition, mark it successful, then end and close in finally.
            DatabaseHelper eventHelper = null;
            try {
                eventHelper = new DatabaseHelper("events");
                eventHelper.beginTransaction();
                eventHelper.delete(null);
                eventHelper.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (eventHelper != null) {
                    eventHelper.endTransaction();
                    eventHelper.close();
                }
            }
            // This runs inside the dbLock block after the finally, so it clears the event manager
            // even when the table delete failed.
            EventManager.clear();
        }
        // 清除用户数据
        User.delBabyInfo();
        // This is called outside any lock and before the user tables below are cleared.
        synchronized (UserInfoDatabase.lock) {
            UserInfoDatabase userHelper = null;
            try {
                userHelper = new UserInfoDatabase("babynewevents");
                userHelper.beginTransaction();
                userHelper.delete(null);
                userHelper.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (userHelper != null) {
                    userHelper.endTransaction();
                    userHelper.close();
                }
            }
        }
        // babyinfo gets its own synchronized block, so other code waiting on UserInfoDatabase.lock
        // can run between the two user-table deletions.
        synchronized (UserInfoDatabase.lock) {
            UserInfoDatabase infoHelper = null;
            try {
                infoHelper = new UserInfoDatabase("babyinfo");
                infoHelper.beginTransaction();
                infoHelper.delete(null);
                infoHelper.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (infoHelper != null) {
                    infoHelper.endTransaction();
                    infoHelper.close();
                }
            }
        }
        //退出神策统计的登录用户
        SensorsDataAPI.sharedInstance(ApplicationManager.getContext()).logout();
        //清除商品信息更新时间
        PrefsHelper.put("shoppingpromptupdatetime", "0");
        //清除首页主工具缓存信息
        SharedPreferences sharedPreferences = ApplicationManager.getContext()
                .getSharedPreferences("indexTools", ApplicationManager.getContext().MODE_PRIVATE);
        // This checks for null before editing; clear().apply() then queues the write instead of
        // blocking.
        if (sharedPreferences != null) {
            sharedPreferences.edit().clear().apply();
        }
        //删除授权信息
        KeplerApiManager.getWebViewService().cancelAuth(ApplicationManager.getContext());
        // The flags are set only after every clearing step has run, whether or not those steps
        // succeeded.
        HomePageActivity.needReloadIndex = true;
        HomePageActivity.pendingFlag = true;
    }
}
