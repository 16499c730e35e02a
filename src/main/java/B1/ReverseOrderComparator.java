/*
 * Orders Comparable values from largest to smallest through one shared instance. The untyped
 * compare casts and forwards to the typed overload, which rejects nulls and then asks the second
 * value to compare itself with the first.
 */
package B1;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

/**
 * Reverse-order counterpart of NaturalOrderComparator. reversed() returns
 * NaturalOrderComparator.INSTANCE, so reversing twice gives the original singleton back.
 */
final class ReverseOrderComparator implements Comparator {
    public static final ReverseOrderComparator INSTANCE = new ReverseOrderComparator();

    private ReverseOrderComparator() {
    }

    public int compare(Comparable a, Comparable b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        // Swapping the receiver flips the sign: for a=3 and b=5, 5.compareTo(3) is positive, so 3
        // sorts after 5.
        return b.compareTo(a);
    }

    @Override
    public int compare(Object first, Object second) {
        return compare((Comparable) first, (Comparable) second);
    }

    @Override
    public final Comparator reversed() {
        return NaturalOrderComparator.INSTANCE;
    }
}
