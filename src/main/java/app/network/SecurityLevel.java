/*
 * Two-state flag marking something as secured or unsecured.
 */
package app.network;

public enum SecurityLevel {
    SECURED,
    UNSECURED
}
