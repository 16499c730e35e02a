package app.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.common.TokenPrefs;
import cn.velverio.token.activity.LaunchActivity;
import cn.velverio.token.activity.TokenActivity;
import resources.IdRes;
import store.TokenStore;
import testutil.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Ui.waitFor;

/**
 * The privacy pop: an agreed start asks the stand-in for the privacy version; a newer one brings the text, which the
 * token page shows at its next resume until it is agreed to.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPopHelper2Test {
    /** Starts the app as the launcher does, with the agreement given and one token, and returns the token page. */
    private static ActivityController<TokenActivity> startToTokenPage() {
        PrivacyPopHelper.INSTANCE.setAgreed(true);
        TokenStore.addSeed("10086", "seed");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(TokenActivity.class, next).setup();
    }

    /** The pop on screen: a dialog of a destroyed page went with that page's window. */
    private static AlertDialog privacyPop(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && !((Activity) ((ContextWrapper) dialog.getContext()).getBaseContext()).isDestroyed()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The app's database outlives a test in this JVM: leave no token behind. */
    @After
    public void removeToken() {
        TokenStore.removeByUid("10086");
    }

    /** Two updates in one run: each shows its own pop at the next resume, once, and its Agree leaves nothing stored. */
    @Test
    public void eachNewerVersionShowsItsOwnPopAtNextResumeAndAgreeClearsIt() throws Exception {
        TestServer.start();
        ActivityController<TokenActivity> token = null;
        for (String edition : new String[] {"Second", "Third"}) {
            String title = edition + " edition";
            File en = TestServer.privacyDir().resolve("en.html").toFile();
            Files.writeString(en.toPath(), title + "\n<p>" + edition + " text</p>");
            en.setLastModified(System.currentTimeMillis() + (token == null ? 60_000 : 120_000));
            if (token == null) {
                token = startToTokenPage();
            } else {
                PrivacyPopHelper2.requestSyncTime();
            }
            waitFor(() -> TokenPrefs.getString(PrivacyPopConst.K_PRIVACY_POP_DATA).contains(title));

            // The helper takes the text in just after storing it: resume until the pop is up.
            ActivityController<TokenActivity> page = token;
            waitFor(() -> {
                page.pause().resume();
                shadowOf(Looper.getMainLooper()).idle();
                return privacyPop(title) != null;
            });
            AlertDialog pop = privacyPop(title);
            if (edition.equals("Second")) {
                // A rotation while the pop is up: the new page shows a pop of its own.
                token.recreate();
                shadowOf(Looper.getMainLooper()).idle();
                pop = (AlertDialog) ShadowDialog.getLatestDialog();
                assertSame(token.get(), ((ContextWrapper) pop.getContext()).getBaseContext());
            }
            assertEquals(edition + " text", ((TextView) pop.findViewById(IdRes.privacyPopContent)).getText().toString().trim());
            pop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(pop.isShowing());
            assertEquals("privacy_date_null", TokenPrefs.getString(PrivacyPopConst.K_PRIVACY_POP_DATA));

            token.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(privacyPop(title));
        }
    }

    @Test
    public void sameVersionFetchesNoText() throws Exception {
        String base = TestServer.start();
        long version = new JSONObject(TestServer.get(base + "/privacy/version")).getJSONObject("data").getLong("other");
        TokenPrefs.putLong(PrivacyPopConst.K_CUR_VERSION, version);
        int asked = TestServer.lines().size();
        startToTokenPage();
        waitFor(() -> TestServer.lines().subList(asked, TestServer.lines().size()).stream()
                .anyMatch(line -> line.contains("/privacy/version")));
        Thread.sleep(300);
        assertTrue(TestServer.lines().subList(asked, TestServer.lines().size()).stream()
                .noneMatch(line -> line.contains("/privacy/text")));
        assertEquals("", TokenPrefs.getString(PrivacyPopConst.K_PRIVACY_POP_DATA));
    }
}
