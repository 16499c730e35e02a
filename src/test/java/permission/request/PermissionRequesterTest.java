/*
 * Drives the camera permission request on a fresh activity and records each granted or denied
 * callback in outcomes. The request time stored in PermissionRecordStore decides the path. At 47
 * hours ago, the cancel shows the never-ask toast and keeps the old time. At 49 hours ago, it
 * shows the denied toast and stores a new time. At 0, the flow goes through the explain dialog to
 * the system request, a denial, the settings dialog and the app details page; granting there and
 * coming back reports granted.
 */
package permission.request;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import cn.velverio.component.activity.result.SimpleResultContractsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import permission.impl.PermissionRecordStore;
import resources.StringRes;

import java.util.ArrayList;
import java.util.List;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The CAMERA request through PermissionRequester and DefaultPermissionLauncher: the explain dialog, the 48 h limit
 * on asking again, and the settings dialog after "never ask again".
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    private static final long HOUR = 3600_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks append here in order, so a test checks both which callbacks ran and how many
     * times.
     */
    private final List<String> outcomes = new ArrayList<>();

    private void launch() {
        // Each launch builds a new activity, so a second launch in one test starts from a fresh
        // screen; idling afterwards lets the first dialog show.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionRequester.FACTORY.create(activity).setPermissionType(PermissionType.CAMERA)
                .setMessage(StringRes.cameraPermissionTip)
                .setOnGranted(() -> outcomes.add("granted"))
                .setOnDenied(() -> outcomes.add("denied"))
                .launch();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(int button) {
        // Clicks a button on the newest dialog, then idles the looper so the work the click posts
        // runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void askingAgainWithin48HoursShowsTheLimitedRationale() {
        // 47 hours is inside the 48-hour window.
        long asked = System.currentTimeMillis() - 47 * HOUR;
        PermissionRecordStore.instance.saveRequestTime("CAMERA", asked);
        launch();
        press(BUTTON_NEGATIVE);
        assertEquals(app.getString(StringRes.permissionNeverAskToast), ShadowToast.getTextOfLatestToast());
        // Inside the window, the stored time is kept rather than renewed.
        assertEquals(asked, PermissionRecordStore.instance.getRequestTime("CAMERA"));

        // 49 hours is past the window, so asking is allowed again.
        PermissionRecordStore.instance.saveRequestTime("CAMERA", System.currentTimeMillis() - 49 * HOUR);
        launch();
        press(BUTTON_NEGATIVE);
        // the explain dialog's cancel, and the ask is recorded anew
        assertEquals(app.getString(StringRes.permissionDeniedToast), ShadowToast.getTextOfLatestToast());
        // A time within the last hour can only have been written during this launch.
        assertTrue(PermissionRecordStore.instance.getRequestTime("CAMERA") > System.currentTimeMillis() - HOUR);
        assertEquals(List.of("denied", "denied"), outcomes);
        // Neither denial started any activity: no system request and no settings page.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void neverAskLeadsThroughTheSettingsDialogToTheAppSettings() {
        // A time of 0 lies far outside the window, so the explain dialog offers to ask.
        PermissionRecordStore.instance.saveRequestTime("CAMERA", 0L);
        launch();
        press(BUTTON_POSITIVE);
        // the system dialog, where the user denies and ticks "don't ask again"
        Intent request = shadowOf(app).getNextStartedActivity();
        // The started intent targets a relay activity; building it from that intent makes it issue
        // the system request, which Robolectric records instead of showing.
        SimpleResultContractsActivity relay = Robolectric.buildActivity(SimpleResultContractsActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(relay).getLastRequestedPermission();
        // Answers the recorded request with a denial of the single permission.
        relay.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog settingsDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(StringRes.settingsPositiveButton), settingsDialog.getButton(BUTTON_POSITIVE).getText().toString());
        press(BUTTON_POSITIVE);
        // The settings button starts another relay, whose own started-for-result intent is the
        // settings page.
        relay = Robolectric.buildActivity(SimpleResultContractsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent settings = shadowOf(relay).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());

        // the user allows the camera on the settings page and comes back
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The result code is CANCELED, yet granted is reported because the permission is now held.
        shadowOf(relay).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("granted"), outcomes);
    }
}
