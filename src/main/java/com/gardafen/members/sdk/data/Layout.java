/*
 * A persisted styling record for a field or a dialog. It covers font, sizes, colours, borders,
 * parent alignment, anchors given as strings, and spacing. Padding, width, height and
 * belowMultiple each have a string column (the db* fields) and an in-memory typed form with no
 * column. This class does not convert between the two forms. deepCopy copies the typed forms and
 * moves the clone under new owners.
 */
package com.gardafen.members.sdk.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.gardafen.members.sdk.views.Padding;

import java.util.List;

import app.form2.DecorationType;
import app.form2.Dimension;
import app.form2.EffraFont;
import app.form2.HorizontalAlignment;
import app.form2.TextAlignment;
import app.form2.TextDirection;
import app.form2.VerticalAlignment;
import app.form2.VerticalAnchor;

@Table(name = "layouts")
public final class Layout extends Model {

	@Column(name = "wireframe")
	public String wireframe;

	@Column(name = "font")
	public EffraFont font;

	@Column(name = "font_size")
	public Float fontSize;

	@Column(name = "font_size_max")
	public Float fontSizeMax;

	/**
	 * This string column pairs with the unstored innerPadding, and dbWidth, dbHeight and
	 * dbBelowMultiple pair with width, height and belowMultiple the same way.
	 */
	@Column(name = "inner_padding")
	public String dbInnerPadding;

	@Column(name = "width")
	public String dbWidth;

	@Column(name = "height")
	public String dbHeight;

	@Column(name = "below_multiple")
	public String dbBelowMultiple;

	@Column(name = "background_color")
	public String backgroundColor;

	@Column(name = "background_style")
	public DecorationType backgroundStyle;

	@Column(name = "corner_radius")
	public Float cornerRadius;

	@Column(name = "border_thickness")
	public Float borderThickness;

	/**
	 * The boxed Integer and Float columns can hold null, which a primitive column could not.
	 */
	@Column(name = "border_color")
	public Integer borderColor;

	@Column(name = "align_x_parent")
	public HorizontalAlignment alignXParent;

	@Column(name = "align_y_parent")
	public VerticalAlignment alignYParent;

	/**
	 * The default is true, so a new Layout is visible unless this is set otherwise.
	 */
	@Column(name = "visible")
	public boolean visible = true;

	@Column(name = "anchor_x_to")
	public String anchorXTo;

	@Column(name = "anchor_x_align")
	public TextDirection anchorXAlign;

	@Column(name = "anchor_y_to")
	public String anchorYTo;

	@Column(name = "anchor_y_align")
	public VerticalAnchor anchorYAlign;

	/**
	 * The eight edge-anchor strings name a pairing of this element's edge with another element's
	 * edge, such as left to right.
	 */
	@Column(name = "anchor_left_to_left")
	public String anchorLeftToLeft;

	@Column(name = "anchor_left_to_right")
	public String anchorLeftToRight;

	@Column(name = "anchor_right_to_right")
	public String anchorRightToRight;

	@Column(name = "anchor_right_to_left")
	public String anchorRightToLeft;

	@Column(name = "anchor_top_to_top")
	public String anchorTopToTop;

	@Column(name = "anchor_top_to_bottom")
	public String anchorTopToBottom;

	@Column(name = "anchor_bottom_to_bottom")
	public String anchorBottomToBottom;

	@Column(name = "anchor_bottom_to_top")
	public String anchorBottomToTop;

	@Column(name = "text_align")
	public TextAlignment textAlign;

	@Column(name = "letter_spacing")
	public Float letterSpacing;

	@Column(name = "line_height")
	public Float lineHeight;

	@Column(name = "aspect_ratio")
	public Float aspectRatio;

	@Column(name = "elevation")
	public Float elevation;

	public Padding innerPadding;
	public Dimension width;
	public Dimension height;
	public List<String> belowMultiple;

	@Column(name = "field")
	public Field field;

	@Column(name = "dialog")
	public TDDialog dialog;

	/**
	 * The db* string columns are not copied, so a clone carries only the typed padding, width,
	 * height and belowMultiple. The clone is unsaved and owned by fieldClone and dialogClone, and
	 * either of these may be whatever the caller passes, including null.
	 */
	public Layout deepCopy(Field fieldClone, TDDialog dialogClone) {
		Layout clone = new Layout();

		clone.font = font;
		clone.fontSize = fontSize;
		clone.fontSizeMax = fontSizeMax;
		clone.textAlign = textAlign;
		clone.backgroundColor = backgroundColor;
		clone.backgroundStyle = backgroundStyle;
		clone.cornerRadius = cornerRadius;
		clone.borderThickness = borderThickness;
		clone.borderColor = borderColor;
		clone.alignXParent = alignXParent;
		clone.alignYParent = alignYParent;
		clone.anchorXTo = anchorXTo;
		clone.anchorXAlign = anchorXAlign;
		clone.anchorYTo = anchorYTo;
		clone.anchorYAlign = anchorYAlign;
		clone.anchorLeftToLeft = anchorLeftToLeft;
		clone.anchorLeftToRight = anchorLeftToRight;
		clone.anchorRightToRight = anchorRightToRight;
		clone.anchorRightToLeft = anchorRightToLeft;
		clone.anchorTopToTop = anchorTopToTop;
		clone.anchorTopToBottom = anchorTopToBottom;
		clone.anchorBottomToBottom = anchorBottomToBottom;
		clone.anchorBottomToTop = anchorBottomToTop;
		// These are plain reference assignments. The clone and the original share the same
		// Padding, Dimension and belowMultiple list objects, so changing the list through one is
		// seen by the other.
		clone.innerPadding = innerPadding;
		clone.visible = visible;
		clone.width = width;
		clone.height = height;
		clone.aspectRatio = aspectRatio;
		clone.belowMultiple = belowMultiple;
		clone.wireframe = wireframe;
		clone.letterSpacing = letterSpacing;
		clone.lineHeight = lineHeight;
		clone.elevation = elevation;
		clone.field = fieldClone;
		clone.dialog = dialogClone;

		return clone;
	}
}
