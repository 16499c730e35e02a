package resources;

/**
 * Color resource ids, held in mutable statics rather than constants.
 */
public abstract class ColorRes {
    public static int colorA = 2131689472;

    public static int colorB = 2131689473;

    public static int colorC = 2131689719;

    public static int colorD = 2131689723;

}
