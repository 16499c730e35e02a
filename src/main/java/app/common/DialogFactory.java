/*
 * Creates an ActionSheet dialog and sets its window animation from ColorRes.windowAnimation before
 * returning it.
 */
package app.common;

import android.content.Context;

import dialog.ActionSheet;

import resources.ColorRes;

public abstract class DialogFactory {
    public static ActionSheet createDialog(Context context) {
        ActionSheet customDialog = new ActionSheet(context);
        customDialog.getWindow().setWindowAnimations(ColorRes.windowAnimation);
        return customDialog;
    }
}
