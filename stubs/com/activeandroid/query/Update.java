// Stands in for ActiveAndroid's Update (not served by Maven Central): UPDATE table SET ... WHERE
// ..., with the values of both clauses bound as arguments.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Update {

    private final Class<? extends Model> type;
    private String set;
    private String where;
    private final List<Object> args = new ArrayList<Object>();

    public Update(Class<? extends Model> type) {
        this.type = type;
    }

    public Update set(String set, Object... args) {
        this.set = set;
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public Update where(String where, Object... args) {
        this.where = where;
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public void execute() {
        ActiveAndroid.getDatabase().execSQL("UPDATE " + Model.getTableName(type) + " SET " + set
                + (where != null ? " WHERE " + where : ""), From.toSqlArgs(args));
    }
}
