/* Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: written from the app's callers. */
package com.lidroid.xutils.db.table;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.Date;

/** One stored field of an entity: column name, SQLite type and value conversion. */
public class Column {
    private final String columnName;
    final Field field;

    protected Column(String columnName, Field field) {
        this.columnName = columnName;
        this.field = field;
        field.setAccessible(true);
    }

    public String getColumnName() {
        return columnName;
    }

    /** SQLite type for a field type, or null when the type cannot be stored. */
    static String dbType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class) {
            return "TEXT";
        }
        // Char, Character and java.sql.Date fields get null here, so Table leaves them unmapped;
        // xUtils 2 has column converters for those types.
        return t == byte[].class ? "BLOB" : null;
    }

    String dbType() {
        return dbType(field.getType());
    }

    Object get(Object entity) throws IllegalAccessException {
        return field.get(entity);
    }

    void putInto(ContentValues values, Object entity) throws IllegalAccessException {
        Object v = field.get(entity);
        if (v == null) {
            values.putNull(columnName);
        } else if (v instanceof Float || v instanceof Double) {
            values.put(columnName, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            values.put(columnName, ((Number) v).longValue());
        } else if (v instanceof Boolean) {
            values.put(columnName, (Boolean) v ? 1 : 0);
        } else if (v instanceof Date) {
            values.put(columnName, ((Date) v).getTime());
        } else if (v instanceof byte[]) {
            values.put(columnName, (byte[]) v);
        } else {
            values.put(columnName, v.toString());
        }
    }

    /** Sets the field from the cursor column; SQL NULL leaves a primitive field at its default. */
    void setFrom(Object entity, Cursor c, int i) throws IllegalAccessException {
        Class<?> t = field.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                field.set(entity, null);
            }
            return;
        }
        Object v;
        if (t == int.class || t == Integer.class) {
            v = c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            v = c.getLong(i);
        } else if (t == short.class || t == Short.class) {
            v = c.getShort(i);
        } else if (t == byte.class || t == Byte.class) {
            v = (byte) c.getInt(i);
        } else if (t == boolean.class || t == Boolean.class) {
            v = c.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            v = c.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            v = c.getDouble(i);
        } else if (t == Date.class) {
            v = new Date(c.getLong(i));
        } else if (t == byte[].class) {
            v = c.getBlob(i);
        } else {
            v = c.getString(i);
        }
        field.set(entity, v);
    }
}
