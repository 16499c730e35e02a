package app.decode;

/**
 * Where SegmentDecoder stands in the bits, and which mode it reads in. It starts at bit 0 in
 * numeric mode.
 */
final class BitCursor {
    private static final int NUMERIC = 0;
    private static final int ALPHA = 1;
    private static final int PUNCT = 2;

    private int position;
    private int mode = NUMERIC;

    int position() {
        return position;
    }

    void seek(int position) {
        this.position = position;
    }

    void skip(int bits) {
        position += bits;
    }

    boolean isAlphaMode() {
        return mode == ALPHA;
    }

    boolean isPunctMode() {
        return mode == PUNCT;
    }

    void latchAlpha() {
        mode = ALPHA;
    }

    void latchPunct() {
        mode = PUNCT;
    }

    void latchNumeric() {
        mode = NUMERIC;
    }
}
