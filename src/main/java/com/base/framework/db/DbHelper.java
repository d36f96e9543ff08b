/*
 * Holds one process-wide DbUtils handle behind a lazily created singleton. init opens the
 * database, and getDbUtils and createTable then use that shared handle, so init must run before
 * either of them.
 */
package com.base.framework.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class DbHelper {
    private static volatile DbHelper instance;
    /**
     * The handle is static, so every init call replaces it for all callers.
     */
    private static DbUtils dbUtils;
    private DbUtils.DbUpgradeListener upgradeListener;

    public static DbHelper getInstance() {
        if (instance == null) {
            synchronized (DbHelper.class) {
                instance = new DbHelper();
            }
        }
        return instance;
    }

    public DbUtils getDbUtils() {
        return dbUtils;
    }

    public void init(final Context context, String path, String uid,
                     final int version, DbUtils.DbUpgradeListener upgradeListener) {
        // A non-null uid is appended to the path, which gives each user a separate database file;
        // for example "app.db" with uid "42" becomes "app.db42".
        if (uid != null) {
            path += uid;
        }
        // Only the first non-null listener is kept, and later calls reuse it.
        if (this.upgradeListener == null) {
            this.upgradeListener = upgradeListener;
        }
        dbUtils = DbUtils.create(context, path, version, this.upgradeListener);
    }

    public void createTable(Class<?> clazz) {
        // A DbException is printed and not rethrown.
        try {
            dbUtils.createTableIfNotExist(clazz);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
