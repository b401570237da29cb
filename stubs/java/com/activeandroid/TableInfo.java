// Part of the stand-in for the ActiveAndroid ORM (served by no registry here): what a Model class's
// @Table/@Column annotations say, read once by reflection, plus the lazy CREATE TABLE.
// Internal to the stand-in; the app does not use it.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {

    /** One @Column field. */
    public static final class ColumnInfo {
        public final Field field;
        public final String name;

        ColumnInfo(Field field, String name) {
            this.field = field;
            this.name = name;
        }
    }

    /** Work on the database that may fail because the table is not there (yet). */
    public interface Op<R> {
        R run(SQLiteDatabase db);
    }

    private static final ConcurrentHashMap<Class<?>, TableInfo> sInfos =
            new ConcurrentHashMap<Class<?>, TableInfo>();

    private final String mName;
    private final List<ColumnInfo> mColumns;
    private final String mCreateSql;
    /** The database in which CREATE TABLE last ran for this class. */
    private volatile SQLiteDatabase mCreatedIn;

    public static TableInfo get(Class<? extends Model> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            TableInfo previous = sInfos.putIfAbsent(type, info);
            if (previous != null) {
                info = previous;
            }
        }
        return info;
    }

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        mName = table != null && table.name().length() > 0 ? table.name() : type.getSimpleName();

        // Superclass columns first, then the class's own.
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != Model.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(mName))
                .append(" (").append(quote("Id")).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                String name = column.name().length() > 0 ? column.name() : field.getName();
                String sqlType = sqlType(field);
                columns.add(new ColumnInfo(field, name));
                sql.append(", ").append(quote(name)).append(' ').append(sqlType);
                if (column.unique()) {
                    sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
                }
            }
        }
        sql.append(')');
        mColumns = Collections.unmodifiableList(columns);
        mCreateSql = sql.toString();
    }

    public String getTableName() {
        return mName;
    }

    public String getQuotedName() {
        return quote(mName);
    }

    public List<ColumnInfo> getColumns() {
        return mColumns;
    }

    /**
     * Runs op on the database after making sure the table exists. If the table has gone (a
     * transaction that created it was rolled back), it is created again and op runs once more.
     */
    public <R> R run(Op<R> op) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        ensureTable(db);
        try {
            return op.run(db);
        } catch (SQLiteException e) {
            if (!isNoSuchTable(e)) {
                throw e;
            }
            mCreatedIn = null;
            ensureTable(db);
            return op.run(db);
        }
    }

    private void ensureTable(SQLiteDatabase db) {
        if (mCreatedIn != db) {
            db.execSQL(mCreateSql);
            mCreatedIn = db;
        }
    }

    public static boolean isNoSuchTable(SQLiteException e) {
        return String.valueOf(e.getMessage()).contains("no such table");
    }

    public static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static String sqlType(Field field) {
        Class<?> t = field.getType();
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == Date.class
                || Model.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        throw new IllegalArgumentException("Unsupported column type " + t.getName() + " for field "
                + field.getDeclaringClass().getName() + "." + field.getName());
    }
}
