/*
 * Three mutable static int identifiers; they are non-final, so they are reassignable.
 */
package app.resids;

public abstract class ResIdsPrimary {
    public static int primaryId = 0x7f03002a;
    public static int secondaryId = 0x7f0301ce;
    public static int tertiaryId = 0x7f03026e;
}
