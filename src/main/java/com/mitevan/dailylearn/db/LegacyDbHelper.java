/*
 * Copies rows from the legacy tables of an older SQLite file into the app's ActiveAndroid stores.
 * The caller first calls open(), which sets the shared database handle. Each migrate method
 * returns at once unless that handle is set and tableExists finds its table. Otherwise it reads
 * the table with a raw query, skips rows with empty key columns and passes the rest to
 * DailyTopicStore, UserRecordsDao, FavoriteStore, CuotijiStore or SharedDao. closeDatabase
 * releases the handle afterwards. When a parse fails, favorites and wrongs stop at that row, while
 * store and history skip only the bad row.
 */
package com.mitevan.dailylearn.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.lib_basic.Logger;
import com.mitevan.dailylearn.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite数据库帮助类
 */
public class LegacyDbHelper extends SQLiteOpenHelper {

    /**
     * Set by open(), or reopened by tableExists when it is closed; while it is null, every migrate
     * method returns at once.
     */
    private SQLiteDatabase database;

    /**
     * @param context 当前的 Activity 或 Service 的 Context
     */
    public LegacyDbHelper(Context context) {
        // Opens "dailylearn.db" at version 6. Because onCreate and onUpgrade only log, opening
        // never builds or alters tables.
        super(context, "dailylearn.db", null, 6);
    }

    /**
     * 传入自定义名去创建或指向数据库
     *
     * @param context      当前的 Activity 或 Service 的 Context
     * @param databaseName 自定义数据库名称
     */
    public LegacyDbHelper(Context context, String databaseName) {
        // Same helper, but on a caller-named file at version 2.
        super(context, databaseName, null, 2);
    }

    /**
     * 关闭 Cursor 操作
     *
     * @param cursor 需要关闭的 Cursor
     */
    private void closeCursor(Cursor cursor) {
        // Tolerates a null cursor, which the migrate methods may pass when a query yields none.
        if (cursor != null)
            cursor.close();
    }

    /**
     * 检查数据库表是否已建立
     *
     * @param tableName 需检查的表名
     * @return true or false
     */
    private boolean tableExists(String tableName) {

        // Reopens the handle if it was closed after open().
        if (database == null || !database.isOpen())
            database = this.getReadableDatabase();

        // Any row for the name counts as existing, and the cursor is closed on both return paths.
        Cursor cursor = database.rawQuery("select DISTINCT tbl_name from "
                + "sqlite_master where tbl_name = ?", new String[]{tableName});

        if (cursor != null) {

            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }

            cursor.close();
        }

        return false;
    }

    /**
     * Copies each favorite's "dictionary" JSON into DailyTopicStore and then calls
     * UserRecordsDao.saveRecord for it. Unlike migrateWrongs, there is no prior existence check on
     * the user record.
     */
    public void migrateFavorites() {

        if (database == null || !tableExists("Favorites"))
            return;

        JSONObject json;
        Cursor cursor = database.rawQuery(
                "SELECT * FROM favorites ORDER BY collection_date ASC", null);

        // The catch sits outside the loop, so the first row that throws a JSONException or
        // NumberFormatException ends the migration of the remaining rows; finally still closes the
        // cursor.
        try {

            // moveToFirst returns false for an empty table, so nothing is written.
            if (cursor != null && cursor.moveToFirst()) {

                do {

                    // A row with an empty first or fourth column is skipped. Inside a do-while,
                    // continue jumps to moveToNext, so the loop still advances.
                    if (cursor.getString(0).isEmpty() || cursor.getString(3).isEmpty())
                        continue;

                    String dictionary = cursor.getString(
                            cursor.getColumnIndex("dictionary"));
                    json = new JSONObject(dictionary);

                    // The topic id is parsed from the JSON "id" string ("42" becomes 42). The tag
                    // value is the topic's "tags" array as JSON text, and the whole object is
                    // stored as object.
                    DailyTopicStore.insertTopicIfAbsent(
                            Integer.parseInt(json.getString("id")),
                            json.getJSONObject("topic").toString(),
                            json.getString("type"),
                            DateUtils.parseDate(json.getString("date")),
                            json.getJSONObject("topic").getJSONArray("tags").toString(),
                            0,
                            json.getString("name"),
                            json.toString());

                    // storePrefs must already be set by this point. An empty id becomes "0" so
                    // that Integer.parseInt succeeds.
                    String userId = DailyLearnApp.storePrefs.getString("unique_user_id", "");

                    if (userId.equals(""))
                        userId = "0";

                    UserRecordsDao.saveRecord(
                            "",
                            DateUtils.parseDate("2014-10-16 00:00:00"),
                            null,
                            true,
                            2,
                            Integer.parseInt(json.getString("id")),
                            "daily",
                            Integer.parseInt(userId),
                            false,
                            false);
                } while (cursor.moveToNext());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Moves rows from the Wrongs table into DailyTopicStore and the "daily" user records,
     * processing the newest date first.
     */
    public void migrateWrongs() {

        if (database == null || !tableExists("Wrongs"))
            return;

        JSONObject json;
        Cursor cursor = database.rawQuery("SELECT * FROM Wrongs ORDER BY date DESC", null);

        // One try covers the whole loop, so any exception from one row stops the rest; finally
        // still closes the cursor.
        try {

            if (cursor != null && cursor.moveToFirst()) {

                do {

                    // Rows with an empty first or seventh column are skipped.
                    if (cursor.getString(0).isEmpty() || cursor.getString(6).isEmpty())
                        continue;

                    String content = cursor.getString(
                            cursor.getColumnIndex("content"));
                    json = new JSONObject(content);

                    // This repeats the check inside insertTopicIfAbsent, so an existing topic is
                    // left as it is.
                    if (DailyTopicStore.findByDailyId(Integer.parseInt(json.getString("id"))) == null) {

                        DailyTopicStore.insertTopicIfAbsent(
                                Integer.parseInt(json.getString("id")),
                                json.getJSONObject("topic").toString(),
                                json.getString("type"),
                                DateUtils.parseDate(json.getString("date")),
                                json.getJSONObject("topic").getJSONArray("tags").toString(),
                                0,
                                json.getString("name"),
                                json.toString());
                    }

                    // A missing user record is created with the row's user_answer. An existing one
                    // is updated field by field: answer, doDate, isWrong set to 1 and isPostWrong
                    // set to false.
                    if (UserRecordsDao.findByTopicIdAndType(
                            Integer.parseInt(json.getString("id")), "daily") == null) {

                        String userId = DailyLearnApp.storePrefs.getString("unique_user_id", "");

                        if (userId.equals(""))
                            userId = "0";

                        UserRecordsDao.saveRecord(
                                cursor.getString(cursor.getColumnIndex("user_answer")),
                                null,
                                DateUtils.parseDate("2014-10-16 00:00:00"),
                                false,
                                1,
                                Integer.parseInt(json.getString("id")),
                                "daily",
                                Integer.parseInt(userId),
                                false,
                                false);

                    } else {

                        UserRecordsDao.updateStringField(
                                Integer.parseInt(json.getString("id")),
                                "daily",
                                "answer",
                                cursor.getString(cursor.getColumnIndex("user_answer")));

                        UserRecordsDao.updateDateField(
                                Integer.parseInt(json.getString("id")),
                                "daily",
                                "doDate",
                                DateUtils.parseDate("2014-10-16 00:00:00"));

                        UserRecordsDao.updateIntField(
                                Integer.parseInt(json.getString("id")),
                                "daily",
                                "isWrong",
                                1);

                        UserRecordsDao.updateBoolField(
                                Integer.parseInt(json.getString("id")),
                                "daily",
                                "isPostWrong",
                                false);

                    }

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

    }

    /**
     * Copies rows from the store table into FavoriteStore, where column 0 is the note id, 1 the
     * name, 2 the content JSON and 3 the date.
     */
    public void migrateStore() {

        if (database == null || !tableExists("store"))
            return;

        JSONObject object;
        // WHERE 1 keeps every row, and ordering by collectiondate inserts older entries first.
        Cursor cursor = database.rawQuery("SELECT * FROM store WHERE 1 ORDER BY collectiondate ASC", null);

        if (cursor != null && cursor.moveToFirst()) {

            do {

                // All four columns used below must be non-empty.
                if (cursor.getString(0).isEmpty() || cursor.getString(1).isEmpty()
                        || cursor.getString(2).isEmpty() || cursor.getString(3).isEmpty())
                    continue;

                // This try is per row, so a row whose JSON or note id fails to parse is printed
                // and skipped while the loop continues.
                try {
                    object = new JSONObject(cursor.getString(2));
                    FavoriteStore.insertFavoriteIfAbsent(cursor.getString(0),
                            cursor.getString(1), object, cursor.getString(3));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());

        }

        closeCursor(cursor);

    }

    /**
     * Copies rows from the history table with result 0 into CuotijiStore, oldest first.
     */
    public void migrateHistory() {

        if (database == null || !tableExists("history"))
            return;

        JSONObject content;
        Cursor cursor = database.rawQuery(
                "SELECT * FROM history WHERE result=0 ORDER BY date ASC", null);

        if (cursor != null && cursor.moveToFirst()) {

            do {

                // Column 5 is null-checked before isEmpty because it is parsed as JSON; an empty
                // column 0, 1, 2 or 5 skips the row.
                if (cursor.getString(5) == null || cursor.getString(0).isEmpty()
                        || cursor.getString(1).isEmpty() || cursor.getString(5).isEmpty()
                        || cursor.getString(2).isEmpty()) {
                    continue;
                }

                try {

                    content = new JSONObject(cursor.getString(5));
                    // Column mapping: 0 is the note id, 1 the name, 3 parsed to int as the right
                    // value, 5 the content, 4 the user answer and 2 the date. Because the date is
                    // non-empty, CuotijiStore never substitutes today's date.
                    CuotijiStore.insertIfAbsent(
                            cursor.getString(0),
                            cursor.getString(1),
                            Integer.parseInt(cursor.getString(3)),
                            content,
                            cursor.getString(4),
                            cursor.getString(2));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());

        }

        closeCursor(cursor);

    }

    /**
     * Passes the first three columns of each share_history row to SharedDao.saveShared, oldest
     * first, and skips rows whose first or second column is empty.
     */
    public void migrateShareHistory() {

        if (database == null || !tableExists("share_history"))
            return;

        Cursor cursor = database.rawQuery("SELECT * FROM share_history ORDER BY date ASC", null);

        if (cursor != null && cursor.moveToFirst()) {

            do {

                if (cursor.getString(0).isEmpty() || cursor.getString(1).isEmpty())
                    continue;

                SharedDao.saveShared(
                        cursor.getString(0), cursor.getString(1), cursor.getString(2));
            } while (cursor.moveToNext());

        }

        closeCursor(cursor);
    }

    /**
     * Must run before any migrate method, since each returns at once while database is null;
     * returning this lets calls be chained.
     */
    public LegacyDbHelper open() throws SQLException {

        database = this.getReadableDatabase();

        return this;
    }

    /**
     * Requires a prior open(); it closes the handle that tableExists shares.
     */
    public void closeDatabase() {
        database.close();
    }

    /**
     * Only logs and creates no tables, so the migrate methods find data only in a file that
     * already holds the legacy tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        if (db == null) {
            Logger.e("DB point is null");
            return;
        }

        Logger.d("onCreate");
    }

    /**
     * Upgrades leave every table unchanged; only the old and new versions are logged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.e("onUpgrade:"+ "old=" + oldVersion + ", new=" + newVersion);
    }
}
