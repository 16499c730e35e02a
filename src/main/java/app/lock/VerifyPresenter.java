/*
 * Checks an entered PIN against the stored encrypted digest and escalates as failures pile up.
 * attach wires the widget and starts loading the saved failure count in the background. Each
 * finished entry is then compared off the UI thread, and the outcome is applied back on the UI
 * thread. A match clears the count and calls the verified listener. A miss raises the count,
 * updates the warning and saves the count; it also shows a notice at five failures and, at ten or
 * more, shows the wipe dialog and wipes. errorCount is shared between background tasks and the UI
 * thread, and the additions made in tasks happen under the presenter's lock.
 */
package app.lock;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import stats.StatsReporter;
import app.common.CommonParams;
import app.common.DialogFactory;
import app.common.NavigationUtils;
import app.utils.RsaCipher;
import dialog.ActionSheet;
import app.dialog.AlertDialogBuilder;
import cn.velverio.component.log.FtLog;
import cn.velverio.core.widget.CodeEditText;
import cn.velverio.security.widget.LockWidget;
import resources.StringRes;
import security.LockManager;
import store.ConfigStore;
import task.Task;
import task.TaskExecutor;
import app.activity.BaseFragment;
import app.util2.HexUtils;
import app.util2.Md5Utils;

public class VerifyPresenter implements CodeEditText.OnInputEndListener {
    private Context context;
    private Handler handler;
    private BaseFragment view;
    private LockWidget lockWidget;

    /**
     * Failure count, including any value loaded from config_pin_error_count; the thresholds used
     * are 5 for the notice and 10 for the wipe.
     */
    private int errorCount = 0;
    private OnVerifiedListener listener;

    /*
     * Load error count from storage
     */
    private void loadErrorCount() {
        TaskExecutor.getInstance().submit(new Task.Callback() {
            @Override
            public Object execute(Task.Context env) {
                String errorCountStr = ConfigStore.getString("config_pin_error_count");
                FtLog.e("VerifyPresenter",
                        "checkErrorCount:" + errorCountStr);
                if (!TextUtils.isEmpty(errorCountStr)) {
                    // Failures counted while the stored count was loading are kept.
                    synchronized (VerifyPresenter.this) {
                        // Example: two failures entered while loading, plus a stored "3", give 5.
                        errorCount += Integer.valueOf(errorCountStr);
                    }
                }
                return null;
            }
        });
    }

    /*
     * Clear error count from storage
     */
    private void clearErrorCount() {
        FtLog.e("VerifyPresenter", "clearErrorCount");
        // Skipping when the in-memory count is already zero avoids a storage task when there were
        // no failures.
        if (errorCount == 0) {
            FtLog.e("VerifyPresenter", "mErrorCount == 0");
            return;
        }
        // The count is reset in memory right away; the stored entry is removed later on the
        // executor.
        errorCount = 0;
        TaskExecutor.getInstance().submit(new Task.Callback() {
            @Override
            public Object execute(Task.Context env) {
                ConfigStore.remove("config_pin_error_count");
                return null;
            }
        });
    }

    private void clearLockWidgetInput() {
        if (lockWidget != null) {
            lockWidget.clearInput();
        }
    }

    private void showNoticeDialog() {
        FtLog.i("VerifyPresenter", "showNoticeDialog");
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(context.getString(StringRes.notice_dialog_title));
        // The message is formatted with the limit 10 as its argument.
        builder.setMessage(String.format(
                context.getString(StringRes.error_limit_message),
                String.valueOf(10)));
        builder.setButtonText(context.getString(StringRes.notice_dialog_button));
        builder.show();
    }

    /*
     * 显示擦除数据的警示对话框
     */
    private void showWipeDialog() {
        FtLog.i("VerifyPresenter", "showWipeDialog");
        AlertDialogBuilder dialog = new AlertDialogBuilder(context);
        dialog.setTitle(String.format(context.getString(StringRes.wipe_dialog_title), String.valueOf(10)));
        dialog.setMessage(String.format(context.getString(StringRes.error_limit_message), String.valueOf(10)));
        dialog.setPositiveText(context.getString(StringRes.wipe_dialog_positive));
        // The positive action runs CommonParams.reset through handler; the negative action opens
        // the contact sheet instead.
        dialog.setPositiveAction(handler, new Runnable() {
            @Override
            public void run() {
                CommonParams.reset();
            }
        });
        dialog.setNegativeText(context.getString(StringRes.wipe_dialog_negative));
        dialog.setNegativeAction(handler, new Runnable() {
            @Override
            public void run() {
                contactCustomerService();
            }
        });
        // The dialog cannot be cancelled, so the user has to pick one of the two actions.
        dialog.setCancelable(false);
        dialog.show();
    }

    /*
     * 1. 显示一个底部动作面板
     * 2. 跳转拨号界面
     */
    private void contactCustomerService() {
        FtLog.i("VerifyPresenter", "toContactCustomerService");
        final ActionSheet dialog = DialogFactory.createDialog(context);
        dialog.setTitle(StringRes.contact_service_title);
        dialog.setItemsRes(StringRes.contact_service_items);
        dialog.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int which) {
                // which is the tapped item's index in contact_service_items; the first two indexes
                // each start a call to a fixed number, and any other index only dismisses the
                // sheet.
                switch (which) {
                    case 0:
                        NavigationUtils.navigateToCall(VerifyPresenter.this.view, "4001234567");
                        break;
                    case 1:
                        NavigationUtils.navigateToCall(VerifyPresenter.this.view, "+85212345678");
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*
     * Persist error count to storage
     */
    private void persistErrorCount() {
        // Only counts 1 through 9 are written; at 10 or more the wipe path runs instead, and a
        // zero count is handled by clearErrorCount removing the key.
        if (errorCount > 0 && errorCount < 10) {
            FtLog.i("VerifyPresenter", "updateErrorCount : " + errorCount);
            TaskExecutor.getInstance().submit(new Task.Callback() {
                @Override
                public Object execute(Task.Context env) {
                    // errorCount is read when the task runs, not when it was submitted, so a
                    // change made in between is what gets stored.
                    ConfigStore.setString("config_pin_error_count",
                            String.valueOf(errorCount));
                    return null;
                }
            });
        }
    }

    private void updateWarningUi() {
        if (lockWidget == null) {
            FtLog.w("VerifyPresenter",
                    "updateUI --> mLockWidget == null");
            return;
        }
        if (errorCount > 0) {
            // Remaining attempts never go below zero; for example, 7 failures show 3 left and 12
            // show 0.
            int remain = 10 - errorCount;
            if (remain <= 0) {
                remain = 0;
            }
            String warningStr;
            // From five failures on, the warning includes the number of remaining attempts; below
            // five it is a generic warning.
            if (errorCount >= 5) {
                warningStr = String.format(
                        context.getString(StringRes.pin_error_remaining_warning),
                        String.valueOf(remain));
            } else {
                warningStr = context.getString(StringRes.pin_error_warning);
            }
            lockWidget.setWarningStr(warningStr);
            lockWidget.setWarningVisibility(View.VISIBLE);
        } else {
            lockWidget.setWarningVisibility(View.INVISIBLE);
        }
    }

    /*
     * Wipe data for security reasons
     * after 10 failed passcode attempts
     */
    private void wipeData() {
        FtLog.i("VerifyPresenter", "wipeData");
        if (lockWidget != null) {
            // Input is disabled before wiping so that no further attempts can be entered.
            lockWidget.setCodeInputEnable(false);
        }
        LockManager.getInstance().wipe();
        StatsReporter.report(10215);
    }

    @Override
    public void onInputEnd(final String input) {
        // The storage read and decryption run on the executor; every widget and dialog change is
        // posted back through runOnUiThreadSafely.
        TaskExecutor.getInstance().submit(new Task.Callback() {
            @Override
            public Object execute(Task.Context env) {
                /*
                 * 1. read the encrypted hash from storage
                 * 2. decrypt it and convert it back to the hash string
                 * 3. hash the input
                 * 4. compare both hashes
                 */
                String pinCodeEncrypted = ConfigStore.getString("config_pin_code");
                String inputMd5 = Md5Utils.md5Hex(input);
                // The stored value is decrypted to bytes and re-encoded as hex so that it can be
                // compared with the hex MD5 of the input, matching how PinLockPresenter stored it.
                String decrypted = HexUtils.toHex(RsaCipher.decrypt(pinCodeEncrypted));
                if (inputMd5.equals(decrypted)) {
                    // The listener updates the page, so it runs on the UI thread like the error
                    // path below.
                    view.runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            clearErrorCount();
                            if (listener != null) {
                                listener.onVerified();
                            }
                        }
                    });
                } else {
                    // The increment uses the same lock as loadErrorCount, so neither addition
                    // overwrites the other.
                    synchronized (VerifyPresenter.this) {
                        errorCount++;
                    }
                    view.runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            clearLockWidgetInput();
                            updateWarningUi();
                            persistErrorCount();
                            // The equality check shows the notice only on exactly the fifth
                            // failure; the wipe check uses >=, so counts past ten also trigger it,
                            // for example 9 stored plus 2 entered during loading.
                            if (errorCount == 5) {
                                showNoticeDialog();
                            }
                            if (errorCount >= 10) {
                                showWipeDialog();
                                wipeData();
                            }
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * Must run before any input, because it sets the view used for UI posting and registers the
     * listener; the count load is asynchronous, so early failures can be counted before the stored
     * value is added.
     */
    public void attach(BaseFragment view, Handler handler, LockWidget lockWidget) {
        this.view = view;
        this.context = view.getContext();
        this.handler = handler;
        this.lockWidget = lockWidget;
        this.lockWidget.setOnInputEndListener(this);

        loadErrorCount();
    }

    public void setListener(OnVerifiedListener listener) {
        this.listener = listener;
    }

    public interface OnVerifiedListener {
        void onVerified();
    }
}
