/*
 * Yields the values of an arithmetic progression from first toward last by step, with last as the
 * final value.
 */
package app.range;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntRangeIterator extends IntIterator {
    private final int last;
    private final int step;
    private boolean hasNext;
    private int next;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean z = true;
        // A positive step has values only if first <= last, and a zero or negative step only if
        // first >= last; when there are none, next is set to last so the first nextInt throws.
        if (this.step <= 0 ? first < last : first > last) {
            z = false;
        }
        this.hasNext = z;
        this.next = this.hasNext ? first : this.last;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Iteration ends only when last is hit exactly; for 1 to 5 by 2 it returns 1 and 3, then
        // returns 5 and clears hasNext.
        if (value != this.last) {
            this.next = this.step + value;
        } else if (this.hasNext) {
            this.hasNext = false;
        } else {
            throw new NoSuchElementException();
        }
        return value;
    }
}
