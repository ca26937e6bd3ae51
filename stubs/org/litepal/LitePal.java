package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for LitePal (org.litepal.LitePal), a small ORM over SQLite. assets/litepal.xml names
 * the database (dbname), its version and the mapped classes (list/mapping class=...). Each class
 * is a table of its simple name with an "id integer primary key autoincrement" column (read into
 * a field named id) and one column per non-static field of type String, boolean, int, long,
 * float or double (or their boxes). Conditions are a where clause followed by its arguments,
 * which are always bound as parameters.
 */
public class LitePal {

    /**
     * Fields of other types, such as Date, short, char or byte arrays, get no column in this stub,
     * though LitePal stores them.
     */
    private static final List<Class<?>> TYPES = Arrays.asList(String.class, boolean.class, Boolean.class,
            int.class, Integer.class, long.class, Long.class, float.class, Float.class, double.class, Double.class);

    private static SQLiteOpenHelper sHelper;

    public static void initialize(Context context) {
        String name = "litepal";
        int version = 1;
        List<String> classes = new ArrayList<>();
        // The XML is read at once here, so a missing or bad file throws from initialize; LitePal
        // itself only stores the context here and reads its configuration when the database is
        // first used.
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                String value = parser.getAttributeValue(null, "value");
                switch (parser.getName()) {
                    case "dbname": name = value; break;
                    case "version": version = Integer.parseInt(value); break;
                    case "mapping": classes.add(parser.getAttributeValue(null, "class")); break;
                    default: break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read assets/litepal.xml", e);
        }
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(),
                name.endsWith(".db") ? name : name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                onUpgrade(db, 0, 0);
            }

            // A newer version creates the tables of newly mapped classes.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // On a version change this stub only adds missing tables, and existing ones keep
                // their columns, whereas LitePal also adds columns for new fields and drops those
                // of removed fields.
                for (String className : classes) {
                    try {
                        createTable(db, Class.forName(className));
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        };
    }

    public static SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }

    /** The fields stored as columns, id included, made accessible. */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && TYPES.contains(field.getType())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static void createTable(SQLiteDatabase db, Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(modelClass.getSimpleName())
                .append(" (id integer primary key autoincrement");
        for (Field field : columns(modelClass)) {
            if (field.getName().equals("id")) {
                continue;
            }
            Class<?> type = field.getType();
            Column column = field.getAnnotation(Column.class);
            sql.append(", \"").append(field.getName()).append("\" ").append(type == String.class ? "text"
                    : type == float.class || type == Float.class || type == double.class || type == Double.class
                    ? "real" : "integer");
            if (column != null && !column.nullable()) {
                sql.append(" not null");
            }
            if (column != null && column.unique()) {
                sql.append(" unique");
            }
        }
        db.execSQL(sql.append(")").toString());
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy, String limit) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 0 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        List<T> list = new ArrayList<>();
        List<Field> fields = columns(modelClass);
        try (Cursor cursor = getDatabase().query(modelClass.getSimpleName(), null, where, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int i = cursor.getColumnIndex(field.getName());
                    if (i < 0 || cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    field.set(model, type == String.class ? cursor.getString(i)
                            : type == boolean.class || type == Boolean.class ? (Object) (cursor.getInt(i) != 0)
                            : type == int.class || type == Integer.class ? (Object) cursor.getInt(i)
                            : type == long.class || type == Long.class ? (Object) cursor.getLong(i)
                            : type == float.class || type == Float.class ? (Object) cursor.getFloat(i)
                            : (Object) cursor.getDouble(i));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** Every row of the table, as an ArrayList. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, new String[0], null, null);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int delete(Class<?> modelClass, long id) {
        return getDatabase().delete(modelClass.getSimpleName(), "id = ?", new String[]{String.valueOf(id)});
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return getDatabase().delete(modelClass.getSimpleName(), conditions.length > 0 ? conditions[0] : null,
                conditions.length > 0 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null);
    }
}
