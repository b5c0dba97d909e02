/*
 * Reads priority, weight and port as unsigned 16-bit values, then a target name, and exposes each
 * through a getter.
 */
package app.dns.records;

import dns.DnsNameReader;

import java.io.DataInputStream;
import java.io.IOException;

public class SRVRecord implements DnsRecordData {

    protected int priority;
    protected int weight;
    protected int port;
    protected String target;

    public SRVRecord() {
    }

    @Override
    public void parse(DataInputStream dataInputStream, byte dnsPayload[], int dataLength) throws IOException {
        // Order matters: the three shorts come before the name, and each lies between 0 and 65535.
        priority = dataInputStream.readUnsignedShort();
        weight = dataInputStream.readUnsignedShort();
        port = dataInputStream.readUnsignedShort();
        target = DnsNameReader.readName(dataInputStream, dnsPayload);
    }

    public String getTarget() {
        return target;
    }

    public int getPort() {
        return port;
    }

    public int getPriority() {
        return priority;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        // Example: target host, port 5060, priority 10 and weight 5 print as SRV host:5060 p:10
        // w:5.
        return (new StringBuilder()).append("SRV ").append(target).append(":").append(port).append(" p:").append(priority).append(" w:").append(weight).toString();
    }
}
