/*
 * Base CursorTreeAdapter created with no cursor and no context. Its overrides return null or do
 * nothing, so subclasses must supply child cursors and views; LoaderCallbacksImpl gives it group
 * cursors through changeCursor.
 */
package com.base.framework.gui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;

public class BaseCursorTreeAdapter extends CursorTreeAdapter {
    protected BaseCursorTreeAdapter() {
        // The group cursor starts as null and arrives later through changeCursor.
        super(null, null);
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        return null;
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded,
                                ViewGroup parent) {
        return null;
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {

    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild,
                                ViewGroup parent) {
        return null;
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {

    }
}
