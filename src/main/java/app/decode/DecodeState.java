package app.decode;

/**
 * What one mode block of SegmentDecoder gave: the finished segment, if any, and whether the
 * segment is done.
 */
final class DecodeState {
    private final DecodedString string;
    private final boolean done;

    DecodeState(boolean done) {
        this(null, done);
    }

    DecodeState(DecodedString string, boolean done) {
        this.string = string;
        this.done = done;
    }

    boolean isDone() {
        return done;
    }

    DecodedString getString() {
        return string;
    }
}
