/*
 * Turns the raw bytes of the identity or address file into an Identity or Address. parseTlv splits
 * the bytes into a map from tag to value, and the constructors of those classes pick their tags
 * out of it, decoding text through text. A malformed file yields null rather than a partly filled
 * object.
 */
package be.ralrilix.zseidlib.beid;

import be.ralrilix.zseidlib.domain.FTUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses the identity and address files of the card. Both are TLV: a 1-byte tag, a 1-byte length
 * and the value. Tag 0 and tags that a file does not know are skipped.
 */
public final class BeID {

    /**
     * @return the identity, or null when the data is not TLV
     */
    public static Identity parseIdentity(byte[] data) {
        Map<Integer, byte[]> fields = parseTlv(data);
        return fields == null ? null : new Identity(fields);
    }

    /**
     * @return the address, or null when the data is not TLV
     */
    public static Address parseAddress(byte[] data) {
        Map<Integer, byte[]> fields = parseTlv(data);
        return fields == null ? null : new Address(fields);
    }

    /** The values by tag, or null when a tag has no length or a value runs past the end. */
    private static Map<Integer, byte[]> parseTlv(byte[] data) {
        Map<Integer, byte[]> fields = new HashMap<Integer, byte[]>();
        int pos = 0;
        // Each round needs two header bytes and then len value bytes: {1, 2, 'a', 'b'} maps tag 1
        // to ab and ends with pos 4, while {7, 20, 'S'} fails because 2 + 20 passes the length 3.
        while (pos < data.length) {
            if (pos + 2 > data.length) {
                return null;
            }
            int tag = data[pos] & 0xFF;
            // The masks read both bytes as 0 to 255, so a length byte of 0xF8 means 248 and never
            // a negative count.
            int len = data[pos + 1] & 0xFF;
            pos += 2;
            if (pos + len > data.length) {
                return null;
            }
            byte[] value = new byte[len];
            System.arraycopy(data, pos, value, 0, len);
            // A repeated tag replaces the earlier value, so the last occurrence wins; a zero
            // length stores an empty array.
            fields.put(tag, value);
            pos += len;
        }
        return fields;
    }

    /** The UTF-8 text of a field, or null when the file lacks it. */
    static String text(Map<Integer, byte[]> fields, int tag) {
        byte[] value = fields.get(tag);
        // An absent tag gives null here; a present tag of length 0 still goes to decodeUTF8.
        return value == null ? null : FTUtils.decodeUTF8(value, 0, value.length);
    }
}
