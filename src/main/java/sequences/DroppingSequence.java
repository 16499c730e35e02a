package sequences;

import kotlin.sequences.Sequence;

/**
 * A sequence which supports efficiently dropping N elements from the beginning of the sequence,
 * returning the remaining elements of the sequence
 */
public interface DroppingSequence extends Sequence {
    /**
     * Returns a sequence containing all elements except first [n] elements.
     *
     * @param n the number of elements to drop from this sequence.
     * @return the sequence with the first [n] elements dropped.
     */
    Sequence drop(int n);
}
