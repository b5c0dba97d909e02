/*
 * Reads and prints a single name exactly as NameRecord does, adding nothing.
 */
package app.dns.records;

public class CNAMERecord extends NameRecord {

    public CNAMERecord() {
    }
}
