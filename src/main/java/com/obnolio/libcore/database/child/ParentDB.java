/*
 * Supplies a BaseDB subclass whose version methods return 0 and whose lock, name and context
 * methods return null, with empty create and upgrade hooks. Its one real behaviour is
 * importDatabase, which copies a database bundled in the app assets into the app's databases
 * directory. It runs only for the two database names it checks, and it records in the
 * DATA_INITED_PERIOD and DATA_INITED_EXKNOWLEDGE flags that each has been handled.
 */
package com.obnolio.libcore.database.child;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.BaseDB;
import com.obnolio.libcore.util.NetStreamUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;

/**
 * 父级通用数据库
 */
public class ParentDB extends BaseDB {


    public ParentDB(String tname) {
        super(tname);
    }


    public ParentDB(String tname, boolean bind) {
        super(tname, bind);
    }


    @Override
    public int getDBMinVersion() {
        return 0;
    }

    /**
     * @return int
     * @覆盖 获取数据库版本信息
     */
    @Override
    public int getDBVersion() {
        return 0;
    }

    @Override
    protected Byte[] getDBLock() {
        return null;
    }

    /**
     * @return String
     * @覆盖 获取数据库名称
     */
    @Override
    public String getDBName() {
        return null;
    }

    /**
     * @param db void
     * @覆盖 当创建数据库时触发
     */
    @Override
    protected void onDBCreate(SQLiteDatabase db) {

    }

    /**
     * @param db
     * @param oldVersion
     * @param newVersion
     * @return void
     * @覆盖 当更新数据库时触发
     */
    @Override
    protected void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    @Override
    protected Context getContext() {
        return null;
    }


    /**
     * @return void
     * @覆盖 数据库导入功能
     */
    @Override
    protected void importDatabase(Context context, boolean modifly) {
        // Skips only when both flags are already set and the caller did not ask for a re-import
        // through modifly; one set flag alone does not stop the work.
        if (DATA_INITED_PERIOD && DATA_INITED_EXKNOWLEDGE && !modifly) {
            return;
        }

        // Any database name other than these two returns here without touching files or flags. The
        // flag is set before the copy is tried, so it stays set even if the copy below throws.
        if (getDBName().equals("ubaby.db")) {
            DATA_INITED_PERIOD = true;
        } else if (getDBName().equals("tipknowledge.db")) {
            DATA_INITED_EXKNOWLEDGE = true;
        } else {
            return;
        }
        String db_path = ApplicationManager.getInstance().getFilesDir()
                .getAbsolutePath();
        // Goes up from the files directory to its sibling databases directory, giving a path such
        // as ".../files/../databases/ubaby.db".
        db_path = db_path + "/../databases/";
        String full_path = db_path + getDBName();
        final File datafile = new File(full_path);
        // 数据库不存在时从 assets 中导入
        if (!datafile.exists() && !chkDataExists(context)) {
            try {
                // The asset file must have the same name as the database.
                final BufferedInputStream dataSource = new BufferedInputStream(context.getAssets().open(getDBName()), 8192);
                NetStreamUtil.importData(dataSource, getDBName());
                dataSource.close();
            } catch (IOException e) {
                // An IOException is printed and dropped, so the caller is never told that the copy
                // failed.
                e.printStackTrace();
            }

        }

    }


}
