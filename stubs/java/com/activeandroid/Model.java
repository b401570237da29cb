// Stand-in for ActiveAndroid's com.activeandroid.Model (ActiveAndroid ORM is served by no registry
// here). A row of the table named by the subclass's @Table; its @Column fields are read and written
// by reflection. save() inserts a new row (Id from SQLite) or updates the row with this Id.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.Date;

public abstract class Model {

    private Long mId = null;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts this model when it has no Id yet, else updates the row with its Id. As with
     * SQLiteDatabase.insert, an insert that SQLite refuses (e.g. a UNIQUE ON CONFLICT FAIL column)
     * does not throw: the Id becomes -1 and later saves change no row.
     */
    public final void save() {
        final TableInfo info = TableInfo.get(getClass());
        final ContentValues values = toContentValues(info);
        info.run(db -> {
            if (mId == null) {
                try {
                    mId = db.insertOrThrow(info.getQuotedName(), null, values);
                } catch (SQLiteException e) {
                    if (TableInfo.isNoSuchTable(e)) {
                        throw e;
                    }
                    android.util.Log.e("ActiveAndroid", "Error inserting into " + info.getTableName(), e);
                    mId = -1L;
                }
            } else {
                db.update(info.getQuotedName(), values, "\"Id\"=?", new String[]{mId.toString()});
            }
            return null;
        });
    }

    private ContentValues toContentValues(TableInfo info) {
        ContentValues values = new ContentValues();
        for (TableInfo.ColumnInfo column : info.getColumns()) {
            String key = TableInfo.quote(column.name);
            Object value;
            try {
                value = column.field.get(this);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value == null) {
                values.putNull(key);
            } else if (value instanceof String) {
                values.put(key, (String) value);
            } else if (value instanceof Integer) {
                values.put(key, (Integer) value);
            } else if (value instanceof Long) {
                values.put(key, (Long) value);
            } else if (value instanceof Boolean) {
                values.put(key, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Float) {
                values.put(key, (Float) value);
            } else if (value instanceof Double) {
                values.put(key, (Double) value);
            } else if (value instanceof Date) {
                values.put(key, ((Date) value).getTime());
            } else if (value instanceof Model) {
                Long id = ((Model) value).getId();
                if (id == null) {
                    values.putNull(key);
                } else {
                    values.put(key, id);
                }
            } else {
                throw new IllegalArgumentException("Unsupported column value " + value.getClass());
            }
        }
        return values;
    }

    /** Fills the Id and the @Column fields from the cursor's current row. */
    @SuppressWarnings("unchecked")
    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = TableInfo.get(getClass());
        int idIndex = cursor.getColumnIndex("Id");
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            mId = cursor.getLong(idIndex);
        }
        for (TableInfo.ColumnInfo column : info.getColumns()) {
            int index = cursor.getColumnIndex(column.name);
            if (index < 0) {
                continue;
            }
            Field field = column.field;
            Class<?> t = field.getType();
            boolean isNull = cursor.isNull(index);
            if (isNull && t.isPrimitive()) {
                // A primitive keeps its default value.
                continue;
            }
            Object value = null;
            if (!isNull) {
                if (t == String.class) {
                    value = cursor.getString(index);
                } else if (t == int.class || t == Integer.class) {
                    value = cursor.getInt(index);
                } else if (t == long.class || t == Long.class) {
                    value = cursor.getLong(index);
                } else if (t == boolean.class || t == Boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (t == float.class || t == Float.class) {
                    value = cursor.getFloat(index);
                } else if (t == double.class || t == Double.class) {
                    value = cursor.getDouble(index);
                } else if (t == Date.class) {
                    value = new Date(cursor.getLong(index));
                } else if (Model.class.isAssignableFrom(t)) {
                    value = new Select().from((Class<? extends Model>) t)
                            .where("Id=?", cursor.getLong(index)).executeSingle();
                }
            }
            try {
                field.set(this, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public String toString() {
        return TableInfo.get(getClass()).getTableName() + "@" + getId();
    }

    /** Equal when both are rows of the same table with the same (non-null) Id. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Model) || mId == null) {
            return false;
        }
        Model other = (Model) obj;
        return mId.equals(other.mId)
                && TableInfo.get(getClass()).getTableName()
                .equals(TableInfo.get(other.getClass()).getTableName());
    }

    @Override
    public int hashCode() {
        if (mId == null) {
            return super.hashCode();
        }
        return 31 * TableInfo.get(getClass()).getTableName().hashCode() + mId.hashCode();
    }
}
