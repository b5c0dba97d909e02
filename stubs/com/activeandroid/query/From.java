// Stand-in for ActiveAndroid's From (not served by the registry): runs the query on the model's table.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From<T extends Model> {
    private final Class<T> type;
    private String where;
    private String[] args = new String[0];
    private String orderBy;

    From(Class<T> type) {
        this.type = type;
    }

    public From<T> where(String clause, Object... values) {
        where = clause;
        args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = values[i] instanceof Boolean ? ((Boolean) values[i] ? "1" : "0") : String.valueOf(values[i]);
        }
        return this;
    }

    public From<T> orderBy(String order) {
        orderBy = order;
        return this;
    }

    public <E extends T> List<E> execute() {
        return query(null);
    }

    public <E extends T> E executeSingle() {
        List<E> list = query("1");
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean exists() {
        return executeSingle() != null;
    }

    @SuppressWarnings("unchecked")
    private <E extends T> List<E> query(String limit) {
        List<E> list = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.query(type, where, args, orderBy, limit)) {
            while (cursor.moveToNext()) {
                E entity = (E) ActiveAndroid.entity(type, cursor);
                entity.loadFromCursor(cursor);
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }
}
