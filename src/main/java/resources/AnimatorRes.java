/*
 * Holds one animator resource id in a non-final static int field.
 */
package resources;

public abstract class AnimatorRes {
    public static int animatorA = 2131558400;
}
