/*
 * Static int range helpers: clamping, half-open and descending ranges, min and max, and
 * re-stepping a progression.
 */
package app.range;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;

abstract class RangesKt extends RangesBase {
    public static int coerceIn(int $this$coerceIn, int minimumValue, int maximumValue) {
        if (minimumValue <= maximumValue) {
            // Example: coerceIn(12, 0, 10) gives 10 and coerceIn(-3, 0, 10) gives 0; a minimum
            // above the maximum throws instead.
            return $this$coerceIn < minimumValue ? minimumValue : $this$coerceIn > maximumValue ? maximumValue : $this$coerceIn;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
    }

    // the range is empty when the exclusive end is Integer.MIN_VALUE
    public static IntRange until(int from, int to) {
        // In every other case to-1 cannot underflow; for example, until(0, 3) is 0..2.
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange(from, to - 1);
    }

    public static int minOf(int a, int b) {
        return a > b ? b : a;
    }

    public static int maxOf(int a, int b) {
        return a < b ? b : a;
    }

    // descending progression with step -1
    public static IntProgression downTo(int from, int to) {
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    public static IntProgression step(IntProgression $this$step, int step) {
        Intrinsics.checkNotNullParameter($this$step, "<this>");
        RangesBase.checkStep(step > 0, step);
        // The new step takes the direction of the existing one: stepping a descending progression
        // by 2 uses -2, and fromClosedRange works out the last value the step reaches.
        return IntProgression.Companion.fromClosedRange($this$step.getFirst(), $this$step.getLast(), $this$step.getStep() <= 0 ? -step : step);
    }
}
