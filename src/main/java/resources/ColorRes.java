/*
 * Holds color resource ids as non-final static ints; the first four are written in decimal and the
 * rest in hex, which changes nothing at run time.
 */
package resources;

public abstract class ColorRes {
    public static int colorA = 2131689472;

    public static int colorB = 2131689473;

    public static int colorC = 2131689719;

    public static int colorD = 2131689723;

    public static int privacy_dialog_theme = 0x7f0f0900;

    public static int color_cccccc = 0x7f050a00;

    public static int gray_f5f4f9 = 0x7f050a01;

    public static int permission_granted_color = 0x7f050a02;

    public static int permission_denied_color = 0x7f050a03;

    public static int windowAnimation = 0x7f0f0a00;

}
