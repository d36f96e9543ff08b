/*
 * Loads a Cursor on a background thread by querying one table of a given SQLiteDatabase with fixed
 * query arguments, and hands it to loader clients. The loader caches the last cursor and
 * redelivers it when started. It reloads when content has changed or nothing is cached, and closes
 * a replaced cursor after the new one has been delivered.
 */
package com.base.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

/**
 * 直接查询本地数据库表的Loader
 */
public class DbCursorLoader extends AsyncTaskLoader<Cursor> {
    private final SQLiteDatabase database;
    private final Uri uri;
    private final String table;
    private final String[] columns;
    private final String selection;
    private final String[] selectionArgs;
    private final String groupBy;
    private final String having;
    private final String orderBy;
    private final String limit;
    private Cursor cursor;

    public DbCursorLoader(Context context, SQLiteDatabase database, Uri uri, String table, String[] columns,
                          String selection, String[] selectionArgs, String groupBy, String having,
                          String orderBy, String limit) {
        super(context);
        this.database = database;
        this.uri = uri;
        this.table = table;
        this.columns = columns;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.groupBy = groupBy;
        this.having = having;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor c = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        // getCount runs the query here on the worker thread instead of when the cursor is first
        // read on the main thread.
        c.getCount();
        // The given uri becomes the cursor's notification uri, so change notifications for that
        // uri reach observers registered on the cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public void deliverResult(Cursor data) {
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // Closing comes after delivery, so clients have already switched to the new cursor; a
        // cursor delivered again is never closed.
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }
}
