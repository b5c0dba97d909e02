package app.ui;

import enums.EnumEntries;
import enums.EnumEntriesKt;

public enum EventCategory
{
  NETWORK,
  SCREEN,
  ACTION,
  ACTIVITY,
  UI;

  /**
   * Holds the constants in declaration order.
   */
  private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
