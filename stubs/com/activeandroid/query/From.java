// Stands in for ActiveAndroid's From (not served by Maven Central): the table, WHERE clause with
// its bound arguments, and ORDER BY of a SELECT or DELETE query.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        return append(" AND ", clause, args);
    }

    public From and(String clause, Object... args) {
        return append(" AND ", clause, args);
    }

    public From or(String clause, Object... args) {
        return append(" OR ", clause, args);
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    private From append(String join, String clause, Object... args) {
        if (where.length() > 0) where.append(join);
        where.append(clause);
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    /**
     * Runs the query: the matching rows as models, or, for a Delete, removes them and gives null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (delete) {
            ActiveAndroid.getDatabase().execSQL("DELETE FROM " + Model.getTableName(type) + whereSql(), toSqlArgs(args));
            return null;
        }
        return (List<T>) query("");
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        // Unlike ActiveAndroid, whose executeSingle on a From begun by Delete runs the delete and
        // gives null, this stub always runs a SELECT with LIMIT 1, even for a Delete.
        List<Model> list = query(" LIMIT 1");
        return list.isEmpty() ? null : (T) list.get(0);
    }

    private String whereSql() {
        return where.length() > 0 ? " WHERE " + where : "";
    }

    private List<Model> query(String limit) {
        List<Model> models = new ArrayList<Model>();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM " + Model.getTableName(type) + whereSql()
                + (orderBy != null ? " ORDER BY " + orderBy : "") + limit, toSqlArgs(args));
        try {
            while (cursor.moveToNext()) {
                Model model = type.getDeclaredConstructor().newInstance();
                model.loadFromCursor(cursor);
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * Booleans are bound as 1/0 and dates as epoch milliseconds, the way models store them.
     */
    static String[] toSqlArgs(List<Object> args) {
        String[] bound = new String[args.size()];
        for (int i = 0; i < bound.length; i++) {
            Object arg = args.get(i);
            if (arg instanceof Boolean) arg = (Boolean) arg ? 1 : 0;
            else if (arg instanceof Date) arg = ((Date) arg).getTime();
            bound[i] = arg == null ? null : arg.toString();
        }
        return bound;
    }
}
