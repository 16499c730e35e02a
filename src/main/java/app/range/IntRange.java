/*
 * A closed integer range with step 1, built on IntProgression. Every empty range equals every
 * other empty range and hashes to -1, whatever its bounds. Non-empty ranges compare and hash by
 * first and last. The companion hands out one shared empty instance, 1..0.
 */
package app.range;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression {
    public static final Companion Companion = new Companion(null);
    private static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public boolean equals(Object other) {
        if ((other instanceof IntRange)) {
            // The bounds are compared unless both ranges are empty.
            if (!isEmpty() || !((IntRange) other).isEmpty()) {
                return (getFirst() == ((IntRange) other).getFirst()) && (getLast() == ((IntRange) other).getLast());
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // Example: 2..5 hashes to 31*2+5 = 67.
        return (31 * getFirst()) + getLast();
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }

    public Integer getEndInclusive() {
        return getLast();
    }

    public Integer getStart() {
        return getFirst();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final IntRange getEMPTY() {
            return IntRange.EMPTY;
        }
    }
}
