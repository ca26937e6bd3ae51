package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Stand-in for LitePal's model base class (org.litepal.crud.LitePalSupport): writes the model's
 * fields as a row of its table (see LitePal).
 */
public class LitePalSupport {

    /**
     * Updates the rows matching the conditions (a where clause and its arguments) with this
     * model's values, or inserts it as a new row if none match or no conditions are given. The
     * row id (the first matching row's when updating) is put into the model's id field.
     * Returns false if the row cannot be written.
     */
    public boolean saveOrUpdate(String... conditions) {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = getClass().getSimpleName();
        ContentValues values = new ContentValues();
        Field idField = null;
        try {
            for (Field field : LitePal.columns(getClass())) {
                Object value = field.get(this);
                String key = "\"" + field.getName() + "\"";
                if (field.getName().equals("id")) {
                    idField = field;
                } else if (value == null) {
                    values.putNull(key);
                } else if (value instanceof Boolean) {
                    values.put(key, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(key, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(key, ((Number) value).longValue());
                } else {
                    values.put(key, value.toString());
                }
            }
            long rowId = -1;
            if (conditions.length > 0) {
                String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
                try (Cursor cursor = db.query(table, new String[]{"id"}, conditions[0], args, null, null, null, "1")) {
                    if (cursor.moveToFirst()) {
                        rowId = cursor.getLong(0);
                    }
                }
                if (rowId != -1 && db.update(table, values, conditions[0], args) == 0) {
                    return false;
                }
            }
            if (rowId == -1) {
                rowId = db.insert(table, null, values);
            }
            if (rowId == -1) {
                return false;
            }
            if (idField != null && idField.getType() == long.class) {
                idField.setLong(this, rowId);
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
