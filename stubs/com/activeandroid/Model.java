// Stand-in for ActiveAndroid's Model (no registry serves ActiveAndroid): a row of the table named by
// the subclass's @Table, holding the fields marked @Column.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    /**
     * The row's "Id"; null until the object is saved or loaded. Transient keeps it out of Gson.
     */
    transient Long id;

    /**
     * Inserts the object, or updates its row when it was saved or loaded before. A unique column
     * declared with ON CONFLICT REPLACE replaces the row that already holds the same value.
     */
    public void save() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String table = TableInfo.tableName(getClass());
        ContentValues values = TableInfo.toValues(this);
        if (id != null && db.update(TableInfo.quote(table), values, "Id = ?", new String[]{String.valueOf(id)}) > 0) {
            return;
        }
        id = db.insertOrThrow(TableInfo.quote(table), null, values);
    }
}
