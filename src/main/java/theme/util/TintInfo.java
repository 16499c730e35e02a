package theme.util;

import android.content.Context;

/**
 * The text appearance a theme attribute refers to.
 */
public final class TintInfo {

    public TintInfo(Context context, int styleRes) {
    }
}
