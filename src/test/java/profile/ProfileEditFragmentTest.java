/*
 * Runs the settings page's change-PIN flow through its lock widget. Each test starts from a wiped
 * LockManager and sets a first PIN, which the page accepts without asking for a current one. The
 * first test shows that a wrong current PIN keeps the verify step with a warning, and that the
 * right one leads to a new PIN that replaces the stored value. The second enters ten wrong PINs
 * and checks the warning and notice after the fifth and the wiped tokens and PIN after the tenth.
 * It then follows the wipe dialog's negative button to an action sheet whose first item dials a
 * number.
 */
package profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import app.activity.BaseActivity;
import app.setting.SettingFragment;
import cn.velverio.security.widget.LockWidget;
import cn.velverio.setting.activity.SettingActivity;
import dialog.ActionSheet;
import resources.IdRes;
import resources.R;
import security.LockManager;
import store.ConfigStore;
import store.TokenStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Ui.waitFor;

/**
 * Change PIN from the settings page: the current PIN is checked first, and ten wrong ones wipe the tokens.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditFragmentTest {
    /**
     * Null until openChangePin builds it. JUnit makes a new instance for each test, so each test
     * gets its own activity, and later openChangePin calls click again on that same screen.
     */
    private Activity settings;

    /** The app's database outlives a test in this JVM: start and leave with no PIN and no tokens. */
    @Before
    @After
    public void noPin() {
        // Runs both before and after each test, so a PIN or tokens left by one test never reach
        // the next.
        LockManager.getInstance().wipe();
    }

    private void openChangePin() {
        if (settings == null) {
            // The extra names SettingFragment as the fragment the activity shows.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                    .putExtra(BaseActivity.FRAGMENT_CLASS_EXTRA, SettingFragment.class.getName());
            settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        }
        // Opening the PIN page needs the idle that follows before the lock widget's views can be
        // found.
        settings.findViewById(IdRes.setting_change_pin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String desc() {
        return ((TextView) settings.findViewById(R.id.lock_desc)).getText().toString();
    }

    /**
     * Returns an empty string while the warning is hidden, so text left on an invisible view
     * doesn't count.
     */
    private String warning() {
        TextView warning = settings.findViewById(R.id.lock_warning);
        return warning.getVisibility() == View.VISIBLE ? warning.getText().toString() : "";
    }

    private void type(String pin) {
        ((LockWidget) settings.findViewById(R.id.profile_lock)).getCodeInput().setText(pin);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** With no PIN yet the page sets one at once, then closes. */
    private void setFirstPin(String pin) throws InterruptedException {
        openChangePin();
        // The second entry confirms the first.
        type(pin);
        type(pin);
        // Done once the lock is on and the lock widget has left the view tree, meaning the page
        // closed.
        waitFor(() -> LockManager.getInstance().isLockEnabled() && settings.findViewById(R.id.profile_lock) == null);
    }

    @Test
    public void changePinRefusesWrongCurrentPinAndAcceptsRightOne() throws InterruptedException {
        setFirstPin("1234");
        // The stored value is kept only to check later that it changes; the test compares stored
        // values, not PINs.
        String oldPin = ConfigStore.getString("config_pin_code");

        openChangePin();
        assertEquals(settings.getString(R.string.pin_verify_desc), desc());
        type("0000");
        // waitFor rather than one idle, since the check's result can arrive after the looper is
        // drained.
        waitFor(() -> warning().equals(settings.getString(R.string.pin_error_warning)));
        assertEquals(settings.getString(R.string.pin_verify_desc), desc());

        type("1234");
        // The right current PIN moves the page on to the set-new-PIN step.
        waitFor(() -> desc().equals(settings.getString(R.string.pin_set_desc)));
        type("5678");
        type("5678");
        // Done when the page has closed and the stored value differs from before the change.
        waitFor(() -> settings.findViewById(R.id.profile_lock) == null && !oldPin.equals(ConfigStore.getString("config_pin_code")));

        openChangePin();
        type("5678");
        // Now 5678 passes the verify step, which shows the change took.
        waitFor(() -> desc().equals(settings.getString(R.string.pin_set_desc)));
    }

    @Test
    public void tenWrongPinsWipeTheTokensAndOfferTheHotline() throws InterruptedException {
        setFirstPin("1234");
        // One token that the wipe must remove.
        TokenStore.addSeed("10086", "seed");

        openChangePin();
        for (int i = 1; i <= 10; i++) {
            type("0000");
            // A checked PIN clears the input.
            waitFor(() -> ((TextView) settings.findViewById(R.id.lock_code_input)).getText().length() == 0);
            // After five wrong PINs, the warning shows 5 remaining and a notice states the limit
            // of 10; dismissing the notice lets the loop go on.
            if (i == 5) {
                assertEquals(settings.getString(R.string.pin_error_remaining_warning, "5"), warning());
                AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(notice.isShowing());
                assertEquals(settings.getString(R.string.error_limit_message, "10"), shadowOf(notice).getMessage().toString());
                notice.dismiss();
            }
        }
        // After the tenth, the tokens, the lock and the stored PIN are all gone.
        assertTrue(TokenStore.getTokens().isEmpty());
        assertFalse(LockManager.getInstance().isLockEnabled());
        assertNull(ConfigStore.getString("config_pin_code"));

        AlertDialog wipe = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.wipe_dialog_title, "10"), shadowOf(wipe).getTitle().toString());
        // The wipe dialog's negative button opens an action sheet.
        wipe.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ActionSheet);
        ((ViewGroup) sheet.findViewById(R.id.action_sheet_items)).getChildAt(0).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }
}
