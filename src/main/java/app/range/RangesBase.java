/*
 * Throws IllegalArgumentException naming the step when the caller's positivity check failed.
 */
package app.range;

abstract class RangesBase {
    static void checkStep(boolean isPositive, Number step) {
        if (!isPositive) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + ".");
        }
    }
}
