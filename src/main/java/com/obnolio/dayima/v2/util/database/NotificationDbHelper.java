/*
 * Defines the SQLite schema for notification records in the database file forum.db. It gives the
 * inherited helper the app context, the version range 0 to 2, the table creation and upgrade
 * steps, and a shared empty Byte array.
 */
package com.obnolio.dayima.v2.util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.db.helper.BaseDbHelper;

public class NotificationDbHelper extends BaseDbHelper {
    
    public static Byte[] readLock = new Byte[0];
    public static Byte[] emptyBytes = new Byte[0];
    public NotificationDbHelper(String modeName) {
        super(modeName);
    }
    
    public NotificationDbHelper(String modeName,boolean onlyMainThread){
        super(modeName,onlyMainThread);
    }
    
    @Override
    protected Context getContext() {
        return Base.getAppContext().getApplicationContext();
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        try{
            db.beginTransaction();
            // The table name carries the version, so version 2 creates notification_2. If execSQL
            // throws, setTransactionSuccessful is skipped, so the transaction rolls back the
            // create.
            String createSql = "create table notification_" + getVersion() + "(";
            createSql += "id int primary key not null default '0', ";
            createSql += "type varchar(30) not null default '',";
            createSql += "content text not null default '',";
            createSql += "isread integer not null default '0',";
            createSql += "dateline integer not null default '0'";
            createSql += ")";
            db.execSQL(createSql);
            db.setTransactionSuccessful();
        }finally{    
            db.endTransaction();
        }
    }

    @Override
    protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every oldVersion, 0 included, falls through to break, so no statement runs on upgrade.
        switch(oldVersion){
        case 0:
        default:
            break;
        }
    }

    @Override
    public int getMinVersion() {
        return 0;
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public String getDatabaseName() {
        return "forum.db";
    }

    @Override
    protected Byte[] getEmptyBytes() {
        return emptyBytes;
    }
}
