/*
 * Three sync choices: always, never, or manual.
 */
package app.network;

public enum SyncPolicy {
    ALWAYS,
    NEVER,
    MANUAL
}
