/*
 * Contract for record types that fill their fields from a stream, given the full payload and the
 * data length.
 */
package app.dns.records;

import java.io.DataInputStream;
import java.io.IOException;

public interface DnsRecordData {

    public abstract void parse(DataInputStream dataInputStream, byte dnsPayload[], int dataLength) throws IOException;
}
