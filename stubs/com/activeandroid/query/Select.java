// Stand-in for ActiveAndroid's Select query (no registry serves ActiveAndroid): reads rows of a
// Model's table into new instances, with the clause values bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Select {
    private Class<? extends Model> type;
    private final List<String> clauses = new ArrayList<>();
    private final List<Object> args = new ArrayList<>();

    /**
     * Returns this Select itself; ActiveAndroid's from returns a separate From query object.
     */
    public Select from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    /** clause is SQL with "?" for each of args, e.g. where("bssid = ?", bssid). */
    public Select where(String clause, Object... args) {
        clauses.add(clause);
        if (args != null) {
            this.args.addAll(Arrays.asList(args));
        }
        return this;
    }

    public Select and(String clause, Object... args) {
        return where(clause, args);
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        List<T> rows = query(" LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public <T extends Model> List<T> execute() {
        return query("");
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(String limit) {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(TableInfo.tableName(type)).append('"');
        for (int i = 0; i < clauses.size(); i++) {
            sql.append(i == 0 ? " WHERE (" : " AND (").append(clauses.get(i)).append(')');
        }
        sql.append(limit);
        SQLiteDatabase.CursorFactory binder = (db, driver, editTable, query) -> {
            for (int i = 0; i < args.size(); i++) {
                Object arg = args.get(i);
                if (arg == null) {
                    query.bindNull(i + 1);
                } else if (arg instanceof Boolean) {
                    query.bindLong(i + 1, ((Boolean) arg) ? 1 : 0);
                } else if (arg instanceof Integer || arg instanceof Long || arg instanceof Short || arg instanceof Byte) {
                    query.bindLong(i + 1, ((Number) arg).longValue());
                } else if (arg instanceof Double || arg instanceof Float) {
                    query.bindDouble(i + 1, ((Number) arg).doubleValue());
                } else {
                    query.bindString(i + 1, arg.toString());
                }
            }
            return new SQLiteCursor(driver, editTable, query);
        };
        List<T> rows = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase().rawQueryWithFactory(binder, sql.toString(), null, null);
        try {
            while (cursor.moveToNext()) {
                // Each row gives a new instance; ActiveAndroid returns the instance it already
                // caches for that table and id.
                rows.add((T) TableInfo.fromCursor(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
