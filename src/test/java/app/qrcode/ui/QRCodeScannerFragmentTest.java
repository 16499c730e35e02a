/*
 * Drives the QR scanner end to end under Robolectric, from the bind page's start button through
 * the camera permission flow to decoding preview frames. openScannerAndAllow builds the bind page,
 * rebuilds the scanner from the intent it recorded and fakes surface creation so the fragment
 * shows its permission explanation, then taps Allow. answerSystemDialog then answers the
 * permission request relayed through SimpleResultContractsActivity. showCode and camera() read the
 * fragment's camera manager by reflection, so they need a granted, opened camera. Outcomes are
 * read from toasts, the status text, recorded activity starts and whether the scanner is
 * finishing.
 */
package app.qrcode.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.common.AudioUtil;
import app.res.RawRes;
import cn.velverio.component.activity.result.SimpleResultContractsActivity;
import cn.velverio.qrcode.activity.QRCodeScannerActivity;
import cn.velverio.token.activity.BindActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import resources.IdRes;
import resources.StringRes;
import testutil.TestServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scanner opened from the bind page on a device with a camera (Robolectric's shadow camera), the CAMERA
 * permission asked through the project's permission flow, and preview frames carrying QR codes.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerFragmentTest {
    /**
     * Shared application: its shadow records started activities and permission grants, and its
     * package manager takes the fake system features.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by openScannerAndAllow; status(), fragment(), camera() and showCode() dereference
     * it, so calling them first throws NullPointerException.
     */
    private ActivityController<QRCodeScannerActivity> scanner;

    /**
     * Runs everything posted to the main looper, so clicks, dialogs and activity starts have
     * finished before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Bind page -> bind start -> the scanner activity, shown; its surface arrives; the explain dialog's Allow. */
    private void openScannerAndAllow() {
        // The camera feature is declared before any page is built, so every page sees the device
        // as having a camera from the start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ActivityController<BindActivity> bind = Robolectric.buildActivity(BindActivity.class).setup();
        idle();
        bind.get().findViewById(IdRes.bindStart).performClick();
        idle();
        // The click only records the intent and nothing is launched, so the scanner is built from
        // this same intent on the next lines.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(QRCodeScannerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(QRCodeScannerFragment.class.getName(), intent.getStringExtra(BaseActivity.FRAGMENT_CLASS_EXTRA));
        // visible() attaches the window, so the surface view and its fake holder exist for the
        // next step.
        scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, intent).setup().visible();
        idle();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) scanner.get().findViewById(IdRes.surfaceView)).getFakeSurfaceHolder();
        // Robolectric never creates a surface itself, so each registered callback gets
        // surfaceCreated by hand; iterating over a copy avoids ConcurrentModificationException if
        // a callback changes the list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(app.getString(StringRes.cameraPermissionTip)));
        // The positive button is Allow; the test then expects the system permission request to
        // have been started.
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The system permission dialog, relayed by SimpleResultContractsActivity, answered by the user. */
    private void answerSystemDialog(boolean allow) {
        // Pops the next recorded start, so this must run right after openScannerAndAllow with no
        // other activity started in between.
        Intent relay = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleResultContractsActivity.class.getName(), relay.getComponent().getClassName());
        SimpleResultContractsActivity activity = Robolectric.buildActivity(SimpleResultContractsActivity.class, relay).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // Granting before the result is delivered keeps the shadow's permission state in line with
        // the grant results array passed below.
        if (allow) shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // No system dialog exists in Robolectric, so the result is delivered by hand under the
        // same request code the activity used.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    private String status() {
        return ((TextView) scanner.get().findViewById(IdRes.statusView)).getText().toString();
    }

    private QRCodeScannerFragment fragment() {
        // The scanner activity hosts a single fragment, taken from index 0 of the support fragment
        // manager.
        return (QRCodeScannerFragment) scanner.get().getSupportFragmentManager().getFragments().get(0);
    }

    private Camera camera() {
        // Reads the camera manager's private camera field, which is only set once the permission
        // has been granted and the camera opened.
        return ReflectionHelpers.getField(fragment().getCameraManager(), "camera");
    }

    /**
     * Hands the camera's waiting preview callback an NV21 frame showing the QR code of text inside the framing
     * rect, turned as the portrait screen sees the landscape frame, and waits for the decode thread's outcome.
     */
    private void showCode(String text) throws Exception {
        // The framing rect and the view size come from the fragment's own camera manager, so the
        // code lands where the decoder crops.
        Object cameraManager = fragment().getCameraManager();
        Rect rect = ReflectionHelpers.getField(cameraManager, "framingRect");
        int vw = ReflectionHelpers.getField(cameraManager, "viewWidth");
        int vh = ReflectionHelpers.getField(cameraManager, "viewHeight");
        Camera.Size size = camera().getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // The code is drawn at exactly the framing rect's size, so one code module maps to one
        // screen pixel of the rect.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, rect.width(), rect.height());
        // An NV21 buffer is w*h luma bytes followed by w*h/2 chroma bytes; only the luma plane is
        // written and the chroma bytes stay zero.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Maps frame pixel (x, y) to screen (vw - y*vw/h, x*vh/w) and then into code
                // coordinates; with a 640x480 frame, a 480x640 view and a rect at left 90, top
                // 170, pixel (320, 240) gives cx = 480-240-90 = 150 and cy = 320-170 = 150.
                int cx = vw - y * vw / h - rect.left, cy = x * vh / w - rect.top;
                // Pixels outside the code area count as light, so the code sits on a white
                // background.
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                nv21[y * w + x] = (byte) (dark ? 0 : 255);
            }
        }
        // The toast count taken before the frame lets the wait below detect any new toast.
        int toasts = ShadowToast.shownToastCount();
        // Hands the frame to the preview callback the fragment registered on the shadow camera.
        shadowOf(camera()).invokePreviewCallback(nv21);
        // Decoding runs off the main thread: this polls up to 200 times 50 ms, about 10 seconds,
        // and stops early on a new toast or when the scanner starts finishing.
        for (int i = 0; i < 200 && toasts == ShadowToast.shownToastCount() && !scanner.get().isFinishing(); i++) {
            Thread.sleep(50);
            // Idling on each pass delivers the decode thread's result posted to the main looper.
            idle();
        }
    }

    @Test
    public void bindPageOpensScannerWithCameraPermission() {
        openScannerAndAllow();
        answerSystemDialog(true);

        assertEquals(app.getString(StringRes.scanHint), status());
        // The viewfinder's private animating flag shows the scan animation started once the camera
        // opened.
        assertTrue(((AtomicBoolean) ReflectionHelpers.getField(
                scanner.get().findViewById(IdRes.viewfinder), "animating")).get());

        scanner.get().findViewById(IdRes.flashButton).performClick();
        idle();
        // No FEATURE_CAMERA_FLASH has been declared yet, so tapping the flash button only toasts
        // noFlashlight.
        assertEquals(app.getString(StringRes.noFlashlight), ShadowToast.getTextOfLatestToast());

        // a device with a flash whose camera has a torch mode
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera.Parameters parameters = camera().getParameters();
        // flash-mode-values is the parameter key that getSupportedFlashModes parses; the list
        // offers torch, which the button then selects.
        parameters.set("flash-mode-values", "auto,on,off,torch");
        camera().setParameters(parameters);
        scanner.get().findViewById(IdRes.flashButton).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());

        scanner.get().findViewById(IdRes.closeButton).performClick();
        assertTrue(scanner.get().isFinishing());
    }

    @Test
    public void unrecognisedCodeKeepsScanningAndBindCodeOpensBindConfirm() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Gives the ring stream a nonzero volume before the ringer-mode checks below.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // The test server mints a bind code for the given id and nickname, which the confirm
        // page's extras are later checked against.
        String qr = TestServer.mintQr("12345678", "Alice B");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is collected, so the test can check whether the beep was
        // played at all.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Each source is given a 200 ms duration and no preparation delay, so a player can prepare
        // and start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        openScannerAndAllow();
        answerSystemDialog(true);

        // a phone set to vibrate: no beep
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertTrue(AudioUtil.isVibrateMode());
        assertFalse(AudioUtil.isRingerNormal());
        // A URL that is not a bind code is toasted as unrecognised, the scanner stays open, and in
        // vibrate mode no player is created.
        showCode("https://example.com/not-a-bind-code");
        assertEquals(app.getString(StringRes.unrecognizedCode), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.get().isFinishing());
        assertTrue(players.isEmpty());

        // a text with a malformed escape is no bind code either
        int toasts = ShadowToast.shownToastCount();
        showCode("100%");
        // Exactly one more toast and no finish show the scanner went on scanning after the second
        // bad code.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(scanner.get().isFinishing());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertTrue(AudioUtil.isRingerNormal());
        showCode(qr);
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals("cn.velverio.token.activity.BindConfirmActivity", confirm.getComponent().getClassName());
        assertEquals("12345678", confirm.getStringExtra("extra_niuniu_id"));
        assertEquals("Alice B", confirm.getStringExtra("extra_nickname"));
        // The signature extra is everything after the first "&d=" in the minted code; the +3 skips
        // those three characters.
        assertEquals(qr.substring(qr.indexOf("&d=") + 3), confirm.getStringExtra("extra_qrcode_sig"));
        assertTrue(scanner.get().isFinishing());
        // the beep
        ShadowMediaPlayer beep = players.get(players.size() - 1);
        assertEquals(RawRes.scanSound, beep.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, beep.getState());
    }

    @Test
    public void deniedPermissionShowsCameraError() {
        // the user said no, but may be asked again (not "never ask")
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        openScannerAndAllow();
        answerSystemDialog(false);

        // With the camera refused, the status shows cameraError and the denial is toasted.
        assertEquals(app.getString(StringRes.cameraError), status());
        assertEquals(app.getString(StringRes.permissionDeniedToast), ShadowToast.getTextOfLatestToast());
    }
}
