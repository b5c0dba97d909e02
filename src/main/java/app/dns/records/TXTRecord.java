/*
 * Stores the raw record data and splits it into length-prefixed segments, which getText joins for
 * display.
 */
package app.dns.records;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TXTRecord implements DnsRecordData {

    protected byte data[];

    public TXTRecord() {
    }

    @Override
    public void parse(DataInputStream dataInputStream, byte dnsPayload[], int dataLength) throws IOException {
        // Reads exactly dataLength bytes, so the stream is left at the end of this record.
        data = new byte[dataLength];
        dataInputStream.readFully(data);
    }

    /**
     * Splits the record data into its length-prefixed character strings.
     */
    public List getSegments() {
        List list = new ArrayList();
        int i = 0;
        do {
            if (i >= data.length) {
                break;
            }
            // The mask turns the length byte into 0 to 255 instead of a negative number.
            int j = data[i] & 0xff;
            i++;
            // Example: bytes 3,a,b,c,1,d give segments abc and d. A length that runs past the end
            // pads the segment with zero bytes, as copyOfRange does.
            list.add(Arrays.copyOfRange(data, i, i + j));
            i += j;
        } while (true);
        return list;
    }

    public String getText() {
        List list = getSegments();
        StringBuilder stringBuilder = new StringBuilder();
        // Every segment but the last is followed by the separator; with no segments at all, the
        // final get throws IndexOutOfBoundsException.
        for (int i = 0; i < list.size() - 1; i++) {
            // new String decodes with the platform default charset.
            stringBuilder.append(new String((byte[]) list.get(i)));
            stringBuilder.append(" / ");
        }

        stringBuilder.append(new String((byte[]) list.get(list.size() - 1)));
        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        return (new StringBuilder()).append("\"").append(getText()).append("\"").toString();
    }
}
