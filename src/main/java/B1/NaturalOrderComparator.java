/*
 * Orders Comparable values by their own compareTo through one shared instance. The untyped compare
 * casts both arguments and forwards them to the typed overload, which rejects nulls before
 * comparing.
 */
package B1;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

/**
 * Natural-order comparator. reversed() returns the shared ReverseOrderComparator singleton rather
 * than wrapping this instance.
 */
final class NaturalOrderComparator implements Comparator {
    public static final NaturalOrderComparator INSTANCE = new NaturalOrderComparator();

    private NaturalOrderComparator() {
    }

    public int compare(Comparable a, Comparable b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        return a.compareTo(b);
    }

    @Override
    public int compare(Object first, Object second) {
        // A null gets past this cast and is rejected by the typed overload, but a non-Comparable
        // argument throws ClassCastException here.
        return compare((Comparable) first, (Comparable) second);
    }

    @Override
    public final Comparator reversed() {
        return ReverseOrderComparator.INSTANCE;
    }
}
