/*
 * Opens the in-app browser page directly with the fragment-class extra and the bundle
 * NavigationUtils builds from a page code and a title. One test checks the loaded URL, the device
 * cookie set for that URL, the user agent suffix and the title bar; the other checks that back
 * goes through the page history before finishing, and that an SSL error raises a dialog whose
 * negative button cancels the load.
 */
package app.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.common.NavigationUtils;
import app.util2.PlatformUtils;
import cn.velverio.setting.activity.BrowserActivity;
import config.Statistics;
import resources.IdRes;
import resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Ui.pressBack;

/**
 * The in-app web page: the page URL with the device cookie and the app's user agent, back inside the page, and the
 * certificate question.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {
    /**
     * Idling after setup lets the posted page load and title setup run before a test reads them.
     */
    private Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra(BaseActivity.FRAGMENT_CLASS_EXTRA, BrowserFragment.class.getName())
                .putExtras(NavigationUtils.buildWebBundle("1015004", resources.StringRes.help_title));
        Activity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void loadsThePageWithTheDeviceCookieAndTitle() {
        Activity activity = open();
        WebView webView = activity.findViewById(IdRes.webView);
        String url = Statistics.getUrl("1015004");
        // The URL loaded is the one Statistics.getUrl gives for the same code passed to
        // buildWebBundle.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The device-id cookie is stored for that exact URL, so it is sent with the page request.
        assertEquals("device_id=" + PlatformUtils.getDeviceId(activity), CookieManager.getInstance().getCookie(url));
        assertTrue(webView.getSettings().getUserAgentString().contains(" AuthToken_Android/1.0.0 CliLang/"));
        TextView title = activity.getActionBar().getCustomView().findViewById(R.id.title_bar_title);
        assertEquals(activity.getString(resources.StringRes.help_title), title.getText().toString());
    }

    @Test
    public void backGoesBackInThePageFirstAndSslErrorAsks() {
        Activity activity = open();
        WebView webView = activity.findViewById(IdRes.webView);
        ShadowWebView shadow = shadowOf(webView);
        // While the page can go back, back calls goBack once and the activity stays; once it
        // cannot, back finishes the activity.
        shadow.setCanGoBack(true);
        pressBack(activity);
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadow.setCanGoBack(false);
        pressBack(activity);
        assertTrue(activity.isFinishing());

        // Index 0 records proceed and index 1 records cancel; an array lets the anonymous handler
        // write to them.
        boolean[] answer = new boolean[2];
        shadow.getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = true;
            }

            @Override
            public void cancel() {
                answer[1] = true;
            }
        }, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.about_secret), shadowOf(dialog).getMessage().toString());
        // The negative button must cancel the load: the asserts expect cancel and no proceed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answer[0]);
        assertTrue(answer[1]);
    }
}
