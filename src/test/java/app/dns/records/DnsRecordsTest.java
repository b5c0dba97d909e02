/*
 * Tests the DNS record parsers by feeding each one the bytes of its record data and comparing the
 * parsed record's text form. The read helper places the record bytes after an encoded
 * "example.com" in one message buffer. A name pointer to offset 0 inside the data therefore
 * resolves to that name. The helper also checks that parsing consumed exactly the record's bytes.
 */
package app.dns.records;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

/** DNS record data read from a server's answer: names, compressed names and the record fields. */
public class DnsRecordsTest {
    /** A message holding "example.com" at offset 0, then the record data from offset 13. */
    private static final byte[] NAME = {7, 'e', 'x', 'a', 'm', 'p', 'l', 'e', 3, 'c', 'o', 'm', 0};

    /**
     * Takes ints so that bytes above 127 can be written as 0xFF and the like; the cast keeps their
     * low eight bits, so 0xFF becomes the byte -1.
     */
    private static DnsRecordData read(DnsRecordData record, int... bytes) throws IOException {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        byte[] payload = new byte[NAME.length + data.length];
        System.arraycopy(NAME, 0, payload, 0, NAME.length);
        System.arraycopy(data, 0, payload, NAME.length, data.length);
        // The stream starts at offset 13, just past the name, and covers only the record data,
        // while parse still gets the whole payload so compression pointers can reach back into it.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload, NAME.length, data.length));
        record.parse(in, payload, data.length);
        // Nothing left unread means the parser took exactly the length it was given.
        assertEquals(0, in.available());
        return record;
    }

    @Test
    public void serviceAndMailRecordsReadTheirNumbersAndCompressedNames() throws IOException {
        // Priority 0,10 is 10, weight 0xFF,0xFF is 65535 and port 0x14,0x66 is 5222. The target is
        // the label "xmpp" followed by pointer 0xC0,0 to offset 0, giving "xmpp.example.com".
        SRVRecord srv = (SRVRecord) read(new SRVRecord(), 0, 10, 0xFF, 0xFF, 0x14, 0x66, 4, 'x', 'm', 'p', 'p', 0xC0, 0);
        assertEquals("SRV xmpp.example.com:5222 p:10 w:65535", srv.toString());
        assertEquals("MX example.com p:5", read(new MXRecord(), 0, 5, 0xC0, 0).toString());
        assertEquals("to \"mail.example.com\"", read(new NameRecord(), 4, 'm', 'a', 'i', 'l', 0xC0, 0).toString());
    }

    @Test
    public void textAndAddressRecordsFormatTheirData() throws IOException {
        // Two length-prefixed strings, 6 bytes "v=spf1" and 2 bytes "ok", are joined with " / "
        // inside one pair of quotes.
        assertEquals("\"v=spf1 / ok\"", read(new TXTRecord(), 6, 'v', '=', 's', 'p', 'f', '1', 2, 'o', 'k').toString());
        // Sixteen bytes form eight 16-bit groups printed in hex with no leading zeros and no
        // shortening of zero runs, so 0x0d,0xb8 prints as "db8" and each zero group prints as "0".
        assertEquals("2001:db8:0:0:0:0:0:1", read(new AAAARecord(), 0x20, 1, 0x0d, 0xb8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1).toString());
    }
}
