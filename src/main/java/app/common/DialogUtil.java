/*
 * Sizes a dialog's window to a fraction of the screen width, 0.8 by default, while the height
 * wraps the content.
 */
package app.common;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import app.core.AppContextHolder;

public abstract class DialogUtil {
    public static void setDialogWidth(Dialog dialog) {
        DialogUtil.setDialogWidthByRatio(dialog, 0.8);
    }

    public static void setDialogWidthByRatio(Dialog dialog, double ratio) {
        DisplayMetrics displayMetrics = AppContextHolder.getResources().getDisplayMetrics();
        // A dialog without a window would fail at setLayout below.
        Window window = dialog.getWindow();
        // With a 1080 px wide screen and ratio 0.8, the width is 864 px.
        int dialogWidth = (int)(((double)displayMetrics.widthPixels) * ratio);
        window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
