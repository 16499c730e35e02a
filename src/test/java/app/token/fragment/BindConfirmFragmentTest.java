package app.token.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import activate.ActivateFragment;
import app.activity.BaseActivity;
import app.common.AppStarter;
import app.privacy.PrivacyPopHelper;
import app.privacy.TokenBindHelper;
import cn.velverio.component.reporter.EventReporter;
import cn.velverio.component.widget.image.AsyncImageView;
import cn.velverio.token.activity.BindActivity;
import cn.velverio.token.activity.BindConfirmActivity;
import cn.velverio.token.activity.TokenActivity;
import resources.IdRes;
import testutil.TestServer;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bind confirmation page, opened from a scanned QR text of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class BindConfirmFragmentTest {
    @Test
    public void confirmShowsTheAccountAndRoutesWithTheBindExtras() throws Exception {
        TestServer.start();
        PrivacyPopHelper.INSTANCE.setAgreed(true);
        AppStarter.init(RuntimeEnvironment.getApplication());
        FragmentActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        String qr = TestServer.mintQr("1234567", "Alice");
        String sig = qr.substring(qr.indexOf("&d=") + 3);
        assertTrue(TokenBindHelper.getInstance().handleQRCodeResult(
                (BindFragment) bind.getSupportFragmentManager().findFragmentById(android.R.id.content), qr));
        Intent scanned = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        Activity confirm = Robolectric.buildActivity(BindConfirmActivity.class, scanned).setup().get();
        assertEquals("ID: 1234567", ((TextView) confirm.findViewById(IdRes.bindConfirmNiuniuId)).getText().toString());
        assertEquals("Alice", ((TextView) confirm.findViewById(IdRes.bindConfirmNickname)).getText().toString());
        AsyncImageView avatar = confirm.findViewById(IdRes.bindConfirmImage);
        waitFor(() -> TestServer.lines().stream().anyMatch(l -> l.contains("avatar url")));
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("TAG " + avatar.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) + " " + avatar.getTag() + " w=" + avatar.getWidth() + " lr=" + avatar.isLayoutRequested());
        Object req = avatar.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        java.lang.reflect.Field st = req.getClass().getDeclaredField("status"); st.setAccessible(true);
        System.out.println("STATUS " + st.get(req));
        Thread.getAllStackTraces().forEach((th, stk) -> { if (th.getName().contains("glide")) { System.out.println("TH " + th.getName()); for (StackTraceElement e : stk) System.out.println("   " + e); } });
        try { waitFor(() -> avatar.getDrawable() != null); } finally { TestServer.lines().forEach(System.out::println); org.robolectric.shadows.ShadowLog.getLogs().forEach(l -> System.out.println(l.tag + ": " + l.msg)); }
        assertTrue(TestServer.lines().stream().anyMatch(l -> l.contains("GET /avatar/1234567.png -> 200")));

        confirm.findViewById(IdRes.bindConfirmCancel).performClick();
        assertTrue(confirm.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // No token yet: OK goes to setting the PIN, with the three bind extras.
        confirm = Robolectric.buildActivity(BindConfirmActivity.class, scanned).setup().get();
        confirm.findViewById(IdRes.bindConfirmOk).performClick();
        assertTrue(confirm.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TokenActivity.class.getName(), next.getComponent().getClassName());
        Bundle extras = next.getExtras();
        assertEquals(ActivateFragment.class.getName(), extras.getString(BaseActivity.FRAGMENT_CLASS_EXTRA));
        assertTrue(extras.getBoolean("extra_bind_from_qrcode"));
        assertEquals(sig, extras.getString("extra_qrcode_sig"));
        assertEquals("1234567", extras.getString("extra_niuniu_id"));
        EventReporter.getInstance().runAutoReport();
        waitFor(() -> TestServer.lines().stream().anyMatch(l -> l.contains("POST /report") && l.contains("10209")));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
