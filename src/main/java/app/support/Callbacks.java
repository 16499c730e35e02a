package app.support;

import com.google.zxing.ResultPointCallback;

/**
 * Checks values taken from the decode hints.
 */
public abstract class Callbacks {
    /**
     * Returns the hint value as a result point callback. Null stays null; a value of another type
     * throws ClassCastException.
     */
    public static ResultPointCallback check(Object value) {
        return (ResultPointCallback) value;
    }
}
