// Stand-in for ActiveAndroid's Model (not served by the registry): saves, loads and deletes one row by reflection.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.List;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    public final void resetId() {
        mId = null;
    }

    public final Long save() {
        SQLiteDatabase db = ActiveAndroid.open(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                put(values, field.getAnnotation(Column.class).name(), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        // Unlike ActiveAndroid, which inserts when the id is null and otherwise only updates, this
        // stub also inserts under the kept id when the update matched no row, so a model whose row
        // was removed is written back with its old id.
        if (mId == null || db.update(table, values, ActiveAndroid.idName(getClass()) + "=?", new String[]{mId.toString()}) == 0) {
            if (mId != null) {
                values.put(ActiveAndroid.idName(getClass()), mId);
            }
            mId = db.insert(table, null, values);
        }
        ActiveAndroid.cache(this);
        return mId;
    }

    public final void delete() {
        if (mId == null) {
            return;
        }
        ActiveAndroid.open(getClass()).delete(ActiveAndroid.tableName(getClass()), ActiveAndroid.idName(getClass()) + "=?", new String[]{mId.toString()});
        ActiveAndroid.uncache(this);
    }

    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(ActiveAndroid.tableName(type) + "." + foreignKey + "=?", getId()).execute();
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Model) {
            values.put(key, ((Model) value).getId());
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            values.put(key, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else if (value instanceof Enum) {
            values.put(key, ((Enum<?>) value).name());
        } else {
            // Other types, such as dates, are stored as toString() text and loadFromCursor leaves
            // them unset, whereas ActiveAndroid converts them through its type serializers.
            values.put(key, value.toString());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(ActiveAndroid.idName(getClass())));
        ActiveAndroid.cache(this);
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(this, null);
                    }
                } else if (Model.class.isAssignableFrom(type)) {
                    long id = cursor.getLong(index);
                    Model entity = ActiveAndroid.cached(type, id);
                    if (entity == null) {
                        entity = new Select().from((Class<? extends Model>) type).where(ActiveAndroid.idName(type) + "=?", id).executeSingle();
                    }
                    field.set(this, entity);
                } else if (type == String.class || type == CharSequence.class) {
                    field.set(this, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(this, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(this, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(this, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(this, cursor.getDouble(index));
                } else if (type == byte[].class) {
                    field.set(this, cursor.getBlob(index));
                } else if (type.isEnum()) {
                    field.set(this, Enum.valueOf((Class<Enum>) type, cursor.getString(index)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
