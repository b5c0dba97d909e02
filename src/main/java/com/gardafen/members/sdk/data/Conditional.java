/*
 * Persists a conditional row tied to a screen, holding a field name, type, value and insertAfter
 * text plus a list of fields. dbFields loads the Field rows whose conditional column points here,
 * while fields is the in-memory list that deepCopy walks.
 */
package com.gardafen.members.sdk.data;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "conditionals")
public final class Conditional extends Model {
    @Column(name = "fieldName")
    public String fieldName;
    public List<Field> fields = new ArrayList();
    @Column(name = "insertAfter")
    public String insertAfter;
    @Column(name = "screen")
    public Screen screen;
    @Column(name = "type")
    public String type;
    @Column(name = "value")
    public String value;

    public List<Field> dbFields() {
        return getMany(Field.class, "conditional");
    }

    public Conditional deepCopy(Screen screen) {
        Conditional conditional = new Conditional();
        conditional.fieldName = this.fieldName;
        conditional.type = this.type;
        conditional.value = this.value;
        conditional.insertAfter = this.insertAfter;
        // Each copied field gets the new conditional as owner and the new list as its sibling
        // list, so copies point at the copy rather than at this object.
        for (Field field : this.fields) {
            List<Field> list = conditional.fields;
            list.add(field.deepCopy(list, screen, null, null, conditional));
        }
        conditional.screen = screen;
        return conditional;
    }
}
