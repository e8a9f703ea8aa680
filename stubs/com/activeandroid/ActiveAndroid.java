// Stands in for ActiveAndroid (not served by Maven Central): opens one SQLite database at a time
// and creates the tables of the configured model classes from their annotations.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public final class ActiveAndroid {

    private static SQLiteOpenHelper helper;

    public static void initialize(Context context) {
        initialize(new Configuration.Builder(context).create());
    }

    public static synchronized void initialize(final Configuration configuration) {
        // A second call here replaces the open helper, whereas ActiveAndroid keeps its first
        // initialization and ignores later calls.
        dispose();
        helper = new SQLiteOpenHelper(configuration.context, configuration.databaseName, null, configuration.databaseVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<? extends Model> type : configuration.modelClasses) createTable(db, type);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Upgrading here only adds tables that do not exist yet, while ActiveAndroid also
                // runs the migration scripts shipped in the app's assets.
                onCreate(db);
            }
        };
    }

    public static synchronized void dispose() {
        if (helper != null) helper.close();
        helper = null;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) throw new IllegalStateException("ActiveAndroid is not initialized");
        return helper.getWritableDatabase();
    }

    private static void createTable(SQLiteDatabase db, Class<? extends Model> type) {
        String table = Model.getTableName(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : Model.getColumnFields(type)) {
            Column column = field.getAnnotation(Column.class);
            Class<?> t = field.getType();
            String sqlType = t == String.class ? "TEXT" : t == double.class ? "REAL" : "INTEGER";
            sql.append(", ").append(column.name()).append(' ').append(sqlType);
            if (column.length() > -1) sql.append('(').append(column.length()).append(')');
            if (column.unique()) sql.append(" UNIQUE");
        }
        db.execSQL(sql.append(')').toString());
        for (Field field : Model.getColumnFields(type)) {
            Column column = field.getAnnotation(Column.class);
            if (column.index())
                db.execSQL("CREATE INDEX IF NOT EXISTS index_" + table + "_" + column.name() + " ON " + table + " (" + column.name() + ")");
        }
    }
}
