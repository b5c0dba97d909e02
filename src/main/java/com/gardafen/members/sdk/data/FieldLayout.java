/*
 * A persisted layout row that ties a Field to a list of container fields. containerFields is the
 * in-memory list. dbContainerFields queries the stored Field rows whose "fieldLayout" column
 * points at this row. deepCopy clones from the in-memory list only.
 */
package com.gardafen.members.sdk.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name = "field_layouts")
public final class FieldLayout extends Model {

	@Column(name = "layout_id")
	public String layoutId;

	@Column(name = "min_width")
	public int minWidth;

	public List<Field> containerFields = new ArrayList<>();

	/**
	 * ActiveAndroid's getMany selects the Field rows whose fieldLayout column holds this model's
	 * id, so this row must have been saved first.
	 */
	public List<Field> dbContainerFields () {
		return getMany(Field.class, "fieldLayout");
	}

	@Column(name = "field")
	public Field field;

	/**
	 * Every container field is cloned and pointed back at the new layout. The clone is a fresh,
	 * unsaved model whose owner is screenFieldClone.
	 */
	public FieldLayout deepCopy(Field screenFieldClone) {

		FieldLayout clone = new FieldLayout();

		clone.layoutId = layoutId;
		clone.minWidth = minWidth;

		for (Field containerField : containerFields) {
			Field containerFieldClone = containerField.deepCopy(clone.containerFields, null, null, null, null);
			containerFieldClone.fieldLayout = clone;
			clone.containerFields.add(containerFieldClone);
		}

		clone.field = screenFieldClone;

		return clone;
	}

}
