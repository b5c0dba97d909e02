// Stand-in for QuickBlox's JSON parser (not served): bound to the entity it fills.
package com.quickblox.core.parser;

public class QBJsonParser<T> {
    private final T entity;

    public QBJsonParser(T entity) {
        this.entity = entity;
    }
}
