// Stand-in for LitePal 2.x (not served by any registry): the store behind LitePal and
// LitePalSupport, not part of LitePal's own API. One SQLite table a model class, named after the
// class, with an autoincrement id and the object as Gson JSON. Conditions are "column = ?" parts
// joined by "and" (column = a field name, any case), then one value a "?"; a row matches when each
// field's JSON value reads as the given string.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.litepal.annotation.Column;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {
    private static final Pattern EQUALS = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*");
    private static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    Column column = field.getAnnotation(Column.class);
                    return column != null && column.ignore();
                }

                @Override
                public boolean shouldSkipClass(Class<?> type) {
                    return false;
                }
            })
            .create();
    private static SQLiteOpenHelper helper;
    private static final Set<String> tables = new HashSet<>();

    private Store() {
    }

    public static synchronized void open(Context context) {
        // Each start of the app opens the database in that application's own storage.
        if (helper != null) {
            helper.close();
        }
        tables.clear();
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private static synchronized SQLiteDatabase db(Class<?> modelClass) {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(context) has not been called");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = table(modelClass);
        // A table is made on the first use of any model class; LitePal itself makes tables only
        // for the classes mapped in assets/litepal.xml.
        if (tables.add(table)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
        }
        return db;
    }

    private static String table(Class<?> modelClass) {
        return "m_" + modelClass.getName().replaceAll("\\W", "_");
    }

    public static <T> List<T> find(Class<T> modelClass, boolean firstOnly) {
        List<T> found = new ArrayList<>();
        try (Cursor cursor = db(modelClass).query(table(modelClass), new String[]{"id", "json"},
                null, null, null, null, "id", firstOnly ? "1" : null)) {
            while (cursor.moveToNext()) {
                T model = GSON.fromJson(cursor.getString(1), modelClass);
                if (model instanceof LitePalSupport) {
                    ((LitePalSupport) model).baseObjId = cursor.getLong(0);
                }
                found.add(model);
            }
        }
        return found;
    }

    public static int delete(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = db(modelClass);
        if (conditions == null || conditions.length == 0) {
            return db.delete(table(modelClass), null, null);
        }
        int count = 0;
        for (long id : matching(modelClass, conditions)) {
            count += db.delete(table(modelClass), "id = ?", new String[]{String.valueOf(id)});
        }
        return count;
    }

    static void save(LitePalSupport model) {
        if (model.baseObjId > 0 && update(model, model.baseObjId)) {
            return;
        }
        insert(model);
    }

    static void saveOrUpdate(LitePalSupport model, String... conditions) {
        List<Long> ids;
        if (conditions == null || conditions.length == 0) {
            ids = new ArrayList<>();
            if (model.baseObjId > 0) {
                ids.add(model.baseObjId);
            } else {
                List<Long> all = matching(model.getClass());
                if (!all.isEmpty()) {
                    ids.add(all.get(0));
                }
            }
        } else {
            ids = matching(model.getClass(), conditions);
        }
        boolean updated = false;
        for (long id : ids) {
            if (update(model, id)) {
                if (!updated) {
                    model.baseObjId = id;
                }
                updated = true;
            }
        }
        if (!updated) {
            insert(model);
        }
    }

    private static void insert(LitePalSupport model) {
        ContentValues values = new ContentValues();
        values.put("json", GSON.toJson(model));
        model.baseObjId = db(model.getClass()).insertOrThrow(table(model.getClass()), null, values);
    }

    private static boolean update(LitePalSupport model, long id) {
        ContentValues values = new ContentValues();
        values.put("json", GSON.toJson(model));
        return db(model.getClass()).update(table(model.getClass()), values, "id = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    /** The ids, oldest first, of the rows of the class that the conditions match. */
    private static List<Long> matching(Class<?> modelClass, String... conditions) {
        List<String> columns = new ArrayList<>();
        if (conditions.length > 0) {
            // Only "column = ?" tests are understood, and anything else throws
            // IllegalArgumentException here; LitePal itself hands the condition string to SQLite
            // as a where clause, so conditions such as "age > ?", "name like ?" or a literal value
            // work there.
            for (String part : conditions[0].split("(?i)\\s+and\\s+")) {
                Matcher matcher = EQUALS.matcher(part);
                if (!matcher.matches()) {
                    throw new IllegalArgumentException("unsupported condition: " + conditions[0]);
                }
                columns.add(matcher.group(1));
            }
            if (columns.size() != conditions.length - 1) {
                throw new IllegalArgumentException("the condition needs " + columns.size() + " values");
            }
        }
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = db(modelClass).query(table(modelClass), new String[]{"id", "json"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                JsonObject row = GSON.fromJson(cursor.getString(1), JsonObject.class);
                boolean match = true;
                for (int n = 0; n < columns.size() && match; n++) {
                    match = valueEquals(field(row, columns.get(n)), conditions[n + 1]);
                }
                if (match) {
                    ids.add(cursor.getLong(0));
                }
            }
        }
        return ids;
    }

    private static JsonElement field(JsonObject row, String column) {
        for (Map.Entry<String, JsonElement> entry : row.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(column)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static boolean valueEquals(JsonElement value, String expected) {
        if (value == null || value.isJsonNull()) {
            return expected == null;
        }
        String actual = value.isJsonPrimitive() ? value.getAsString() : value.toString();
        return actual.equals(expected);
    }
}
