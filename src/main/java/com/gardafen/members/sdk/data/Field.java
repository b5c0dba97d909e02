package com.gardafen.members.sdk.data;

import android.view.View;

import androidx.annotation.NonNull;

import com.activeandroid.Model;
import com.gardafen.members.sdk.views.Padding;
import com.gardafen.members.sdk.views.FieldListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import persistence.DbColumn;
import persistence.DbTable;

/**
 * Saved form field. Params, padding and data are kept in parallel db fields; views, listeners and
 * child lists live only in memory.
 */
@DbTable(name = "fields")
public final class Field extends Model {
    public static final String FIELD_DATA_KEY = "field_data";
    @DbColumn(name = "accessibilityHint")
    public String accessibilityHint;
    @DbColumn(name = "accessibilityLabel")
    public String accessibilityLabel;
    @DbColumn(name = "action")
    public Action action;
    public boolean addedToRoot;
    public FieldListener clickActionListener;
    @DbColumn(name = "conditional")
    public Conditional conditional;
    @DbColumn(name = "color")
    public String color = "";
    @DbColumn(name = "data")
    public byte[] dbData;
    @DbColumn(name = "padding")
    public String dbPadding = "";
    @DbColumn(name = "params")
    public String dbParams = "";
    @DbColumn(name = "dialog")
    public TDDialog dialog;
    public HashMap<String, Object> data = new HashMap<>();
    @DbColumn(name = "fieldLayout")
    public FieldLayout fieldLayout;
    public List<FieldLayout> fieldLayouts = new ArrayList();
    public List<Field> fields;
    @DbColumn(name = "image")
    public String image = "";
    @DbColumn(name = "layout")
    public Layout layout;
    @DbColumn(name = "name")
    public String name = "";
    @NonNull
    public List<FieldOption> options = new ArrayList();
    @DbColumn(name = "osController")
    public String osController = "";
    public Padding padding = new Padding();
    public ArrayList<String> params = new ArrayList<>();
    @DbColumn(name = "placeholder")
    public String placeholder = "";
    public List<Link> links = new ArrayList();
    public List<Rule> rules = new ArrayList();
    @DbColumn(name = "screen")
    public Screen screen;
    @DbColumn(name = "screenFooter")
    public Screen screenFooter;
    @DbColumn(name = "screenHiddenFields")
    public Screen screenHiddenFields;
    @DbColumn(name = "requestKey")
    public String requestKey = "";
    @DbColumn(name = "text")
    public String text = "";
    @DbColumn(name = "textColor")
    public String textColor = "";
    public int topMargin;
    @DbColumn(name = "title")
    public String title = "";
    @DbColumn(name = "type")
    public String type = "";
    public View view;

    /**
     * A null name returns null. Field names must be non-null, or the comparison throws.
     */
    public static Field getFieldByName(@NonNull List<Field> list, String str) {
        if (str == null) {
            return null;
        }
        for (Field field : list) {
            if (field.name.equals(str)) {
                return field;
            }
        }
        return null;
    }

    public List<FieldLayout> dbFieldLayouts() {
        return getMany(FieldLayout.class, "field");
    }

    public List<FieldOption> dbOptions() {
        return getMany(FieldOption.class, "field");
    }

    public List<Rule> dbRules() {
        return getMany(Rule.class, "field");
    }

    public List<Link> dblinks() {
        return getMany(Link.class, "field");
    }

    /**
     * Links, options, rules, field layouts, the layout and the action are deep-copied onto the new
     * field. The padding, view, click listener and the given sibling list are shared. The data map
     * is a shallow copy.
     */
    public Field deepCopy(List<Field> fields, Screen screen, Screen screenFooter, Screen screenHiddenFields, Conditional conditional) {
        Field field = new Field();
        field.color = this.color;
        field.image = this.image;
        field.name = this.name;
        field.osController = this.osController;
        // Padding is shared by reference, not copied.
        field.padding = this.padding;
        field.params = new ArrayList<>(this.params);
        field.placeholder = this.placeholder;
        field.text = this.text;
        field.textColor = this.textColor;
        field.title = this.title;
        field.type = this.type;
        field.requestKey = this.requestKey;
        for (Link link : this.links) {
            field.links.add(link.deepCopy(field, null));
        }
        for (FieldOption option : this.options) {
            field.options.add(option.deepCopy(field));
        }
        for (Rule rule : this.rules) {
            field.rules.add(rule.deepCopy(field));
        }
        for (FieldLayout fieldLayout : this.fieldLayouts) {
            field.fieldLayouts.add(fieldLayout.deepCopy(field));
        }
        Action action2 = this.action;
        field.action = action2 == null ? null : action2.deepCopy(screen, field);
        field.screen = screen;
        field.screenFooter = screenFooter;
        field.screenHiddenFields = screenHiddenFields;
        field.conditional = conditional;
        field.accessibilityLabel = this.accessibilityLabel;
        field.accessibilityHint = this.accessibilityHint;
        field.addedToRoot = this.addedToRoot;
        field.view = this.view;
        field.fields = fields;
        field.clickActionListener = this.clickActionListener;
        field.topMargin = this.topMargin;
        Layout layout2 = this.layout;
        field.layout = layout2 == null ? null : layout2.deepCopy(field, null);
        field.data = new HashMap<>(this.data);
        return field;
    }

    public String toString() {
        return "Field{color='" + this.color + '\'' + ", image='" + this.image + '\'' + ", name='" + this.name + '\'' + ", params=" + this.params + ", placeholder='" + this.placeholder + '\'' + ", text='" + this.text + '\'' + ", textColor='" + this.textColor + '\'' + ", title='" + this.title + '\'' + ", type='" + this.type + '\'' + ", action=" + this.action + ", data=" + this.data + '}';
    }

    /**
     * A field counts as a footer only when it has a footer screen.
     */
    public boolean isFooter() {
        return this.screenFooter != null;
    }

    public void setOnActionListener(FieldListener fieldListener) {
        this.clickActionListener = fieldListener;
    }
}
