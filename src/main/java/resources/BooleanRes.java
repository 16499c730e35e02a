/*
 * Holds two boolean resource ids as non-final static int fields.
 */
package resources;

public abstract class BooleanRes {
    public static int booleanA = 2131099731;

    public static int booleanB = 2131100052;

}
