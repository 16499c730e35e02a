package app.decode;

/**
 * One character read by SegmentDecoder, with the bit position after it. '$' marks the end of a
 * segment.
 */
final class DecodedChar {
    private final int bitCount;
    private final char value;

    DecodedChar(int bitCount, char value) {
        this.bitCount = bitCount;
        this.value = value;
    }

    /**
     * The bit position after this character.
     */
    int bitCount() {
        return bitCount;
    }

    char value() {
        return value;
    }

    boolean isEnd() {
        return value == '$';
    }
}
