/*
 * Holds three public mutable int ids named for back, close and flash icons.
 */
package app.res2;

public abstract class IconIds {
    public static int iconBack = 2131099798;
    public static int iconClose = 2131099799;
    public static int iconFlash = 2131099800;
}
