/*
 * Enum with two constants, PROVIDER and HEARTBEAT, plus a private Kotlin EnumEntries list built
 * from values().
 */
package app.session.join;

public enum SyncSource {
    PROVIDER,
    HEARTBEAT;

    private static final kotlin.enums.EnumEntries<SyncSource> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
