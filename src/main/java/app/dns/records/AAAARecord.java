/*
 * Holds a 16-byte address read from a record and prints it as hex groups.
 */
package app.dns.records;

import java.io.DataInputStream;
import java.io.IOException;

public class AAAARecord implements DnsRecordData {

    private byte[] address;

    public AAAARecord() {
    }

    @Override
    public void parse(DataInputStream dataInputStream, byte dnsPayload[], int dataLength) throws IOException {
        // Reads exactly 16 bytes whatever dataLength says; a shorter stream makes readFully throw
        // EOFException.
        address = new byte[16];
        dataInputStream.readFully(address);
    }

    /**
     * Formats the address as eight colon-separated 16-bit hex groups.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < address.length; i += 2) {
            if (i != 0) {
                stringBuilder.append(':');
            }
            // Joins each byte pair big-endian: 0x20,0x01 gives 2001 and 0x00,0x00 gives 0, since
            // leading zeros are dropped and runs of zero groups are not shortened.
            stringBuilder.append(Integer.toHexString(((address[i] & 0xff) << 8) + (address[i + 1] & 0xff)));
        }

        return stringBuilder.toString();
    }
}
