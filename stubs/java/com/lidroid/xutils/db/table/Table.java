/* Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: written from the app's callers. */
package com.lidroid.xutils.db.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table mapping of an entity class, found by reflection: name from @Table or the simple class name; id from
 * @Id or a field named id/_id; every other non-static, non-transient field of a storable type is a column
 * (named by @Column or the field name). The public helpers below the fields are used by DbUtils.
 */
public class Table {
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    public final String tableName;
    public final Column id;
    /** The columns other than the id, by column name. */
    public final LinkedHashMap<String, Column> columnMap = new LinkedHashMap<String, Column>();
    private final Class<?> entityType;
    private final boolean autoIncrement;

    /** The mapping does not depend on the database, so it is cached per class. */
    public static synchronized Table get(DbUtils db, Class<?> entityType) {
        Table table = TABLES.get(entityType);
        if (table == null) {
            table = new Table(entityType);
            TABLES.put(entityType, table);
        }
        return table;
    }

    private Table(Class<?> type) {
        entityType = type;
        com.lidroid.xutils.db.annotation.Table named = type.getAnnotation(com.lidroid.xutils.db.annotation.Table.class);
        tableName = named != null && !named.name().isEmpty() ? named.name() : type.getSimpleName();
        List<Field> fields = new ArrayList<Field>();
        Field idField = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.isAnnotationPresent(Transient.class) || Column.dbType(f.getType()) == null) {
                    continue;
                }
                if (idField == null && f.isAnnotationPresent(Id.class)) {
                    idField = f;
                }
                fields.add(f);
            }
        }
        for (Field f : fields) {
            if (idField == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
                idField = f;
            }
        }
        if (idField == null) {
            throw new IllegalArgumentException(type.getName() + " has no id field (@Id, id or _id)");
        }
        Id idAnnotation = idField.getAnnotation(Id.class);
        String idName = idAnnotation != null && !idAnnotation.column().isEmpty() ? idAnnotation.column() : columnName(idField);
        id = new Column(idName, idField);
        Class<?> idType = idField.getType();
        autoIncrement = !idField.isAnnotationPresent(NoAutoIncrement.class) && (idType == int.class
                || idType == Integer.class || idType == long.class || idType == Long.class);
        for (Field f : fields) {
            String name = columnName(f);
            if (f != idField && !name.equals(idName) && !columnMap.containsKey(name)) {
                columnMap.put(name, new Column(name, f));
            }
        }
    }

    private static String columnName(Field f) {
        com.lidroid.xutils.db.annotation.Column c = f.getAnnotation(com.lidroid.xutils.db.annotation.Column.class);
        return c != null && !c.column().isEmpty() ? c.column() : f.getName();
    }

    static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    public String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName)).append(" (")
                .append(quote(id.getColumnName())).append(' ').append(id.dbType())
                .append(autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
        for (Column column : columnMap.values()) {
            sql.append(", ").append(quote(column.getColumnName())).append(' ').append(column.dbType());
        }
        return sql.append(')').toString();
    }

    /** All column values; the id is left out when SQLite is to generate it (auto-increment id still 0/null). */
    public ContentValues toContentValues(Object entity) throws DbException {
        ContentValues values = new ContentValues();
        try {
            Object idValue = id.get(entity);
            if (!autoIncrement || (idValue != null && ((Number) idValue).longValue() != 0)) {
                id.putInto(values, entity);
            }
            for (Column column : columnMap.values()) {
                column.putInto(values, entity);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        return values;
    }

    /** Stores a row id generated by SQLite into the entity's id field. */
    public void setId(Object entity, long rowId) throws DbException {
        try {
            Class<?> t = id.field.getType();
            id.field.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** A new entity (no-argument constructor) filled from the cursor's current row. */
    @SuppressWarnings("unchecked")
    public <T> T newEntity(Cursor cursor) throws DbException {
        try {
            Constructor<?> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String name = cursor.getColumnName(i);
                Column column = name.equals(id.getColumnName()) ? id : columnMap.get(name);
                if (column != null) {
                    column.setFrom(entity, cursor, i);
                }
            }
            return (T) entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }
}
