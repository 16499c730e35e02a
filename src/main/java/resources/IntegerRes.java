/*
 * Holds integer resource ids as non-final static ints; the hex-written fields from link_color on
 * are plain ints and compare directly with the decimal ones.
 */
package resources;

public abstract class IntegerRes {
    public static int integerA = 2131034165;

    public static int integerB = 2131034166;

    public static int integerC = 2131034214;

    public static int integerD = 2131034215;

    public static int integerE = 2131034255;

    public static int integerF = 2131034256;

    public static int integerG = 2131034344;

    public static int link_color = 0x7f050900;

    public static int negative_button_color = 0x7f050901;

    public static int codeHighlight = 0x7f050800;

}
