/*
 * Runs full bind flows against the test server under Robolectric and checks the token page that
 * results. It covers the code and countdown, a token the server revokes, the five-token limit, a
 * refused signature, an offline bind id, and the tips, settings and back behaviour. scanAndConfirm
 * chains the bind page, the confirmation page and the token page, each built from the intent the
 * previous one started, and types a PIN if a lock widget is shown. Network calls and timers run
 * off the test thread, so waitFor polls a condition while advancing the main looper and real time
 * in 50 ms steps. Every controller made by open is kept in opened so tearDown can destroy it.
 */
package app.token.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.activity.BaseFragment;
import app.common.AppStarter;
import app.common.CommonParams;
import app.privacy.PrivacyPopHelper;
import app.privacy.PrivacyPopHelper2;
import app.privacy.TokenBindHelper;
import app.utils.RsaCipher;
import cn.velverio.security.widget.LockWidget;
import cn.velverio.token.activity.BindActivity;
import cn.velverio.token.activity.BindConfirmActivity;
import cn.velverio.token.activity.TokenActivity;
import config.Statistics;
import otp.OtpGenerator;
import resources.IdRes;
import resources.R;
import security.LockManager;
import store.ConfigStore;
import store.TokenStore;
import testutil.TestServer;

import androidx.fragment.app.FragmentActivity;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The token page: binding a scanned account with the stand-in server, the codes it shows, and the tokens the server
 * no longer accepts.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenFragmentTest {
    /**
     * Static so the static helpers can record controllers. It is emptied in tearDown, which also
     * runs mid-test before a page is reopened.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The privacy terms were agreed at an earlier start, so the app sets itself up on launch.
        PrivacyPopHelper.INSTANCE.setAgreed(true);
        AppStarter.init(RuntimeEnvironment.getApplication());
        // isLoggedIn is read later in tipsSettingsAndBack, so this shared state is reset for each
        // test.
        CommonParams.reset();
        // The database outlives Robolectric's per-test reset in one JVM: start without tokens or PIN.
        LockManager.getInstance().wipe();
        // Removing the flag makes the unbind tips show again on the token page.
        ConfigStore.remove("config_unbind_tips_hide");
        PrivacyPopHelper2.INSTANCE.clearPrivacyPopData(); // no privacy text left unanswered by an earlier test
    }

    /** Closes the pages, so that their event subscriptions and code tickers do not outlive the test. */
    @After
    public void tearDown() {
        for (ActivityController<?> page : opened) {
            // Lifecycle order: pause, then stop, then destroy.
            page.pause().stop().destroy();
        }
        opened.clear();
    }

    @Test
    public void scannedBindShowsTheCodeOfTheServerSeed() throws Exception {
        FragmentActivity page = scanAndConfirm(TestServer.mintQr("2345678", "Bob"));
        // Binding finishes off the main thread, so the success dialog is polled for by its title.
        AlertDialog success = waitForDialog("Bound");
        assertEquals("OK", success.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A progress dialog was shown at some point, and no dialog of any kind is still showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)); // the loading dialog closed too

        // The server's bind log line gives the token id and the hex seed. The stored token's id
        // must match the logged one.
        Matcher bound = Pattern.compile("bind uid=2345678 token_id=(\\w+) seed=(\\w+)").matcher(String.join("\n", TestServer.lines()));
        assertTrue(bound.find());
        assertEquals(bound.group(1), TokenStore.getExtraInfos().get(0).getTokenId());
        // The seed lets the expected code be computed independently of the page.
        byte[] seed = Hex.decode(bound.group(2));
        // The tips cover the list until they are closed.
        page.findViewById(R.id.unbind_tips_close).performClick();
        ListView list = page.findViewById(R.id.token_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("2345678", ((TextView) list.getChildAt(0).findViewById(R.id.token_item_id)).getText().toString());
        String code = ((TextView) list.getChildAt(0).findViewById(R.id.token_item_code)).getText().toString();
        // The digits of the server's time answer are read as seconds and scaled to ms; an answer
        // whose digits are 1700 gives 1700000.
        long serverMs = Long.parseLong(TestServer.get(Statistics.getBaseUrl() + "/token/time").replaceAll("\\D", "")) * 1000L;
        // The app's clock is the server's, to within the second its answer rounds away.
        assertTrue(code.equals(otp(seed, serverMs)) || code.equals(otp(seed, serverMs - 2000L)));

        TextView countdown = page.findViewById(R.id.countdown_text);
        String before = countdown.getText().toString();
        // The countdown text and the progress bar must agree on the seconds left.
        Matcher left = Pattern.compile("The codes change in (\\d+) s").matcher(before);
        assertTrue(left.matches());
        assertEquals(Integer.parseInt(left.group(1)), ((ProgressBar) page.findViewById(R.id.countdown_progress)).getProgress());
        // Over a second of real time passes so the ticker changes the text.
        Thread.sleep(1100);
        waitFor(() -> !before.equals(countdown.getText().toString()));
    }

    @Test
    public void tokenRevokedByANewerBindIsRemovedAndListed() throws Exception {
        scanAndConfirm(TestServer.mintQr("3456789", "Carol"));
        waitForDialog("Bound").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The same account binds another device: the server revokes the token this app holds.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String pem = "-----BEGIN PUBLIC KEY-----\n" + Base64.toBase64String(generator.generateKeyPair().getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----\n";
        String qr = TestServer.mintQr("3456789", "Carol");
        TestServer.get(Statistics.PATH_TOKEN_BIND + "?uid=3456789&qrcode_sig=" + qr.substring(qr.indexOf("&d=") + 3)
                + "&public_key=" + URLEncoder.encode(Base64.toBase64String(pem.getBytes()), "UTF-8"));

        // Next time the app opens the page, the check finds it.
        tearDown();
        open(TokenActivity.class, new Intent().putExtra(BaseActivity.FRAGMENT_CLASS_EXTRA, TokenFragment.class.getName()));
        AlertDialog clean = waitForDialog("Token no longer valid");
        assertEquals("The security token of 3456789 is no longer valid and was removed.",
                ((TextView) clean.findViewById(android.R.id.message)).getText().toString());
        // The revoked token is already gone from the store while the dialog shows.
        assertEquals(0, TokenStore.getBindCount());
        clean.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK leads to the bind page. The queue is polled because the start may come late.
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && BindActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void sixthBindIsRefused() throws Exception {
        // Five accounts are bound through the helper with no fragment, which fills the store to
        // the limit.
        for (int i = 1; i <= 5; i++) {
            String qr = TestServer.mintQr("500000" + i, "U" + i);
            TokenBindHelper.getInstance().bindWithLimit(null, "500000" + i, qr.substring(qr.indexOf("&d=") + 3), true);
        }
        waitFor(() -> TokenStore.getBindCount() == 5);
        // The log size marks where requests made after this point begin.
        int served = TestServer.lines().size();
        scanAndConfirm(TestServer.mintQr("5000006", "U6"));
        waitFor(() -> "You can bind at most 5 tokens.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, TokenStore.getBindCount());
        // The sixth bind is refused on the device: no bind request reaches the server and nothing
        // is started.
        assertTrue(TestServer.lines().subList(served, TestServer.lines().size()).stream().noneMatch(l -> l.contains("/token/bind")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void refusedScanOpensTheExpiredPage() throws Exception {
        // The server does not know this signature, so the bind is refused.
        scanAndConfirm(Statistics.PREFIX_TRADE_TOKEN + "?a=2345678&b=Bob&d=unknownSig");
        waitFor(() -> "Unknown QR code, please scan a new one.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && QRCodeExpiredFragment.class.getName().equals(next.getStringExtra(BaseActivity.FRAGMENT_CLASS_EXTRA));
        });
    }

    @Test
    public void mockIdBindsOfflineAndOffersTheTraderApp() throws Exception {
        // The trader app is registered first, so the success dialog offers to open it.
        installTraderApp();
        int served = TestServer.lines().size();
        // This account id binds with no server call; none of the new log lines contains "/token/".
        scanAndConfirm(Statistics.PREFIX_TRADE_TOKEN + "?a=70011605&b=Demo&d=demo");
        AlertDialog success = waitForDialog("Bound");
        assertEquals(1, TokenStore.getBindCount());
        assertTrue(TestServer.lines().subList(served, TestServer.lines().size()).stream().noneMatch(l -> l.contains("/token/")));
        // With a trader app present, the button reads "Turn on now", and clicking it starts the
        // enable link.
        assertEquals("Turn on now", success.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("traderapp://token/enable", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void tipsSettingsAndBack() throws Exception {
        // Seeding the store directly skips the bind flow. The tips show first and hide the token
        // content.
        TokenStore.addSeed("70011605", RsaCipher.encrypt("123".getBytes()));
        Intent show = new Intent().putExtra(BaseActivity.FRAGMENT_CLASS_EXTRA, TokenFragment.class.getName());
        FragmentActivity page = open(TokenActivity.class, show);
        waitFor(() -> page.findViewById(R.id.unbind_tips).isShown());
        assertFalse(page.findViewById(R.id.token_content).isShown());
        page.findViewById(R.id.unbind_tips_close).performClick();
        assertTrue(page.findViewById(R.id.token_content).isShown());
        // Closing the tips stores YES under the flag, written off the main thread, so later pages
        // skip the tips.
        waitFor(() -> "YES".equals(ConfigStore.getString("config_unbind_tips_hide")));
        FragmentActivity again = open(TokenActivity.class, show);
        // Idling a second gives the new page time to show the tips if it were going to.
        idle(1000);
        assertFalse(again.findViewById(R.id.unbind_tips).isShown());

        // The title bar button routes to settings.
        again.findViewById(R.id.title_bar_button).performClick();
        assertEquals("app.setting.SettingFragment",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(BaseActivity.FRAGMENT_CLASS_EXTRA));

        // Back ends the session (the login state is taken afresh) and keeps the page.
        assertFalse(CommonParams.isLoggedIn(again));
        installTraderApp();
        // Registering the trader app alone does not change the answer; it changes only once back
        // is handled.
        assertFalse(CommonParams.isLoggedIn(again));
        // Down and up are both sent, making a full key press.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(again.isFinishing());
        assertTrue(CommonParams.isLoggedIn(again));
    }

    /** Scans the QR text on the bind page, confirms it and sets the PIN 1234 when asked; returns the token page. */
    private static FragmentActivity scanAndConfirm(String qr) throws Exception {
        // Opened with no intent, Robolectric supplies a default one.
        FragmentActivity bind = open(BindActivity.class, null);
        assertTrue(TokenBindHelper.getInstance().handleQRCodeResult(
                (BaseFragment) bind.getSupportFragmentManager().findFragmentById(android.R.id.content), qr));
        Activity confirm = open(BindConfirmActivity.class, nextStarted());
        confirm.findViewById(IdRes.bindConfirmOk).performClick();
        FragmentActivity page = open(TokenActivity.class, nextStarted());
        LockWidget lock = page.findViewById(R.id.activate_lock);
        // The lock widget may be absent from the token page, in which case no PIN is typed.
        if (lock != null) {
            lock.getCodeInput().setText("1234");
            lock.getCodeInput().setText("1234");
        }
        return page;
    }

    /** A trader app that takes the bind link: the user counts as logged in there. */
    private static void installTraderApp() {
        // Only the package name is set. The resolve info registered for the bind link is what
        // makes the app count as installed.
        ResolveInfo trader = new ResolveInfo();
        trader.activityInfo = new ActivityInfo();
        trader.activityInfo.packageName = "com.example.trader";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("traderapp://token/bind")), trader);
    }

    /**
     * setup runs the page through create and resume. Every controller is recorded so tearDown can
     * close it.
     */
    private static <T extends Activity> T open(Class<T> page, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Joins the generated digits into the code string the page shows, keeping leading zeros; the
     * digits 0, 4, 2 give "042".
     */
    private static String otp(byte[] seed, long timeMs) {
        StringBuilder code = new StringBuilder();
        for (int digit : OtpGenerator.generate(seed, timeMs, 0)) {
            code.append(digit);
        }
        return code.toString();
    }

    /**
     * Returns the latest dialog once it is showing with exactly this title.
     */
    private static AlertDialog waitForDialog(String title) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Advances the main looper's clock and real time together in 50 ms steps, so both posted work
     * and background threads make progress. The step count rounds up: 120 ms gives three steps.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long i = 0; i < ms; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Checks done once per step (it may consume what it looks at) until it holds; fails after about 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each try idles one 50 ms step, giving 200 tries of 50 ms each.
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            idle(50);
        }
        // Fails with no message when the condition never held.
        fail();
    }
}
