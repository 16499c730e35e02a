/*
 * Drives a two-step PIN setup on a lock widget: the user enters a PIN, then enters it again to
 * confirm. The presenter listens for finished entries on the widget and hands each one to the
 * current step object. That step either moves on to confirmation or drops back to the first step
 * with a mismatch warning. attach must run before any input, since it registers the listener,
 * selects the first step and draws it. On a match, the PIN's digest is encrypted and stored and
 * the lock is enabled on a background task, while the toast and the finish callback run at once.
 */
package app.lock;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import app.utils.RsaCipher;
import cn.velverio.core.widget.CodeEditText;
import cn.velverio.security.widget.LockWidget;
import resources.StringRes;
import security.LockManager;
import store.ConfigStore;
import task.Task;
import task.TaskExecutor;
import app.activity.BaseFragment;
import app.util2.KeyboardUtils;
import app.util2.HexUtils;
import app.util2.Launcher;
import app.util2.Md5Utils;

public class PinLockPresenter implements CodeEditText.OnInputEndListener {
    private BaseFragment view;
    private Handler handler;
    private Context context;
    private LockWidget lockWidget;

    private SetPinStep firstStep = new SetPinStep();
    private ConfirmPinStep confirmStep = new ConfirmPinStep();
    /**
     * The step that receives the next finished entry; null until attach, and while null, input and
     * redraws are ignored.
     */
    private InputStep step;

    /**
     * The first entry, kept so the confirm step can compare against it; it is reset to empty on a
     * mismatch.
     */
    private String pin = "";
    /**
     * Set when confirmation fails so that the first step shows the mismatch warning on its next
     * redraw; onInputEnd clears it before each new entry is handled.
     */
    private boolean hasError = false;
    private OnFinishListener listener;

    public interface OnFinishListener {
        void onFinish();
    }

    private void clearError() {
        hasError = false;
    }

    private void clearLockWidgetInput() {
        if (lockWidget != null) {
            lockWidget.clearInput();
        }
    }

    /**
     * Each step sets the widget texts in onShow and handles a completed entry in onInput;
     * switching steps means assigning step and then calling showCurrentStep.
     */
    private abstract class InputStep {
        abstract void onShow();

        abstract void onInput(String inputStr);
    }

    private class SetPinStep extends InputStep {

        @Override
        void onShow() {
            lockWidget.setDescStr(context.getString(StringRes.pin_set_desc));
            if (hasError) {
                lockWidget.setWarningStr(context.getString(StringRes.pin_mismatch_warning));
                lockWidget.setWarningVisibility(View.VISIBLE);
            } else {
                lockWidget.setWarningVisibility(View.INVISIBLE);
            }
        }

        @Override
        void onInput(String input) {
            pin = input;
            // Clearing the field before the switch lets the confirm entry start from an empty
            // field.
            clearLockWidgetInput();
            step = confirmStep;
            showCurrentStep();
        }
    }

    private class ConfirmPinStep extends InputStep {

        @Override
        void onShow() {
            lockWidget.setWarningVisibility(View.INVISIBLE);
            lockWidget.setDescStr(context.getString(StringRes.pin_confirm_desc));
        }

        @Override
        void onInput(String input) {
            // On a match, only the encrypted digest reaches storage here, never the raw PIN
            // string.
            if (input.equals(pin)) {
                // The storage work runs on the executor, so the toast and onFinish below fire
                // without waiting for the save or for the lock to be enabled.
                TaskExecutor.getInstance().submit(new Task.Callback() {
                    @Override
                    public Object execute(Task.Context env) {
                        /*
                         * hash the pin code, encrypt the hash,
                         * save result to storage
                         */
                        String md5Str = Md5Utils.md5Hex(input);
                        // The hex digest is turned back into raw bytes before encryption;
                        // VerifyPresenter reverses this with decrypt and toHex so it can compare
                        // hex strings.
                        String encryptResult = RsaCipher.encrypt(HexUtils.fromHex(md5Str));
                        ConfigStore.setString("config_pin_code",
                                encryptResult);

                        /*
                         * Enable the lock
                         */
                        LockManager.getInstance().setLockEnabled(true);
                        return null;
                    }
                });

                /*
                 * Show toast
                 */
                Launcher.showToast(context, StringRes.pin_set_toast);

                /*
                 * Notify listener
                 */
                if (listener != null) {
                    listener.onFinish();
                }
            } else {
                // A mismatch also discards the first entry, so the user starts again from setting
                // the PIN, and hasError makes the first step show the warning.
                pin = "";
                clearLockWidgetInput();
                hasError = true;
                step = firstStep;
                showCurrentStep();
            }
        }
    }

    private void focusCodeInputDelayed() {
        // Runs 300 ms later on the fragment's view; the keyboard is opened first and then the code
        // input takes focus.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // open keyboard
                KeyboardUtils.showKeyboard(view.getContext());

                // focus input
                lockWidget.getCodeInput().requestFocus();
            }
        }, 300);
    }

    private void showCurrentStep() {
        if (step != null)
            step.onShow();
    }


    @Override
    public void onInputEnd(String input) {
        clearError();

        if (step != null) {
            step.onInput(input);
        }
    }

    /**
     * Must be called before any input arrives: it registers this presenter as the widget's
     * listener and shows the first step.
     */
    public void attach(BaseFragment view, Handler handler, LockWidget lockWidget) {
        this.view = view;
        this.context = view.getContext();
        this.handler = handler;
        this.lockWidget = lockWidget;
        this.lockWidget.setOnInputEndListener(this);

        step = firstStep;
        showCurrentStep();
    }

    public void focusInput() {
        focusCodeInputDelayed();
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void detach() {
    }
}
