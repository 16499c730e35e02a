/*
 * Exposes an enum constant array as a read-only list whose lookups go straight to each constant's
 * ordinal instead of scanning. contains, indexOf and lastIndexOf return false or -1 for anything
 * that is not an Enum. Otherwise they delegate to the typed entry methods, which read the slot at
 * the constant's ordinal and compare it by reference.
 */
package app.enums;

import kotlin.collections.AbstractList;
import kotlin.collections.ArraysKt;
import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

final class EnumEntriesList extends AbstractList implements EnumEntries, Serializable {
    /**
     * Kept as given, not copied; a constant is found only if it sits at the index equal to its
     * ordinal.
     */
    private final Enum[] entries;

    public EnumEntriesList(Enum[] entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        this.entries = entries;
    }

    public boolean containsEntry(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // getOrNull yields null for an ordinal past the array end, so a constant of another enum
        // with a larger ordinal gives false instead of throwing.
        return ArraysKt.getOrNull(this.entries, element.ordinal()) == element;
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Enum) {
            return containsEntry((Enum) obj);
        }
        return false;
    }

    @Override
    public Enum get(int index) {
        AbstractList.Companion.checkElementIndex$kotlin_stdlib(index, this.entries.length);
        return this.entries[index];
    }

    public int indexOfEntry(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        int ordinal = element.ordinal();
        if (ArraysKt.getOrNull(this.entries, ordinal) != element) {
            return -1;
        }
        return ordinal;
    }

    public int lastIndexOfEntry(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return indexOf(element);
    }

    @Override
    public int getSize() {
        return this.entries.length;
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Enum) {
            return indexOfEntry((Enum) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Enum) {
            return lastIndexOfEntry((Enum) obj);
        }
        return -1;
    }
}
