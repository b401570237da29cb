// Stand-in for ActiveAndroid's com.activeandroid.query.From (ActiveAndroid ORM is served by no
// registry here). Collects WHERE / ORDER BY / LIMIT / OFFSET in any call order and runs the SELECT
// or DELETE. Arguments are bound as text (Boolean as 1/0, Date as epoch ms, Model as its Id); a
// null argument throws NullPointerException, as the ORM did.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class From {

    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private final List<String> mArguments = new ArrayList<String>();
    private String mOrderBy;
    private String mLimit;
    private String mOffset;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        mWhere = mWhere == null ? clause : "(" + mWhere + ") AND (" + clause + ")";
        if (args != null) {
            for (Object arg : args) {
                mArguments.add(toArgument(arg));
            }
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = Integer.toString(limit);
        return this;
    }

    public From offset(int offset) {
        mOffset = Integer.toString(offset);
        return this;
    }

    /** The rows as models (a SELECT), or null after a DELETE. */
    public <T extends Model> List<T> execute() {
        final TableInfo info = TableInfo.get(mType);
        final String[] args = mArguments.toArray(new String[mArguments.size()]);
        if (mDelete) {
            final String sql = "DELETE FROM " + info.getQuotedName()
                    + (mWhere != null ? " WHERE " + mWhere : "");
            info.run(db -> {
                db.execSQL(sql, args);
                return null;
            });
            return null;
        }
        final String sql = toSelectSql(info);
        return info.run(db -> {
            List<T> result = new ArrayList<T>();
            Cursor cursor = db.rawQuery(sql, args);
            try {
                while (cursor.moveToNext()) {
                    // Each row gets a new instance in this stub, whereas ActiveAndroid reuses the
                    // instance its entity cache already holds for that Id.
                    T model = newInstance();
                    model.loadFromCursor(cursor);
                    result.add(model);
                }
            } finally {
                cursor.close();
            }
            return result;
        });
    }

    /** The first row (a SELECT with LIMIT 1) or null; null after a DELETE. */
    public <T extends Model> T executeSingle() {
        if (mDelete) {
            execute();
            return null;
        }
        mLimit = "1";
        List<T> result = execute();
        return result.isEmpty() ? null : result.get(0);
    }

    private String toSelectSql(TableInfo info) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(info.getQuotedName());
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null || mOffset != null) {
            sql.append(" LIMIT ").append(mLimit != null ? mLimit : "-1");
        }
        if (mOffset != null) {
            sql.append(" OFFSET ").append(mOffset);
        }
        return sql.toString();
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> T newInstance() {
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (T) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot instantiate " + mType.getName(), e);
        }
    }

    private static String toArgument(Object arg) {
        if (arg == null) {
            throw new NullPointerException("null query argument");
        }
        if (arg instanceof Boolean) {
            return ((Boolean) arg) ? "1" : "0";
        }
        if (arg instanceof Date) {
            return Long.toString(((Date) arg).getTime());
        }
        if (arg instanceof Model) {
            return String.valueOf(((Model) arg).getId());
        }
        return arg.toString();
    }
}
