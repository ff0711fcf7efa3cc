// Stand-in for ActiveAndroid, an ORM that no registry serves: each registered Model class gets a
// real table in one SQLite file of the app.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
    private static final String DATABASE_NAME = "models.db";

    private static SQLiteOpenHelper helper;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(final Configuration configuration) {
        if (helper != null) {
            helper.close();
        }
        helper = new SQLiteOpenHelper(configuration.context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                // IF NOT EXISTS: a model registered after the file was made gets its table too.
                for (Class<? extends Model> type : configuration.modelClasses) {
                    db.execSQL(TableInfo.createTableSql(type));
                }
            }
        };
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize has not been called");
        }
        return helper.getWritableDatabase();
    }
}
