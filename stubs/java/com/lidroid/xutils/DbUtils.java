/* Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: written from the app's callers. */
package com.lidroid.xutils;

import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores entity objects in an SQLite database, one table per class (mapping: db.table.Table).
 * Values always go through ContentValues or bound arguments.
 */
public class DbUtils {
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens or creates the database; when its stored version (PRAGMA user_version) differs from dbVersion,
     * the listener (if any) is called and then dbVersion is stored.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
        int oldVersion = db.database.getVersion();
        // Unlike xUtils, this stub also calls the listener for a new database (version 0). With no
        // listener it drops nothing, where xUtils calls dropDb.
        if (oldVersion != dbVersion) {
            if (listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    private static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    private Table table(Class<?> entityType) throws DbException {
        try {
            return Table.get(this, entityType);
        } catch (IllegalArgumentException e) {
            throw new DbException(e);
        }
    }

    private boolean tableExists(String name) {
        return DatabaseUtils.queryNumEntries(database, "sqlite_master", "type='table' AND name=?",
                new String[]{name}) > 0;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        try {
            database.execSQL(table(entityType).createTableSql());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Inserts, or replaces the row with the same id; a generated id is written back to the entity. */
    public void saveOrUpdate(Object entity) throws DbException {
        Table table = table(entity.getClass());
        createTableIfNotExist(entity.getClass());
        ContentValues values = table.toContentValues(entity);
        String idColumn = table.id.getColumnName();
        try {
            if (values.containsKey(idColumn)) {
                database.replaceOrThrow(quote(table.tableName), null, values);
            } else {
                table.setId(entity, database.insertOrThrow(quote(table.tableName), idColumn, values));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Every stored entity of the class; an empty list when its table does not exist. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        Table table = table(entityType);
        List<T> result = new ArrayList<T>();
        try {
            // An empty list in this stub; xUtils returns null for a missing table.
            if (!tableExists(table.tableName)) {
                return result;
            }
            try (Cursor cursor = database.query(quote(table.tableName), null, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    result.add(table.<T>newEntity(cursor));
                }
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        return result;
    }

    public void dropTable(Class<?> entityType) throws DbException {
        try {
            database.execSQL("DROP TABLE IF EXISTS " + quote(table(entityType).tableName));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Drops every table of the database. */
    public void dropDb() throws DbException {
        List<String> names = new ArrayList<String>();
        try {
            try (Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                    + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null)) {
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(0));
                }
            }
            for (String name : names) {
                database.execSQL("DROP TABLE IF EXISTS " + quote(name));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }
}
