package app.res;

/**
 * Drawable ids of the scanner's flashlight button, held in mutable statics.
 */
public abstract class DrawableRes {
    public static int flashOn = 0x7f070602;

    public static int flashOff = 0x7f070603;
}
