/*
 * Three contact categories, with a Kotlin entries list built from values().
 */
package app.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ContactType {
    PRIMARY,
    SECONDARY,
    OTHER
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
