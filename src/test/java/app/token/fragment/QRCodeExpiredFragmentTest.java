/*
 * Checks both buttons of the expired-scan page under Robolectric. open builds
 * QRCodeExpiredActivity with the fragment class extra naming QRCodeExpiredFragment. Each button is
 * clicked on a fresh page, and the main looper is idled so posted handlers run.
 */
package app.token.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.activity.BaseActivity;
import app.qrcode.ui.QRCodeScannerFragment;
import cn.velverio.qrcode.activity.QRCodeScannerActivity;
import cn.velverio.token.activity.QRCodeExpiredActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import resources.IdRes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page a failed bind from a scan routes to: back leaves it, rescan opens the scanner in its place. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeExpiredFragmentTest {
    /**
     * Returns a fresh page on each call, since back finishes the first one.
     */
    private QRCodeExpiredActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeExpiredActivity.class)
                .putExtra(BaseActivity.FRAGMENT_CLASS_EXTRA, QRCodeExpiredFragment.class.getName());
        return Robolectric.buildActivity(QRCodeExpiredActivity.class, intent).setup().get();
    }

    @Test
    public void backLeavesAndRescanOpensTheScanner() {
        Application app = RuntimeEnvironment.getApplication();
        QRCodeExpiredActivity page = open();
        page.findViewById(IdRes.expiredBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());

        page = open();
        // Rescan must start the scanner activity hosting the scanner fragment and finish this
        // page, so the scanner takes its place.
        page.findViewById(IdRes.expiredRescan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(QRCodeScannerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(QRCodeScannerFragment.class.getName(), next.getStringExtra(BaseActivity.FRAGMENT_CLASS_EXTRA));
        assertTrue(page.isFinishing());
    }
}
