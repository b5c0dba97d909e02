/*
 * A persisted link row holding range, string and url values. It is owned through either a field
 * column or a fieldOption column. FieldOption.deepCopy fills only the option column and leaves
 * field null.
 */
package com.gardafen.members.sdk.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "links")
public final class Link extends Model {

	@Column(name = "range")
	public String range;

	@Column(name = "string")
	public String string;

	@Column(name = "url")
	public String url;

	@Column(name = "fieldOption")
	public FieldOption fieldOption;

	@Column(name = "field")
	public Field field;

	/**
	 * Copies the three strings and attaches the fresh, unsaved clone to the owners given. Either
	 * owner may be null.
	 */
	public Link deepCopy(Field fieldClone, FieldOption fieldOptionClone) {

		Link clone = new Link();

		clone.range = range;
		clone.string = string;
		clone.url = url;
		clone.field = fieldClone;
		clone.fieldOption = fieldOptionClone;

		return clone;
	}

	@Override
	public String toString() {
		return "Link{" +
			"range='" + range + '\'' +
			", string='" + string + '\'' +
			", url='" + url + '\'' +
			'}';
	}


}
