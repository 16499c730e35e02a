package cn.velverio;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.common.AppStarter;
import app.core.AppContextHolder;
import app.util2.PlatformUtils;
import cn.velverio.token.activity.LaunchActivity;
import com.tencent.bugly.crashreport.CrashReport;
import core.PrivacyPolicy;
import testutil.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Ui.waitFor;

/**
 * Opening the app: GlobalApplication's main-process chain, AppStarter once agreed, and the app's foreground and
 * background events.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {
    @Test
    public void openingAndAgreeingRunsTheStartupChain() throws Exception {
        TestServer.start();
        assertSame(RuntimeEnvironment.getApplication(), AppContextHolder.getContext());
        // AppStarter sets up once per process, and the test JVM keeps its flag from earlier tests.
        Field flag = AppStarter.class.getDeclaredField("initialized");
        flag.setAccessible(true);
        ((AtomicBoolean) flag.get(null)).set(false);

        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        assertTrue(logged("GlobalApplication", "onApplicationEnterForeground"));
        assertFalse(PrivacyPolicy.INSTANCE.isAgreed());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrivacyPolicy.INSTANCE.isAgreed());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        // The executor's task ends with the launch tasks: the image loader's init, then the launch event 10242.
        waitFor(() -> logged("ImageLoader", "init the image loader."));

        int before = TestServer.lines().size();
        launch.pause().stop();
        assertTrue(logged("GlobalApplication", "onApplicationEnterBackground"));
        // Going to the background uploads the queued events, the launch event among them.
        waitFor(() -> TestServer.lines().subList(before, TestServer.lines().size()).stream()
                .anyMatch(line -> line.startsWith("POST /report") && line.contains("10242")));
    }

    /** A version name with a tag, such as 1.0.0-beta, reads as no version at the start, and again later. */
    @Test
    public void taggedVersionNameReadsAsNoVersion() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0-beta";
        // The start of this test already read the manifest's 1.0.0.
        ReflectionHelpers.setStaticField(PlatformUtils.class, "cachedVersionParts", new int[3]);
        AppContextHolder.init(app, false);
        assertEquals(0, PlatformUtils.getMajorVersion(app));
    }

    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> msg.equals(item.msg));
    }
}
