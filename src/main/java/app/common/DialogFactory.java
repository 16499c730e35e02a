package app.common;

import android.content.Context;

import app.widget.CustomDialog;

import resources.ColorRes;

public abstract class DialogFactory {
    /**
     * The window animation is applied before returning, so callers get an already styled dialog.
     */
    public static CustomDialog createDialog(Context context) {
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.getWindow().setWindowAnimations(ColorRes.windowAnimation);
        return customDialog;
    }
}
