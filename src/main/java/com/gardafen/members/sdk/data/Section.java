package com.gardafen.members.sdk.data;

import com.activeandroid.Model;

import java.util.List;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Section of a screen layout
 */
@Table(name = "sections")
public final class Section extends Model {
  /**
   * The Name.
   */
  @Column(name = "name")
  public String name;
  /**
   * The Fields.
   */
  public List<String> fields;
  /**
   * The Db fields.
   */
  @Column(name = "fields")
  public String dbFields;

  /**
   * The Screen layout.
   */
  @Column(name = "screenLayout")
  public ScreenLayout screenLayout;

  /**
   * Deep copy section.
   *
   * @param parent the parent
   * @return the section
   */
  public Section deepCopy(ScreenLayout parent) {
    Section newInstance = new Section();
    newInstance.name = this.name;
    // The field-name list is shared, not copied, so changing it on the copy also changes the
    // original. dbFields is not carried over.
    newInstance.fields = this.fields;
    newInstance.screenLayout = parent;
    return newInstance;
  }
}
