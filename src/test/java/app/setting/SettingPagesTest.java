/*
 * Checks that each entry on the settings, privacy and about pages starts the right page. open
 * builds an activity with the fragment-class extra and idles the main looper; click taps a view
 * and returns the next recorded start, or null when none was made. The tests compare the fragment
 * extra, URL and title extras, or the action and data of system intents. CommonParams is reset
 * before and after each test, and one test registers a resolver for a deep link before the
 * settings page is built, which changes which rows show.
 */
package app.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.activity.BaseActivity;
import app.common.CommonParams;
import app.privacy.PrivacyPopHelper;
import app.token.fragment.BindFragment;
import cn.velverio.setting.activity.AboutActivity;
import cn.velverio.setting.activity.ManagePermissionsActivity;
import cn.velverio.setting.activity.PrivacyActivity;
import cn.velverio.setting.activity.SettingActivity;
import config.Statistics;
import profile.ProfileEditFragment;
import resources.IdRes;
import resources.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings page, its privacy, about and camera-permission pages: each entry opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {
    /**
     * Shared application: started activities, granted permissions and the fake package manager all
     * go through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** isLoggedIn keeps its first answer for the session: each test starts a fresh one. */
    @Before
    @After
    public void newSession() {
        CommonParams.reset();
    }

    /**
     * Returns the controller, not the activity, so a test can pause and resume the page later.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> activity, Class<?> fragment) {
        Intent intent = new Intent(app, activity).putExtra(BaseActivity.FRAGMENT_CLASS_EXTRA, fragment.getName());
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Clicks the view and returns the page it started: its fragment extra, then its other extras. */
    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started nothing, which the change-PIN and logo taps rely on.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String page(Intent intent) {
        return intent.getStringExtra(BaseActivity.FRAGMENT_CLASS_EXTRA);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.title_bar_title)).getText().toString();
    }

    @Test
    public void settingsEntriesOpenTheirPages() {
        Activity settings = open(SettingActivity.class, SettingFragment.class).get();
        assertEquals(app.getString(R.string.setting_title), title(settings));
        // With no app resolving the deep link, the enable-token row is hidden.
        assertEquals(View.GONE, settings.findViewById(IdRes.setting_enable_token).getVisibility());

        Intent bind = click(settings, IdRes.setting_bind);
        assertEquals(BindFragment.class.getName(), page(bind));
        // The bind page is told it was opened from settings through the extra_from_setting extra.
        assertTrue(bind.getBooleanExtra("extra_from_setting", false));
        assertEquals(PrivacyFragment.class.getName(), page(click(settings, IdRes.setting_privacy)));
        assertEquals(FeedbackFragment.class.getName(), page(click(settings, IdRes.setting_feedback)));
        Intent help = click(settings, IdRes.setting_help);
        assertEquals(BrowserFragment.class.getName(), page(help));
        // Help opens the browser page at the URL Statistics.getUrl gives for this code.
        assertEquals(Statistics.getUrl("1015004"), help.getStringExtra("extra_url"));
        assertEquals(AboutFragment.class.getName(), page(click(settings, IdRes.setting_about)));

        // Change PIN has no route of its own: it opens over the settings page in the same activity.
        assertNull(click(settings, IdRes.setting_change_pin));
        // The PIN editor replaces the content view's fragment in the settings activity, in modify
        // mode.
        Object top = ((FragmentActivity) settings).getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(top instanceof ProfileEditFragment);
        assertTrue(((ProfileEditFragment) top).getArguments().getBoolean("extra_is_modify"));
    }

    @Test
    public void enableTokenShownAndOpenedOnlyWithTraderApp() {
        // Registers an activity for ACTION_VIEW of the bind URI, so the settings page finds an app
        // to hand the token to.
        ResolveInfo trader = new ResolveInfo();
        trader.activityInfo = new ActivityInfo();
        trader.activityInfo.packageName = "com.example.trader";
        trader.activityInfo.name = "com.example.trader.TokenActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("traderapp://token/bind")), trader);

        Activity settings = open(SettingActivity.class, SettingFragment.class).get();
        assertEquals(View.VISIBLE, settings.findViewById(IdRes.setting_enable_token).getVisibility());
        Intent enable = click(settings, IdRes.setting_enable_token);
        // The click starts the enable URI and finishes the settings page.
        assertEquals("traderapp://token/enable", enable.getDataString());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void privacyPageOpensItsWebPagesAndCameraPage() {
        Activity privacy = open(PrivacyActivity.class, PrivacyFragment.class).get();
        assertEquals(app.getString(R.string.privacy_title), title(privacy));
        assertEquals(CameraPermissionFragment.class.getName(), page(click(privacy, IdRes.camera_permission_entry)));
        // Items, codes and titles are paired by index, and the items run a, b, c, e, d, so all
        // three arrays must keep the same length and order.
        int[] items = {IdRes.privacy_item_a, IdRes.privacy_item_b, IdRes.privacy_item_c, IdRes.privacy_item_e, IdRes.privacy_item_d};
        String[] codes = {"202010741", "202010739", "202010713", "202010738", "202010762"};
        int[] titles = {R.string.privacy_item_a_title, R.string.privacy_item_b_title, R.string.privacy_item_c_title,
                R.string.privacy_item_e_title, R.string.privacy_item_d_title};
        for (int i = 0; i < items.length; i++) {
            Intent web = click(privacy, items[i]);
            assertEquals(BrowserFragment.class.getName(), page(web));
            assertEquals(Statistics.getUrl(codes[i]), web.getStringExtra("extra_url"));
            assertEquals(app.getString(titles[i]), web.getStringExtra("extra_title"));
        }
    }

    @Test
    public void aboutShowsVersionAndDeviceAndEasterEggAfterFiveTaps() {
        // The privacy policy is marked agreed before the about page is built.
        PrivacyPopHelper.INSTANCE.setAgreed(true);
        Activity about = open(AboutActivity.class, AboutFragment.class).get();
        assertEquals(app.getString(R.string.about_version) + "(V1.0.0)",
                ((TextView) about.findViewById(IdRes.about_version)).getText().toString());
        assertEquals(app.getString(R.string.about_device, Build.MODEL),
                ((TextView) about.findViewById(IdRes.about_equip)).getText().toString());

        assertEquals(Statistics.getUrl("202010712"), click(about, IdRes.item_declare).getStringExtra("extra_url"));
        assertEquals(Statistics.getUrl("202011221"), click(about, IdRes.short_tv).getStringExtra("extra_url"));
        // Rating opens the market details URI for this package.
        assertEquals("market://details?id=" + app.getPackageName(), click(about, IdRes.item_score).getDataString());

        // Taps one to four start nothing, the fifth opens the app details settings, and the sixth
        // starts nothing again.
        for (int i = 0; i < 4; i++) {
            assertNull(click(about, IdRes.logo));
        }
        Intent egg = click(about, IdRes.logo);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, egg.getAction());
        assertNull(click(about, IdRes.logo));
    }

    @Test
    public void cameraStatusFollowsPermissionAndOpensAppSettings() {
        ActivityController<ManagePermissionsActivity> controller = open(ManagePermissionsActivity.class, CameraPermissionFragment.class);
        TextView status = controller.get().findViewById(IdRes.camera_status);
        // Before any grant the status shows the denied text in the denied color.
        assertEquals(app.getString(R.string.camera_permission_denied), status.getText().toString());
        assertEquals(app.getColor(R.color.permission_denied_color), status.getCurrentTextColor());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is followed by a pause and resume, and only then is the status checked for the
        // granted text and color.
        controller.pause().resume();
        assertEquals(app.getString(R.string.camera_permission_granted), status.getText().toString());
        assertEquals(app.getColor(R.color.permission_granted_color), status.getCurrentTextColor());

        Intent settings = click(controller.get(), IdRes.open_settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this package through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
