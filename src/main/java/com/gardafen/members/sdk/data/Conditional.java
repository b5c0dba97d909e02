package com.gardafen.members.sdk.data;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

import persistence.DbColumn;
import persistence.DbTable;

@DbTable(name = "conditionals")
public final class Conditional extends Model {
    @DbColumn(name = "fieldName")
    public String fieldName;
    public List<Field> fields = new ArrayList();
    @DbColumn(name = "insertAfter")
    public String insertAfter;
    @DbColumn(name = "screen")
    public Screen screen;
    @DbColumn(name = "type")
    public String type;
    @DbColumn(name = "value")
    public String value;

    public List<Field> dbFields() {
        return getMany(Field.class, "conditional");
    }

    /**
     * Copies the conditional and deep-copies each field with this conditional as owner. Each field
     * copy is given the list being filled as its sibling list.
     */
    public Conditional deepCopy(Screen screen) {
        Conditional conditional = new Conditional();
        conditional.fieldName = this.fieldName;
        conditional.type = this.type;
        conditional.value = this.value;
        conditional.insertAfter = this.insertAfter;
        for (Field field : this.fields) {
            List<Field> list = conditional.fields;
            list.add(field.deepCopy(list, screen, null, null, conditional));
        }
        conditional.screen = screen;
        return conditional;
    }
}
