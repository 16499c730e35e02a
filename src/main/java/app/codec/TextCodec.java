/*
 * Encodes text as UTF-8 bytes into unpadded Base64, using a table that init builds by inverting
 * Base64Codec's decode table; encode calls init first, so the table exists on every call.
 */
package app.codec;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 text on Base64Codec's alphabet (A-Z, a-z, 0-9, '*', '-'), without padding.
 */
public abstract class TextCodec {
    private static volatile char[] encodeTable;

    /**
     * Builds the 64-character table from Base64Codec's decode table.
     */
    public static void init() {
        if (encodeTable != null) {
            return;
        }
        char[] table = new char[64];
        for (int c = 0; c < Base64Codec.decodeTable.length; c++) {
            if (Base64Codec.decodeTable[c] >= 0) {
                // Each non-negative decode entry is a 6-bit value, so its index is the character
                // for that value.
                table[Base64Codec.decodeTable[c]] = (char) c;
            }
        }
        // The table is published only after it is filled, so readers never see a partial table.
        encodeTable = table;
    }

    public static String encode(String text) {
        init();
        char[] table = encodeTable;
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // The capacity rounds up to whole 4-character groups, e.g. 4 bytes give 8.
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            // n is the bytes left; a last group of 1 byte gives 2 characters, of 2 bytes gives 3,
            // with no padding.
            int n = data.length - i;
            int bits = (data[i] & 0xff) << 16 | (n > 1 ? (data[i + 1] & 0xff) << 8 : 0) | (n > 2 ? data[i + 2] & 0xff : 0);
            sb.append(table[bits >> 18 & 63]).append(table[bits >> 12 & 63]);
            if (n > 1) {
                sb.append(table[bits >> 6 & 63]);
            }
            if (n > 2) {
                sb.append(table[bits & 63]);
            }
        }
        return sb.toString();
    }
}
