package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

/**
 * 提示对话框
 * Builds one android.app.AlertDialog from a title, a message, an optional hint line under the
 * message and up to two buttons, and keeps it, so show/dismiss/isShowing act on the same dialog
 * and a dismissed one can be shown again. A button action is posted to the Handler given with it
 * (run at once without one); every button closes the dialog.
 */
public class AlertDialogBuilder {
    private final Context context;
    private String title;
    private String message;
    private String hint;
    private String positiveText;
    private String negativeText;
    private Handler positiveHandler;
    private Runnable positiveAction;
    private Handler negativeHandler;
    private Runnable negativeAction;
    private boolean cancelable = true;
    private DialogInterface.OnDismissListener onDismissListener;
    private AlertDialog dialog;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 消息下方的补充说明
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setPositiveText(String text) {
        this.positiveText = text;
    }

    public void setNegativeText(String text) {
        this.negativeText = text;
    }

    /**
     * 单按钮模式: the only button, with no action besides closing the dialog.
     */
    public void setButtonText(String text) {
        this.positiveText = text;
        this.negativeText = null;
    }

    public void setPositiveAction(Handler handler, Runnable action) {
        this.positiveHandler = handler;
        this.positiveAction = action;
    }

    public void setNegativeAction(Handler handler, Runnable action) {
        this.negativeHandler = handler;
        this.negativeAction = action;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void show() {
        if (dialog == null) {
            dialog = create();
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private AlertDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(TextUtils.isEmpty(hint) ? message : message + "\n\n" + hint);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (d, which) -> post(positiveHandler, positiveAction));
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (d, which) -> post(negativeHandler, negativeAction));
        }
        builder.setCancelable(cancelable);
        builder.setOnDismissListener(onDismissListener);
        return builder.create();
    }

    private static void post(Handler handler, Runnable action) {
        if (action == null) {
            return;
        }
        if (handler != null) {
            handler.post(action);
        } else {
            action.run();
        }
    }
}
