/*
 * Checks the bind page's navigation under Robolectric: the title bar, the agreement and privacy
 * links, the start and check buttons, the back icon when opened from settings, and the dialog
 * shown after an earlier bind. Each test opens BindActivity through open, clicks through click,
 * and reads where the app went from the queue of started intents. It checks either the fragment
 * class extra, via routedTo, or the intent data. Intents aimed at other apps can only start after
 * installed registers a handler for them. That is how the check button's two outcomes are told
 * apart.
 */
package app.token.fragment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.privacy.PrivacyPopHelper;
import app.qrcode.ui.QRCodeScannerFragment;
import app.setting.BrowserFragment;
import app.setting.SettingFragment;
import cn.velverio.token.activity.BindActivity;
import config.Statistics;
import resources.IdRes;
import resources.R;
import resources.StringRes;
import testutil.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bind page: its title bar, links and buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class BindFragmentTest {
    /**
     * The application Robolectric builds for the test. It provides strings, the started-intent
     * queue and the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open and by the rotation test; click and the assertions act on whichever page it
     * holds.
     */
    private BindActivity activity;

    @Before
    public void setUp() throws Exception {
        // Every test starts with the server up and the privacy terms agreed.
        TestServer.start();
        PrivacyPopHelper.INSTANCE.setAgreed(true);
    }

    @Test
    public void bareBindPageOpensSettingsLinksScannerAndTraderApp() {
        open(new Intent(app, BindActivity.class));
        // The title bar is the action bar's custom view, so its views are looked up there rather
        // than on the activity.
        View bar = activity.getActionBar().getCustomView();
        assertEquals(app.getString(StringRes.bindTitle), ((TextView) bar.findViewById(R.id.title_bar_title)).getText().toString());
        // The title bar button routes to settings.
        bar.findViewById(R.id.title_bar_button).performClick();
        routedTo(SettingFragment.class);

        click(IdRes.bindAgreement);
        // Both links open the in-app browser, each with its own page URL. The agreement link also
        // passes a title.
        Intent web = routedTo(BrowserFragment.class);
        assertEquals(Statistics.getUrl("1015005"), web.getStringExtra("extra_url"));
        assertEquals(app.getString(StringRes.agreementTitle), web.getStringExtra("extra_title"));
        click(IdRes.bindPrivacy);
        assertEquals(Statistics.getUrl("1015006"), routedTo(BrowserFragment.class).getStringExtra("extra_url"));

        click(IdRes.bindStart);
        routedTo(QRCodeScannerFragment.class);

        // Once a handler for this link exists, the check button opens it; the started intent's
        // data must equal the link.
        Intent bind = new Intent(Intent.ACTION_VIEW, Uri.parse("traderapp://token/bind"));
        installed(bind);
        click(IdRes.bindCheck);
        assertEquals(bind.getData(), next().getData());
    }

    @Test
    public void checkWithoutTraderAppToastsAndSearchesTheMarket() {
        open(new Intent(app, BindActivity.class));
        // The market search is the fallback when no app takes the bind link. Only the market link
        // is registered here, so the bind link cannot start.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=\u793A\u4F8B\u4EA4\u6613"));
        installed(market);
        click(IdRes.bindCheck);
        assertEquals(app.getString(StringRes.traderAppNotFound), ShadowToast.getTextOfLatestToast());
        assertEquals(market.getData(), next().getData());
    }

    @Test
    public void fromSettingsTheBackIconClosesThePageAlsoAfterARotation() {
        // Opened from settings, the page hides the settings button, and its icon closes the page
        // instead.
        ActivityController<BindActivity> bind = Robolectric.buildActivity(BindActivity.class,
                new Intent(app, BindActivity.class).putExtra("extra_from_setting", true)).setup();
        // The restored page is the only one: it is not built again on top of itself.
        bind.recreate();
        // Runs posted work so the recreated page is fully restored before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        activity = bind.get();
        View bar = activity.getActionBar().getCustomView();
        assertEquals(View.GONE, bar.findViewById(R.id.title_bar_button).getVisibility());
        bar.findViewById(R.id.title_bar_icon).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterAnEarlierBindStartAsksBeforeTheScanner() {
        // With a bind done before, start asks first in a dialog.
        PrivacyPopHelper.INSTANCE.setBoundEver(true);
        open(new Intent(app, BindActivity.class));
        click(IdRes.bindStart);
        // The negative button dismisses the dialog without starting anything, so a second click on
        // start is needed for the positive path.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next());
        click(IdRes.bindStart);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        routedTo(QRCodeScannerFragment.class);
    }

    /**
     * Builds and resumes the page, then drains the main looper so posted work runs before the
     * assertions.
     */
    private void open(Intent intent) {
        activity = Robolectric.buildActivity(BindActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after the click because click handlers may post their navigation.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Only intents some installed app takes can be started; this one is taken. */
    private void installed(Intent intent) {
        shadowOf(app).checkActivities(true);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Only the intent match matters to the resolver; the package and class names just fill the
        // required fields.
        info.activityInfo.packageName = "com.example.other";
        info.activityInfo.name = "com.example.other.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Pops the oldest started intent, or returns null when none is left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Fails unless the next started intent names the fragment class in its extra. Returns the
     * intent so callers can check further extras.
     */
    private Intent routedTo(Class fragment) {
        Intent intent = next();
        assertEquals(fragment.getName(), intent.getStringExtra(BaseActivity.FRAGMENT_CLASS_EXTRA));
        return intent;
    }
}
