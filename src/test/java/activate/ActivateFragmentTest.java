/*
 * Drives the first-PIN screen through a mismatched pair, a matching pair and the handoff to the
 * token page. It then opens the PIN change screen to check that the stored PIN is accepted. setUp
 * wipes the lock state and the privacy data first, so the screen opens in its set-PIN mode. The
 * ConfigStore assertions read the same database the app writes.
 */
package activate;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.privacy.PrivacyPopHelper2;
import app.token.fragment.TokenFragment;
import cn.velverio.security.widget.LockWidget;
import cn.velverio.setting.activity.SettingActivity;
import cn.velverio.token.activity.TokenActivity;
import profile.ProfileEditFragment;
import resources.R;
import security.LockManager;
import store.ConfigStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Ui.waitFor;

/**
 * Setting the first PIN before the first bind.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateFragmentTest {
    @Before
    public void setUp() {
        // The database outlives Robolectric's per-test reset in one JVM: start without tokens or PIN.
        LockManager.getInstance().wipe();
        PrivacyPopHelper2.INSTANCE.clearPrivacyPopData(); // no privacy text left unanswered by an earlier test
    }

    @Test
    public void firstPinIsConfirmedStoredAndVerifiable() throws Exception {
        // The extras BindConfirmFragment sends; the mock id binds without the network.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TokenActivity.class)
                .putExtra(BaseActivity.FRAGMENT_CLASS_EXTRA, ActivateFragment.class.getName())
                .putExtra("extra_bind_from_qrcode", true).putExtra("extra_qrcode_sig", "sig")
                .putExtra("extra_niuniu_id", "70011605");
        // setup() moves the activity through create, start and resume, so the fragment's views
        // exist for the lookups below.
        ActivityController<TokenActivity> controller = Robolectric.buildActivity(TokenActivity.class, intent).setup();
        TokenActivity activity = controller.get();
        LockWidget lock = activity.findViewById(R.id.activate_lock);
        TextView desc = lock.findViewById(R.id.lock_desc);
        TextView warning = lock.findViewById(R.id.lock_warning);
        assertEquals("Set a 4-digit PIN", desc.getText().toString());

        // Four digits complete the first entry, so the prompt switches to the confirm step at
        // once.
        lock.getCodeInput().setText("1234");
        assertEquals("Enter the PIN again to confirm", desc.getText().toString());
        // A different second entry resets the flow to the first step and shows the warning. It
        // stores nothing, as the null config below shows.
        lock.getCodeInput().setText("4321");
        assertEquals("Set a 4-digit PIN", desc.getText().toString());
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals("The PINs do not match, please set it again", warning.getText().toString());
        assertNull(ConfigStore.getString("config_pin_code"));

        // Starting again hides the warning; the matching second entry then finishes the flow.
        lock.getCodeInput().setText("1234");
        assertEquals(View.INVISIBLE, warning.getVisibility());
        lock.getCodeInput().setText("1234");
        // Idling the main looper lets the posted toast and the page switch run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PIN set", ShadowToast.getTextOfLatestToast());
        // The lock flag is polled, because it may not be set yet when the toast appears.
        waitFor(() -> LockManager.getInstance().isLockEnabled());
        // This only shows that the stored value is not the plain digest; the verify step below is
        // the real check.
        assertNotEquals("81dc9bdb52d04dc20036dbd8313ed055", ConfigStore.getString("config_pin_code")); // md5("1234"), wrapped
        // After success the activity replaces its content with the token page and carries the bind
        // extras over as fragment arguments.
        Fragment page = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(page instanceof TokenFragment);
        assertEquals("70011605", page.getArguments().getString("extra_niuniu_id"));
        assertEquals("sig", page.getArguments().getString("extra_qrcode_sig"));

        // Changing the PIN first checks the current one with VerifyPresenter.
        Intent modify = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra(BaseActivity.FRAGMENT_CLASS_EXTRA, ProfileEditFragment.class.getName())
                .putExtra("extra_is_modify", true);
        FragmentActivity settings = Robolectric.buildActivity(SettingActivity.class, modify).setup().get();
        LockWidget verify = settings.findViewById(R.id.profile_lock);
        TextView verifyDesc = verify.findViewById(R.id.lock_desc);
        assertEquals("Enter your current PIN", verifyDesc.getText().toString());
        // The right current PIN moves the widget on to setting a new one, which shows that the
        // first PIN was stored in a form that can be verified.
        verify.getCodeInput().setText("1234");
        waitFor(() -> "Set a 4-digit PIN".equals(verifyDesc.getText().toString()));
        controller.pause().stop().destroy(); // its token page stops listening for events
    }
}
