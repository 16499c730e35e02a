package sequences;

import kotlin.sequences.Sequence;

import java.util.Iterator;

/**
 * A sequence that skips the first [count] elements of the underlying [sequence].
 */
public final class DropSequence implements Sequence, DroppingSequence {
    private final Sequence sequence;
    private final int count;

    /**
     * The count is checked after the fields are assigned. A negative value throws, and zero skips
     * nothing.
     */
    public DropSequence(Sequence sequence, int count) {
        this.sequence = sequence;
        this.count = count;
        if (count < 0) {
            throw new IllegalArgumentException("count must be non-negative, but was " + count + ".");
        }
    }

    @Override
    public Sequence drop(int n) {
        // Merges the skips, e.g. count 3 with drop(2) gives one sequence that skips 5.
        // Integer.MAX_VALUE plus 1 wraps to a negative total.
        int total = count + n;
        // on overflow, wrap this sequence instead of combining the counts
        return total < 0 ? new DropSequence(this, n) : new DropSequence(sequence, total);
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            private final Iterator iterator = sequence.iterator();
            // Kept per iterator, so each iterator() call skips count elements again.
            private int left = count;

            // skips the leading elements the first time the iterator is used
            private void drop() {
                while (left > 0 && iterator.hasNext()) {
                    iterator.next();
                    left--;
                }
            }

            @Override
            public boolean hasNext() {
                // Skipping is lazy. Once left reaches 0 or the source runs out, drop does nothing.
                drop();
                return iterator.hasNext();
            }

            @Override
            public Object next() {
                drop();
                return iterator.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
