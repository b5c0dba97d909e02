/*
 * A persisted choice within a Field. It holds display and value strings, a selection flag, a score
 * and an optional Action. Its links are kept in memory, with dbLinks reading the stored Link rows
 * that reference this option. deepCopy rebuilds the option, its action and its links under a
 * cloned field.
 */
package com.gardafen.members.sdk.data;

import android.view.View;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name = "field_options")
public final class FieldOption extends Model {

	@Column(name = "name")
	public String name = "";

	@Column(name = "selected")
	public boolean selected;

	@Column(name = "text")
	public String text = "";

	@Column(name = "value")
	public String value = "";

	@Column(name = "description")
	public String description = "";

	@Column(name = "score")
	public int score;

	@Column(name = "accessibilityLabel")
	public String accessibilityLabel = "";

	@Column(name = "action")
	public Action action;

	/**
	 * The in-memory list is what deepCopy and callers use. dbLinks queries stored Link rows whose
	 * "fieldOption" column points here.
	 */
	public List<Link> links = new ArrayList<>();
	public List<Link> dbLinks () {
		return getMany(Link.class, "fieldOption");
	}

	@Column(name = "field")
	public Field field;

	public View view;

	/**
	 * fieldClone must be non-null whenever action is non-null, because its screen is read for the
	 * action copy. Each link is cloned with a null field and this clone as its option. The view
	 * reference is shared with the original, not copied.
	 */
	public FieldOption deepCopy(Field fieldClone) {

		FieldOption clone = new FieldOption();

		clone.name = name;
		clone.selected = selected;
		clone.text = text;
		clone.value = value;
		clone.description = description;
		clone.score = score;
		clone.accessibilityLabel = accessibilityLabel;
		clone.action = action == null ? null : action.deepCopy(fieldClone.screen, fieldClone);

		for (Link link : links) {
			Link linkClone = link.deepCopy(null, clone);
			clone.links.add(linkClone);
		}

		clone.field = fieldClone;
		clone.view = view;

		return clone;
	}

	/**
	 * Links, field and view are left out of the string.
	 */
	@Override
	public String toString() {
		return "{" +
			"name='" + name + '\'' +
			", selected=" + selected +
			", text='" + text + '\'' +
			", value='" + value + '\'' +
			", description='" + description + '\'' +
			", score=" + score + '\'' +
			", accessibilityLabel=" + accessibilityLabel + '\'' +
			", action=" + action +
			'}';
	}
}
