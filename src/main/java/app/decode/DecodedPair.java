package app.decode;

import com.google.zxing.FormatException;

/**
 * Two digits read by SegmentDecoder from one numeric group, with the bit position after them.
 * A value of 10 is no digit: first 10 ends the segment, second 10 means only one digit was read.
 */
final class DecodedPair {
    private static final int NONE = 10;

    private final int newPosition;
    private final int firstValue;
    private final int secondValue;

    /**
     * @throws FormatException when a value is outside 0..10
     */
    DecodedPair(int newPosition, int firstValue, int secondValue) throws FormatException {
        if (firstValue < 0 || firstValue > NONE || secondValue < 0 || secondValue > NONE) {
            throw FormatException.getFormatInstance();
        }
        this.newPosition = newPosition;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    /**
     * The bit position after this group.
     */
    int newPosition() {
        return newPosition;
    }

    int firstValue() {
        return firstValue;
    }

    int secondValue() {
        return secondValue;
    }

    boolean isTerminal() {
        return firstValue == NONE;
    }

    boolean isSingle() {
        return secondValue == NONE;
    }
}
