/*
 * Reads and prints a single name exactly as NameRecord does, adding nothing.
 */
package app.dns.records;

public class NSRecord extends NameRecord {

    public NSRecord() {
    }
}
