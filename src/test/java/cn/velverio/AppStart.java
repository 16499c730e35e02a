/*
 * Launches LaunchActivity with a MAIN/LAUNCHER intent and drains the main looper. It then reads
 * the window manager's list of attached root views by reflection and saves each one with a size as
 * a PNG under target/screens. Native graphics mode makes View.draw paint real pixels into the
 * bitmap.
 */
package cn.velverio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cn.velverio.token.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: opens the app the way the launcher does (GlobalApplication, then the MAIN/LAUNCHER
 * activity), runs the main looper and writes a PNG of each window on screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        // Runs tasks posted during startup, so windows they open are attached before the capture.
        shadowOf(Looper.getMainLooper()).idle();
        File dir = new File("target/screens");
        dir.mkdirs();
        // WindowManagerGlobal and its mViews field are hidden framework members, hence the
        // reflection. mViews holds one root view per added window, so dialogs are saved as well as
        // the activity.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        int i = 0;
        for (View v : (List<View>) views.get(global)) {
            // Skips views not laid out yet, since Bitmap.createBitmap rejects a zero width or
            // height.
            if (v.getWidth() == 0 || v.getHeight() == 0) continue;
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(bitmap));
            // i advances only for saved windows, so the file numbers have no gaps.
            File png = new File(dir, "window-" + (i++) + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + png);
        }
    }
}
