/*
 * Connects a support LoaderManager to a local SQLite table. onCreateLoader makes sure the table
 * for the parameters' class exists and builds a DbCursorLoader whose query comes from
 * AbsCursorLoaderParameters. onLoadFinished asks the callbacks for an adapter and feeds it the
 * cursor, and onLoaderReset detaches that adapter. The adapter from the latest load is kept so
 * that reset can reach it, and the loader id recorded at creation filters out finished loads from
 * other loaders.
 */
package com.base.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.widget.Filterable;

import com.base.framework.gui.adapter.BaseCursorTreeAdapter;
import com.base.framework.log.LoggerImpl;
import com.base.framework.net.AbstractBaseObj;

public class LoaderCallbacksImpl implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Set in onCreateLoader; onLoadFinished drops results from any loader with a different id.
	 */
	private int loaderId;
	/**
	 * Holds the last adapter returned by onBindAdapter; it stays null until a load finishes with
	 * callbacks present.
	 */
	private Filterable adapter;
	private DbHelper dbHelper;
	private CursorLoader loader;
	private FragmentActivity activity;
	private AbsCursorLoaderParameters parameters;
	private SQLiteDatabase database;
	private AbsCursorLoaderCallbacks callbacks;

	// The loader queries the given database for the parameters' table; callbacks may be null.
	public LoaderCallbacksImpl(FragmentActivity activity, SQLiteDatabase database, AbsCursorLoaderParameters parameters,
			AbsCursorLoaderCallbacks callbacks) {
		this.activity = activity;
		this.database = database;
		this.parameters = parameters;
		this.callbacks = callbacks;
		dbHelper = DbHelper.getInstance();
	}

	// Loader creation callback: builds a cursor loader for the parameters' table
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		loaderId = id;
		LoggerImpl.getInstance().debug(LoaderCallbacksImpl.class.getSimpleName(), "onCreateLoader %s",
				id);
		// Goes through the DbHelper singleton, so DbHelper.init must already have run.
		dbHelper.createTable(parameters.getObjClass());
		// The table name is the simple class name, so class Order maps to table "Order", and the
		// same name ends the content URI.
		String dbTableName = parameters.getObjClass().getSimpleName();
		loader = new CursorLoader(activity, database, Uri.parse("content://com.allerel.provider/" + dbTableName),
				parameters);

		if (callbacks != null)
			callbacks.onCreateLoader(loader);

		return loader;
	}

	// Load finished callback: hands the cursor to the bound adapter
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() != loaderId)
			return;
		LoggerImpl.getInstance().debug(LoaderCallbacksImpl.class.getSimpleName(), "onLoadFinished %s",
				loader.getId());

		if (callbacks != null) {
			// The adapter is requested again on every finished load, so the callbacks may switch
			// adapters between loads.
			adapter = callbacks.onBindAdapter(loader, data);

			// A CursorAdapter gets the cursor through swapCursor and a BaseCursorTreeAdapter
			// through changeCursor; any other Filterable only produces a debug log.
			if (adapter != null)
				if (adapter instanceof CursorAdapter) {
					((CursorAdapter) adapter).swapCursor(data);
					((CursorAdapter) adapter).notifyDataSetChanged();
				} else if (adapter instanceof BaseCursorTreeAdapter) {
					((BaseCursorTreeAdapter) adapter).changeCursor(data);
					((BaseCursorTreeAdapter) adapter).notifyDataSetChanged();
				} else {
					LoggerImpl.getInstance().debug(LoaderCallbacksImpl.class.getSimpleName(),
							"cursorAdapter class type error");
				}

		}
	}

	// Loader reset callback: detaches the cursor from the bound adapter
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		LoggerImpl.getInstance().debug(LoaderCallbacksImpl.class.getSimpleName(), "onLoaderReset %s",
				loader.getId());

		if (callbacks != null)
			callbacks.onLoaderReset(loader);
		// Passing a null cursor makes the adapter stop reading a cursor whose loader is being
		// reset.
		if (adapter != null) {
			if (adapter instanceof CursorAdapter) {
				((CursorAdapter) adapter).swapCursor(null);
			}
			if (adapter instanceof BaseCursorTreeAdapter) {
				((BaseCursorTreeAdapter) adapter).changeCursor(null);
			}
		}
	}

	/**
	 * Maps the parameters onto DbCursorLoader's constructor: the table name from the class, the
	 * result of AbstractBaseObj.reflect for that class, then selection, selection args, group by,
	 * having, sort order and limit.
	 */
	private static class CursorLoader extends DbCursorLoader {

		public CursorLoader(Context context, SQLiteDatabase database, Uri uri, AbsCursorLoaderParameters parameters) {
			super(context, database, uri, parameters.getObjClass().getSimpleName(), AbstractBaseObj.reflect(parameters
					.getObjClass()), parameters.selection(), parameters.selectionArgs(), parameters.getGroupBy(),
					parameters.getHaving(), parameters.sortOrder(), parameters.getLimit());
		}

	}

	/**
	 * Hooks for the owner. onCreateLoader sees the new loader before it is returned, onBindAdapter
	 * supplies the adapter for each finished load, and onLoaderReset runs before the adapter is
	 * detached.
	 */
	public static interface AbsCursorLoaderCallbacks {

		void onCreateLoader(DbCursorLoader loader);

		void onLoaderReset(Loader<Cursor> loader);

		Filterable onBindAdapter(Loader<Cursor> loader, Cursor data);
	}

	/**
	 * Supplies the query; getObjClass also names the table and the final URI segment.
	 */
	public static interface AbsCursorLoaderParameters {
		Class<?> getObjClass();

		String getLimit();

		String getHaving();

		String getGroupBy();

		String selection();

		String[] selectionArgs();

		String sortOrder();
	}

}
