package app.res;

/**
 * Holds one public mutable int, defaultImageResId, that any code can reassign.
 */
public abstract class ImageResources {
    public static int defaultImageResId = 2131231262;
}
