/*
 * Describes one screen element as an ActiveAndroid row in the fields table: its text, styling,
 * request key and params, the action it triggers, and links to its screen, footer screen,
 * hidden-fields screen and conditional. Child options, rules, links and layouts are held in memory
 * lists, while the db methods load them by the field column. deepCopy rebuilds the element for a
 * new owner, copying children through their own deepCopy, and getFieldByName finds a field in a
 * list by name.
 */
package com.gardafen.members.sdk.data;

import android.view.View;

import androidx.annotation.NonNull;

import com.activeandroid.Model;
import com.gardafen.members.sdk.views.Padding;
import com.gardafen.members.sdk.views.ClickActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "fields")
public final class Field extends Model {
    public static final String FIELD_DATA_KEY = "field_data";
    @Column(name = "accessibilityHint")
    public String accessibilityHint;
    @Column(name = "accessibilityLabel")
    public String accessibilityLabel;
    @Column(name = "action")
    public Action action;
    public boolean addedToRoot;
    public ClickActionListener clickActionListener;
    @Column(name = "conditional")
    public Conditional conditional;
    @Column(name = "color")
    public String color = "";
    @Column(name = "data")
    public byte[] dbData;
    @Column(name = "padding")
    public String dbPadding = "";
    @Column(name = "params")
    public String dbParams = "";
    @Column(name = "dialog")
    public TDDialog dialog;
    public HashMap<String, Object> data = new HashMap<>();
    @Column(name = "fieldLayout")
    public FieldLayout fieldLayout;
    public List<FieldLayout> fieldLayouts = new ArrayList();
    public List<Field> fields;
    @Column(name = "image")
    public String image = "";
    @Column(name = "layout")
    public Layout layout;
    @Column(name = "name")
    public String name = "";
    @NonNull
    public List<FieldOption> options = new ArrayList();
    @Column(name = "osController")
    public String osController = "";
    public Padding padding = new Padding();
    public ArrayList<String> params = new ArrayList<>();
    @Column(name = "placeholder")
    public String placeholder = "";
    public List<Link> links = new ArrayList();
    public List<Rule> rules = new ArrayList();
    @Column(name = "screen")
    public Screen screen;
    @Column(name = "screenFooter")
    public Screen screenFooter;
    @Column(name = "screenHiddenFields")
    public Screen screenHiddenFields;
    @Column(name = "requestKey")
    public String requestKey = "";
    @Column(name = "text")
    public String text = "";
    @Column(name = "textColor")
    public String textColor = "";
    public int topMargin;
    @Column(name = "title")
    public String title = "";
    @Column(name = "type")
    public String type = "";
    public View view;

    /**
     * Returns the first field in the list whose name equals str, or null when str is null or
     * nothing matches.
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

    /**
     * Each db method queries the child table for rows whose field column references this row; the
     * in-memory lists are left as they are.
     */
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

    public Field deepCopy(List<Field> fields, Screen screen, Screen screenFooter, Screen screenHiddenFields, Conditional conditional) {
        Field field = new Field();
        field.color = this.color;
        field.image = this.image;
        field.name = this.name;
        field.osController = this.osController;
        // padding is the same Padding object in both fields, unlike params, which gets a new list.
        field.padding = this.padding;
        field.params = new ArrayList<>(this.params);
        field.placeholder = this.placeholder;
        field.text = this.text;
        field.textColor = this.textColor;
        field.title = this.title;
        field.type = this.type;
        field.requestKey = this.requestKey;
        // screen, screenFooter, screenHiddenFields and conditional come from the arguments, so the
        // copy belongs to the caller's owners, not this field's.
        field.screen = screen;
        // Child links, options, rules and layouts are copied through their own deepCopy, each
        // given the new field.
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
        // The action is copied with the new screen and field, so its owners match the copy's.
        field.action = action2 == null ? null : action2.deepCopy(screen, field);
        field.screenFooter = screenFooter;
        field.screenHiddenFields = screenHiddenFields;
        field.conditional = conditional;
        field.accessibilityLabel = this.accessibilityLabel;
        field.accessibilityHint = this.accessibilityHint;
        field.addedToRoot = this.addedToRoot;
        // The view and click listener are the same objects as in this field, not copies.
        field.view = this.view;
        // fields becomes the caller's list; Conditional.deepCopy passes the very list the copy is
        // being added to.
        field.fields = fields;
        field.clickActionListener = this.clickActionListener;
        field.topMargin = this.topMargin;
        Layout layout2 = this.layout;
        field.layout = layout2 == null ? null : layout2.deepCopy(field, null);
        // data gets a new map holding the same values, so adding keys to one field's data leaves
        // the other's alone.
        field.data = new HashMap<>(this.data);
        return field;
    }

    public String toString() {
        return "Field{color='" + this.color + '\'' + ", image='" + this.image + '\'' + ", name='" + this.name + '\'' + ", params=" + this.params + ", placeholder='" + this.placeholder + '\'' + ", text='" + this.text + '\'' + ", textColor='" + this.textColor + '\'' + ", title='" + this.title + '\'' + ", type='" + this.type + '\'' + ", action=" + this.action + ", data=" + this.data + '}';
    }

    public boolean isFooter() {
        // A field counts as a footer only when a screenFooter owner is set.
        return this.screenFooter != null;
    }

    public void setOnActionListener(ClickActionListener fieldListener) {
        this.clickActionListener = fieldListener;
    }
}
