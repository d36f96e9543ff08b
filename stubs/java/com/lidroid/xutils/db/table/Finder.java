/* Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: written from the app's callers. */
package com.lidroid.xutils.db.table;

import java.lang.reflect.Field;

/** A column kind that is not stored in the entity's own table; this stand-in never creates one. */
public class Finder extends Column {
    protected Finder(String columnName, Field field) {
        super(columnName, field);
    }
}
