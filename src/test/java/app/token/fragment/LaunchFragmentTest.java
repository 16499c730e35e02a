/*
 * Checks the launcher's first-run privacy dialog and where the launch routes under Robolectric.
 * Each test starts LaunchActivity through launch, which builds a launcher intent with an optional
 * caller extra and idles the main looper. The dialog is then read through ShadowAlertDialog, and
 * the next started intent through routedTo. The token store is cleared before each test, so adding
 * a seed decides between the bind or activate route and the token route.
 */
package app.token.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import activate.ActivateFragment;
import app.activity.BaseActivity;
import app.common.TokenPrefs;
import app.privacy.PrivacyPopHelper;
import app.setting.BrowserFragment;
import cn.velverio.token.activity.LaunchActivity;
import config.Statistics;
import resources.IdRes;
import store.TokenStore;
import testutil.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Comparator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch page: the privacy agreement on first launch, and where it routes once agreed.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchFragmentTest {
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The token database outlives a test in this JVM.
        TokenStore.clearAll();
    }

    @Test
    public void firstLaunchShowsAgreementWithLinksAndAgreeOpensBind() {
        LaunchActivity activity = launch(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(IdRes.tv_content);
        Spanned text = (Spanned) content.getText();
        // The links are sorted by where they start in the text, so the i-th link pairs with the
        // i-th page id.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        String[] pages = {"202010712", "202010713", "202010738"};
        // There must be exactly one link per page id.
        assertEquals(pages.length, links.length);
        for (int i = 0; i < pages.length; i++) {
            // Calling onClick directly runs the span's handler, which must open the browser on
            // that page.
            links[i].onClick(content);
            Intent web = routedTo(BrowserFragment.class);
            assertEquals(Statistics.getUrl(pages[i]), web.getStringExtra("extra_url"));
            // With a default of true, this passes only if the extra is present and false.
            assertFalse(web.getBooleanExtra("extra_need_check_lock", true));
        }

        // Agreeing stores has_agree, opens the bind page and closes the launcher.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TokenPrefs.getBoolean("has_agree", false));
        routedTo(BindFragment.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeClosesTheApp() {
        LaunchActivity activity = launch(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // With a default of true, this passes only if has_agree is stored as false.
        assertFalse(TokenPrefs.getBoolean("has_agree", true));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void agreedLaunchSkipsDialogAndOpensTokensWhenBound() {
        PrivacyPopHelper.INSTANCE.setAgreed(true);
        // Any stored seed makes an agreed launch route to tokens.
        TokenStore.addSeed("10001", "seed");
        LaunchActivity activity = launch(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Without launch arguments, no caller extra is passed on.
        assertNull(routedTo(TokenFragment.class).getStringExtra("caller"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchArgumentsGoToActivateWithoutTokenAndToTokensWithOne() {
        PrivacyPopHelper.INSTANCE.setAgreed(true);
        // With no token, the caller is forwarded to activation.
        launch("trader");
        assertEquals("trader", routedTo(ActivateFragment.class).getStringExtra("caller"));
        TokenStore.addSeed("10001", "seed");
        // After a seed is stored, the same launch goes to tokens and keeps the caller.
        launch("trader");
        assertEquals("trader", routedTo(TokenFragment.class).getStringExtra("caller"));
    }

    /** Starts the launcher activity; a caller extra stands for the trader app's launch arguments. */
    private static LaunchActivity launch(String caller) {
        // A main/launcher intent, as the home screen sends.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (caller != null) intent.putExtra("caller", caller);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The next started activity must host the fragment class. */
    private static Intent routedTo(Class fragment) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(fragment.getName(), next.getStringExtra(BaseActivity.FRAGMENT_CLASS_EXTRA));
        return next;
    }
}
