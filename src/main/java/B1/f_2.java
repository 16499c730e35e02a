package B1;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

/**
 * Reverse-order counterpart of e_2. reversed() returns e_2.a, so reversing twice gives the
 * original singleton back.
 */
final class f_2 implements Comparator {
    public static final f_2 a = new f_2();

    private f_2() {
    }

    public int a(Comparable comparable, Comparable comparable2) {
        Intrinsics.checkNotNullParameter(comparable, "a");
        Intrinsics.checkNotNullParameter(comparable2, "b");
        // The arguments are swapped, so compare(1, 2) is positive and larger values sort first.
        return comparable2.compareTo(comparable);
    }

    @Override
    public int compare(Object first, Object second) {
        return a((Comparable) first, (Comparable) second);
    }

    @Override
    public final Comparator reversed() {
        return e_2.a;
    }
}
