/*
 * Reads a preference value and then a name for a mail-exchange record, and prints both.
 */
package app.dns.records;

import dns.DnsNameReader;

import java.io.DataInputStream;
import java.io.IOException;

public class MXRecord implements DnsRecordData {

    protected int priority;
    protected String exchange;

    public MXRecord() {
    }

    @Override
    public void parse(DataInputStream dataInputStream, byte dnsPayload[], int dataLength) throws IOException {
        // Two bytes read unsigned, so the range is 0 to 65535; it must be read before the name.
        priority = dataInputStream.readUnsignedShort();
        exchange = DnsNameReader.readName(dataInputStream, dnsPayload);
    }

    @Override
    public String toString() {
        // Example: exchange host and priority 10 print as MX host p:10.
        return (new StringBuilder()).append("MX ").append(exchange).append(" p:").append(priority).toString();
    }
}
