package resources;

/**
 * Drawable resource ids, held in mutable statics rather than constants.
 */
public abstract class DrawableRes {
    public static int top_bar_icon = 0x7f070a00;

    public static int add = 0x7f070a01;

}
