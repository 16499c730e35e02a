/*
 * Holds one shared set of animation timing curves as static constants, plus a helper that blends
 * linearly between two floats. The static block builds every curve once, when the class is first
 * used.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public abstract class Interpolators {
    public static final TimeInterpolator linear;
    public static final TimeInterpolator easeInOut;
    public static final TimeInterpolator easeIn;
    public static final TimeInterpolator easeOut;
    public static final TimeInterpolator decelerate;

    /**
     * No clamping is done, so the fraction can go past the ends: from 10, to 20, fraction 0.25
     * gives 10 + 0.25 × 10 = 12.5, and fraction 1.5 gives 25.
     */
    public static float lerp(float from, float to, float fraction) {
        return from + (fraction * (to - from));
    }

    static {
        // Each constant is created once here and shared by every caller, so animations reuse these
        // instances.
        linear = new LinearInterpolator();
        easeInOut = new FastOutSlowInInterpolator();
        easeIn = new FastOutLinearInInterpolator();
        easeOut = new LinearOutSlowInInterpolator();
        decelerate = new DecelerateInterpolator();
    }
}
