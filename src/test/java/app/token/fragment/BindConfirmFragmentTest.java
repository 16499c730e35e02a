/*
 * Drives a QR bind from the bind page into the confirmation page under Robolectric, with the test
 * server supplying the QR text, the avatar and the report endpoint. A minted QR text is handed to
 * the bind helper as if scanned, and the intent it starts is reused to build the confirmation
 * activity three times: once to cancel, once to confirm with no token stored, and once with a
 * token stored. The token store and privacy data are reset first because they persist across tests
 * in one JVM. Order matters, because each started intent is consumed as soon as it is read.
 */
package app.token.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import activate.ActivateFragment;
import app.activity.BaseActivity;
import app.common.AppStarter;
import app.privacy.PrivacyPopHelper;
import app.privacy.PrivacyPopHelper2;
import app.privacy.TokenBindHelper;
import cn.velverio.component.reporter.EventReporter;
import cn.velverio.component.widget.image.AsyncImageView;
import cn.velverio.token.activity.BindActivity;
import cn.velverio.token.activity.BindConfirmActivity;
import cn.velverio.token.activity.TokenActivity;
import app.utils.RsaCipher;
import resources.DimenRes;
import resources.IdRes;
import store.TokenStore;
import testutil.TestServer;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Ui.waitFor;

/**
 * The bind confirmation page, opened from a scanned QR text of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BindConfirmFragmentTest {
    @Test
    public void confirmShowsTheAccountAndRoutesWithTheBindExtras() throws Exception {
        // The server must be up before a QR text is minted or the avatar is loaded.
        TestServer.start();
        PrivacyPopHelper.INSTANCE.setAgreed(true);
        // Agreement is set before init, so start-up runs with the terms already accepted.
        AppStarter.init(RuntimeEnvironment.getApplication());
        // The database outlives Robolectric's per-test reset in one JVM: start without tokens.
        TokenStore.clearAll();
        PrivacyPopHelper2.INSTANCE.clearPrivacyPopData(); // no privacy text left unanswered by an earlier test
        FragmentActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        String qr = TestServer.mintQr("1234567", "Alice");
        // The signature is everything after the first "&d=", with the +3 skipping that marker, so
        // a text ending in "&d=abc" gives "abc". The bind extras must carry exactly this value.
        String sig = qr.substring(qr.indexOf("&d=") + 3);
        // handleQRCodeResult must accept the text. The activity it starts is read next and becomes
        // the intent of every confirmation page built below.
        assertTrue(TokenBindHelper.getInstance().handleQRCodeResult(
                (BindFragment) bind.getSupportFragmentManager().findFragmentById(android.R.id.content), qr));
        Intent scanned = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        Activity confirm = Robolectric.buildActivity(BindConfirmActivity.class, scanned).setup().get();
        // The id label gets an "ID: " prefix, while the nickname is shown as given.
        assertEquals("ID: 1234567", ((TextView) confirm.findViewById(IdRes.bindConfirmNiuniuId)).getText().toString());
        assertEquals("Alice", ((TextView) confirm.findViewById(IdRes.bindConfirmNickname)).getText().toString());
        AsyncImageView avatar = confirm.findViewById(IdRes.bindConfirmImage);
        // The placeholder stays until the server's picture is loaded.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() != DimenRes.imagePlaceholder);

        // Cancel only closes the page.
        confirm.findViewById(IdRes.bindConfirmCancel).performClick();
        assertTrue(confirm.isFinishing());
        // getNextStartedActivity pops the queue, so null here means cancel started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // No token yet: OK goes to setting the PIN, with the three bind extras.
        confirm = Robolectric.buildActivity(BindConfirmActivity.class, scanned).setup().get();
        confirm.findViewById(IdRes.bindConfirmOk).performClick();
        assertTrue(confirm.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TokenActivity.class.getName(), next.getComponent().getClassName());
        Bundle extras = next.getExtras();
        // The next page is chosen by the fragment class extra on TokenActivity, not by a separate
        // activity.
        assertEquals(ActivateFragment.class.getName(), extras.getString(BaseActivity.FRAGMENT_CLASS_EXTRA));
        assertTrue(extras.getBoolean("extra_bind_from_qrcode"));
        assertEquals(sig, extras.getString("extra_qrcode_sig"));
        assertEquals("1234567", extras.getString("extra_niuniu_id"));

        // With a token bound, OK goes straight to the token page.
        TokenStore.addSeed("7654321", RsaCipher.encrypt(new byte[20]));
        confirm = Robolectric.buildActivity(BindConfirmActivity.class, scanned).setup().get();
        confirm.findViewById(IdRes.bindConfirmOk).performClick();
        extras = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getExtras();
        assertEquals(TokenFragment.class.getName(), extras.getString(BaseActivity.FRAGMENT_CLASS_EXTRA));
        // The signature is passed on in this route too.
        assertEquals(sig, extras.getString("extra_qrcode_sig"));
        // The report is triggered by hand, then the server log is polled until a report request
        // containing 10209 arrives.
        EventReporter.getInstance().runAutoReport();
        waitFor(() -> TestServer.lines().stream().anyMatch(l -> l.contains("POST /report") && l.contains("10209")));
    }
}
