/*
 * Reads one name through DnsNameReader and prints it in quotes; subclasses reuse both steps.
 */
package app.dns.records;

import dns.DnsNameReader;

import java.io.DataInputStream;
import java.io.IOException;

public class NameRecord implements DnsRecordData {

    protected String name;

    public NameRecord() {
    }

    @Override
    public void parse(DataInputStream dataInputStream, byte dnsPayload[], int dataLength) throws IOException {
        // dataLength is not used here; the reader gets the whole payload along with the stream.
        name = DnsNameReader.readName(dataInputStream, dnsPayload);
    }

    @Override
    public String toString() {
        return (new StringBuilder()).append("to \"").append(name).append("\"").toString();
    }
}
