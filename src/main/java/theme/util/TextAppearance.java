package theme.util;

import android.content.Context;

/**
 * The text appearance a theme attribute refers to.
 */
public final class TextAppearance {

    public TextAppearance(Context context, int styleRes) {
    }
}
