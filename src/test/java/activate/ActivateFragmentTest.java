package activate;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.activity.BaseActivity;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Setting the first PIN before the first bind.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateFragmentTest {
    @Test
    public void firstPinIsConfirmedStoredAndVerifiable() throws Exception {
        // The extras BindConfirmFragment sends; the mock id binds without the network.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TokenActivity.class)
                .putExtra(BaseActivity.FRAGMENT_CLASS_EXTRA, ActivateFragment.class.getName())
                .putExtra("extra_bind_from_qrcode", true).putExtra("extra_qrcode_sig", "sig")
                .putExtra("extra_niuniu_id", "70011605");
        FragmentActivity activity = Robolectric.buildActivity(TokenActivity.class, intent).setup().get();
        LockWidget lock = activity.findViewById(R.id.activate_lock);
        TextView desc = lock.findViewById(R.id.lock_desc);
        TextView warning = lock.findViewById(R.id.lock_warning);
        assertEquals("Set a 4-digit PIN", desc.getText().toString());

        lock.getCodeInput().setText("1234");
        assertEquals("Enter the PIN again to confirm", desc.getText().toString());
        lock.getCodeInput().setText("4321");
        assertEquals("Set a 4-digit PIN", desc.getText().toString());
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals("The PINs do not match, please set it again", warning.getText().toString());
        assertNull(ConfigStore.getString("config_pin_code"));

        lock.getCodeInput().setText("1234");
        assertEquals(View.INVISIBLE, warning.getVisibility());
        lock.getCodeInput().setText("1234");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PIN set", ShadowToast.getTextOfLatestToast());
        waitFor(() -> LockManager.getInstance().isLockEnabled());
        String stored = ConfigStore.getString("config_pin_code");
        assertNotEquals("81dc9bdb52d04dc20036dbd8313ed055", stored); // md5("1234") is kept wrapped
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
        verify.getCodeInput().setText("9999");
        TextView verifyWarning = verify.findViewById(R.id.lock_warning);
        waitFor(() -> verifyWarning.getVisibility() == View.VISIBLE);
        assertEquals("Wrong PIN, please try again", verifyWarning.getText().toString());
        verify.getCodeInput().setText("1234");
        waitFor(() -> "Set a 4-digit PIN".equals(verifyDesc.getText().toString()));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
