/*
 * Base for serializable objects handled by the network layer; reflect lists the database column
 * names xUtils maps for a given type.
 */
package com.base.framework.net;

import com.base.framework.db.DbHelper;
import com.base.framework.log.Logger;
import com.base.framework.log.LoggerImpl;
import com.lidroid.xutils.db.table.Column;
import com.lidroid.xutils.db.table.Finder;
import com.lidroid.xutils.db.table.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractBaseObj implements Serializable {
	private static final String LOG_TAG = "AbstractBaseObj";
	private static Logger log = LoggerImpl.getInstance();

	public static String[] reflect(final Class<?> type) {
		List<String> columes = new ArrayList<String>();
		Table table = Table.get(DbHelper.getInstance().getDbUtils(),type);
		// The id column comes first, followed by every mapped column except Finder entries, which
		// are left out of the result.
		columes.add(table.id.getColumnName());
		Collection<Column> columns = table.columnMap.values();
		for (Column column : columns) {
			if (!(column instanceof Finder)) {
				columes.add(column.getColumnName());
			}
		}

		return columes.toArray(new String[columes.size()]);
	}
}
