// Stand-in for ActiveAndroid (not served by the registry): models kept in Android's SQLite, one table per @Table class.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ActiveAndroid {
    private static Context context;
    private static SQLiteDatabase database;
    // Thread-safe without the class lock: a thread in a transaction holds the database's one connection, so it must
    // never wait on a lock that a thread waiting for that connection holds.
    private static final Set<Class<?>> createdTables = ConcurrentHashMap.newKeySet();
    /**
     * Unbounded here, holding each saved or loaded model until it is deleted, whereas
     * ActiveAndroid keeps models in a size-limited LRU cache.
     */
    private static final Map<String, Model> entities = new ConcurrentHashMap<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context appContext) {
        context = appContext.getApplicationContext();
        getDatabase();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            // The file name matches ActiveAndroid's default, but this stub reads no name, version
            // or model list from the manifest.
            database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        }
        return database;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    public static Cursor query(Class<? extends Model> type, String where, String[] args, String orderBy, String limit) {
        return open(type).query(tableName(type), null, where, args, null, null, orderBy, limit);
    }

    static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static String idName(Class<?> type) {
        return type.getAnnotation(Table.class).id();
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Creates a table on first use only, with CREATE TABLE IF NOT EXISTS, so a table made before a
     * column was added keeps its old columns; ActiveAndroid builds its schema up front and runs
     * migration scripts on version changes.
     */
    static SQLiteDatabase open(Class<?> type) {
        SQLiteDatabase db = getDatabase();
        if (!createdTables.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                    .append(" (").append(idName(type)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
            createdTables.add(type);
        }
        return db;
    }

    private static String sqlType(Class<?> type) {
        if (type == byte[].class) {
            return "BLOB";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        return "TEXT";
    }

    public static Model entity(Class<? extends Model> type, Cursor cursor) throws ReflectiveOperationException {
        Model entity = cached(type, cursor.getLong(cursor.getColumnIndexOrThrow(idName(type))));
        if (entity == null) {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        }
        return entity;
    }

    static Model cached(Class<?> type, long id) {
        return entities.get(type.getName() + "#" + id);
    }

    static void cache(Model model) {
        entities.put(model.getClass().getName() + "#" + model.getId(), model);
    }

    static void uncache(Model model) {
        entities.remove(model.getClass().getName() + "#" + model.getId());
    }
}
