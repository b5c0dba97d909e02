package com.gardafen.members.sdk.data;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Layout reference for a screen
 */
@Table(name = "screen_layouts")
public final class ScreenLayout extends Model {
  /**
   * The Layout id.
   */
  @Column(name = "layout_id")
  public String layoutId;
  /**
   * The Min width.
   */
  @Column(name = "min_width")
  public int minWidth;
  /**
   * The Sections.
   */
  public List<Section> sections = new ArrayList<>();

  /**
   * The Screen.
   */
  @Column(name = "screen")
  public Screen screen;

  /**
   * Db sections list.
   *
   * @return the list
   */
  public List<Section> dbSections() {
    return getMany(Section.class, "screenLayout");
  }

  /**
   * Deep copy screen layout.
   *
   * @param parent the parent
   * @return the screen layout
   */
  public ScreenLayout deepCopy(Screen parent) {
    // Sections are copied through Section.deepCopy, which shares each section's field-name list
    // with the original.
    ScreenLayout newInstance = new ScreenLayout();
    newInstance.layoutId = this.layoutId;
    newInstance.minWidth = this.minWidth;

    for (Section section : this.sections) {
      Section newSection = section.deepCopy(newInstance);
      newInstance.sections.add(newSection);
    }

    newInstance.screen = parent;
    return newInstance;
  }
}
