package app.decode;

/**
 * One character read by SegmentDecoder, with the bit position after it. '$' marks the end of a
 * segment.
 */
final class DecodedChar {
    private final int newPosition;
    private final char value;

    DecodedChar(int newPosition, char value) {
        this.newPosition = newPosition;
        this.value = value;
    }

    /**
     * The bit position after this character.
     */
    int newPosition() {
        return newPosition;
    }

    char value() {
        return value;
    }

    boolean isEnd() {
        return value == '$';
    }
}
