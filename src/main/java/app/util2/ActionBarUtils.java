package app.util2;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

public final class ActionBarUtils {
    private ActionBarUtils() {
    }

    /**
     * Puts the drawable on the action bar as its up indicator.
     */
    public static void setUpIndicator(ActionBar actionBar, Drawable drawable) {
        actionBar.setHomeAsUpIndicator(drawable);
    }
}
