/*
 * Decodes a DNS name from a stream positioned at it, following compression pointers into the full
 * message bytes. The stream version consumes inline labels and at most one pointer, then hands off
 * to the array version, which walks the message with bounds and depth checks.
 */
package dns;

import java.io.DataInputStream;
import java.io.IOException;

/** Reads a DNS domain name (RFC 1035 4.1.4): labels, or a pointer into the whole message. */
public final class DnsNameReader {
    private DnsNameReader() {
    }

    public static String readName(DataInputStream in, byte[] payload) throws IOException {
        int len = in.readUnsignedByte();
        // A pointer takes two bytes: the low six bits of this byte and the whole next byte form
        // the offset, so bytes 0xC0 0x0C point to offset 12.
        if ((len & 0xC0) == 0xC0) {
            int offset = ((len & 0x3F) << 8) | in.readUnsignedByte();
            return readName(payload, offset, 0);
        }
        if (len == 0) {
            return "";
        }
        byte[] label = new byte[len];
        in.readFully(label);
        String rest = readName(in, payload);
        return rest.isEmpty() ? new String(label, "US-ASCII") : new String(label, "US-ASCII") + "." + rest;
    }

    private static String readName(byte[] payload, int offset, int depth) throws IOException {
        // Depth counts both labels and pointers, so a pointer loop fails after 128 steps instead
        // of recursing forever.
        if (depth > 127 || offset >= payload.length) {
            throw new IOException("Bad DNS name pointer");
        }
        int len = payload[offset] & 0xFF;
        if ((len & 0xC0) == 0xC0) {
            if (offset + 1 >= payload.length) {
                throw new IOException("Bad DNS name pointer");
            }
            return readName(payload, ((len & 0x3F) << 8) | (payload[offset + 1] & 0xFF), depth + 1);
        }
        if (len == 0) {
            return "";
        }
        if (offset + 1 + len > payload.length) {
            throw new IOException("Bad DNS name label");
        }
        String label = new String(payload, offset + 1, len, "US-ASCII");
        String rest = readName(payload, offset + 1 + len, depth + 1);
        return rest.isEmpty() ? label : label + "." + rest;
    }
}
