package http2;

/**
 * HTTP/2 settings: up to ten values indexed by setting id, with a bit mask of the ids that are set.
 */
public final class Settings2 {
    /**
     * Shared holder; its constructor is private, so this is the only instance.
     */
    public static final Companion companion = new Companion();
    private int presentMask;
    private final int[] values = new int[10];

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Returns the stored value even when the id is not set. An id outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int get(int id) {
        return this.values[id];
    }

    /**
     * Unset returns -1; mask bit 1 has value 2.
     */
    public final int getHeaderTableSize() {
        return ((this.presentMask & 2) != 0 ? this.values[1] : -1);
    }

    public final int getInitialWindowSize() {
        return ((this.presentMask & 128) != 0 ? this.values[7] : 65535);
    }

    public final int getMaxConcurrentStreams() {
        return ((this.presentMask & 16) != 0 ? this.values[4] : Integer.MAX_VALUE);
    }

    public final int getMaxFrameSize(int defaultValue) {
        return ((this.presentMask & 32) != 0 ? this.values[5] : defaultValue);
    }

    /**
     * Only ids 0 to 9 can ever be set, so ids 10 to 31 always report false.
     */
    public final boolean isSet(int id) {
        return (((1 << id) & this.presentMask) != 0);
    }

    /**
     * Only ids set in other overwrite; every other id keeps this table's value.
     */
    public final void merge(Settings2 other) {
        for (int i = 0; i < 10; i++) {
            if (other.isSet(i)) {
                set(i, other.get(i));
            }
        }
    }

    public final Settings2 set(int id, int value) {
        // ids outside the table are ignored
        if (id >= 0) {
            if (id < this.values.length) {
                // Example: id 4 sets bit value 16, which getMaxConcurrentStreams tests.
                this.presentMask = (1 << id) | this.presentMask;
                this.values[id] = value;
            }
        }
        return this;
    }

    /**
     * Counts the ids that are set, not the table length. Ids 1 and 4 give mask 18 and size 2.
     */
    public final int size() {
        return Integer.bitCount(this.presentMask);
    }
}
