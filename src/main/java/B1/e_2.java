package B1;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

/**
 * Natural-order comparator. reversed() returns the shared f_2 singleton rather than wrapping this
 * instance.
 */
final class e_2 implements Comparator {
    public static final e_2 a = new e_2();

    private e_2() {
    }

    public int a(Comparable comparable, Comparable comparable2) {
        Intrinsics.checkNotNullParameter(comparable, "a");
        Intrinsics.checkNotNullParameter(comparable2, "b");
        // Both arguments must be non-null. A non-Comparable element fails the cast in compare().
        return comparable.compareTo(comparable2);
    }

    @Override
    public int compare(Object first, Object second) {
        return a((Comparable) first, (Comparable) second);
    }

    @Override
    public final Comparator reversed() {
        return f_2.a;
    }
}
