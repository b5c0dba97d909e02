/*
 * Fixed set of five event categories, also held as Kotlin EnumEntries.
 */
package app.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EventCategory
{
  NETWORK,
  SCREEN,
  ACTION,
  ACTIVITY,
  UI;

  private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
