// Stands in for ActiveAndroid's Model (not served by Maven Central): a row of the table of its
// class, stored from and read into the fields marked @Column; the key is the "Id" column.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Model {

    private Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts a new row, or updates the row of this Id once the model has one.
     */
    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : getColumnFields(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value == null) values.putNull(name);
                else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
                else if (value instanceof Date) values.put(name, ((Date) value).getTime());
                else if (value instanceof Double) values.put(name, (Double) value);
                else if (value instanceof Number) values.put(name, ((Number) value).longValue());
                else values.put(name, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = getTableName(getClass());
        if (mId == null) {
            long id = ActiveAndroid.getDatabase().insert(table, null, values);
            mId = id == -1 ? null : id;
        } else {
            ActiveAndroid.getDatabase().update(table, values, "Id = ?", new String[]{mId.toString()});
        }
    }

    /**
     * Only the row is removed here, whereas ActiveAndroid also drops the entity from its cache and
     * notifies content observers.
     */
    public final void delete() {
        ActiveAndroid.getDatabase().delete(getTableName(getClass()), "Id = ?", new String[]{String.valueOf(mId)});
    }

    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        try {
            for (Field field : getColumnFields(getClass())) {
                int i = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                Class<?> t = field.getType();
                // Only int, long, boolean, double and Date fields are converted; any other type,
                // enums and Model references included, is set from the column's text, whereas
                // ActiveAndroid restores enums by name and related models by their Id.
                if (cursor.isNull(i) && !t.isPrimitive()) field.set(this, null);
                else if (t == int.class || t == Integer.class) field.set(this, cursor.getInt(i));
                else if (t == long.class || t == Long.class) field.set(this, cursor.getLong(i));
                else if (t == boolean.class || t == Boolean.class) field.set(this, cursor.getInt(i) != 0);
                else if (t == double.class || t == Double.class) field.set(this, cursor.getDouble(i));
                else if (t == Date.class) field.set(this, new Date(cursor.getLong(i)));
                else field.set(this, cursor.getString(i));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getTableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    public static List<Field> getColumnFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
