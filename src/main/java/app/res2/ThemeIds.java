/*
 * Holds one public mutable int id, themeStyle, which any caller can overwrite.
 */
package app.res2;

public abstract class ThemeIds {
    public static int themeStyle = 2130903722;
}
