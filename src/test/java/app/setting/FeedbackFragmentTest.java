/*
 * Tests the feedback page reached as the app reaches it, through the Settings row. setUp starts
 * the test server, runs the default launch tasks and clears the static draft fields before each
 * test. openFeedback rebuilds the activity the row started, pickImages answers the image picker
 * with generated PNG files and waits for the slots to fill, and images() counts the filled slots.
 * The tests cover the character counter and submit button, hiding the keyboard, saving and
 * restoring the draft, the six-image limit, a submit stored on the server that clears the draft,
 * and refused or failing submits.
 */
package app.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.activity.BaseActivity;
import app.codec.TextCodec;
import cn.velverio.setting.activity.FeedbackActivity;
import cn.velverio.setting.activity.SettingActivity;
import config.Statistics;
import resources.IdRes;
import resources.StringRes;
import testutil.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Ui.idle;
import static testutil.Ui.pressBack;
import static testutil.Ui.waitFor;

/**
 * The feedback page, opened from Settings as the app does: counter, keyboard, draft, picked images and submit
 * against the token-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {
    /**
     * The six image slots in page order; images() counts over them and pickImages caps its
     * expected count at the same six.
     */
    static final int[] SLOTS = {IdRes.image_1, IdRes.image_2, IdRes.image_3, IdRes.image_4, IdRes.image_5, IdRes.image_6};

    @Before
    public void setUp() throws Exception {
        // Started before each test; the server-failure test also restarts it in a finally block.
        TestServer.start();
        // The startup work the app runs once the privacy policy is agreed (image loader, http layer, log).
        app.launch.LaunchTasks.runDefault();
        // The draft lives in static fields, which outlive a test in Robolectric's sandbox.
        for (String name : new String[]{"pendingText", "pendingImagePaths"}) {
            java.lang.reflect.Field field = FeedbackFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            // Static fields take null as the target; clearing both keeps one test's draft out of
            // the next.
            field.set(null, null);
        }
    }

    /** Settings -> "Feedback" row -> the activity it routes to. */
    public static FragmentActivity openFeedback() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra(BaseActivity.FRAGMENT_CLASS_EXTRA, SettingFragment.class.getName());
        FragmentActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        idle();
        setting.findViewById(IdRes.setting_feedback).performClick();
        idle();
        // The row only recorded its intent, so the feedback activity is built from that intent.
        FragmentActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        idle();
        return feedback;
    }

    /** Taps the add slot and answers the system picker with n PNG files. */
    public static void pickImages(FragmentActivity feedback, int addSlot, int n) throws Exception {
        feedback.findViewById(addSlot).performClick();
        // The picker is expected as a multi-select GET_CONTENT for images; receiveResult below
        // answers this same intent.
        Intent picker = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Path dir = Files.createTempDirectory("picked");
        ClipData clip = null;
        for (int i = 0; i < n; i++) {
            File file = dir.resolve(i + ".png").toFile();
            // Each file gets its own width, 40 + i, so with n = 3 the images are 40x30, 41x30 and
            // 42x30.
            ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "png", file);
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            // The first item creates the ClipData with the image/png type; later items are
            // appended to it.
            if (clip == null) clip = new ClipData("images", new String[]{"image/png"}, item);
            else clip.addItem(item);
        }
        // Counts existing images first, so a second pick waits for the new total.
        int before = images(feedback);
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, result);
        // Waits until the count reaches before + n capped at six; with before 0 and n 7 it waits
        // for 6, as the seventh is refused.
        waitFor(() -> images(feedback) == Math.min(6, before + n));
    }

    /** Slots showing a picked image (the add slot is CENTER_INSIDE). */
    public static int images(Activity feedback) {
        int count = 0;
        for (int id : SLOTS) {
            ImageView slot = feedback.findViewById(id);
            // Only visible slots shown CENTER_CROP count, so hidden slots and the add slot are
            // left out.
            if (slot.getVisibility() == View.VISIBLE && slot.getScaleType() == ImageView.ScaleType.CENTER_CROP) count++;
        }
        return count;
    }

    public static View titleButton(Activity activity) {
        return activity.getActionBar().getCustomView().findViewById(resources.R.id.title_bar_button);
    }

    static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    static Dialog shownAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog is a subclass of AlertDialog and is excluded by name; a progress or
        // dismissed dialog gives null.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void writeFeedback_counterKeyboardAndDraft() throws Exception {
        FragmentActivity feedback = openFeedback();
        EditText input = feedback.findViewById(IdRes.input_edit);
        TextView counter = feedback.findViewById(IdRes.number);
        View submit = titleButton(feedback);
        // The counter shows characters left out of 400 and submit is disabled with no text.
        assertEquals("400", counter.getText().toString());
        assertFalse(submit.isEnabled());

        input.setText("a");
        assertEquals("399", counter.getText().toString());
        assertEquals(0xffcccccc, counter.getCurrentTextColor());
        assertTrue(submit.isEnabled());
        // Builds 400 'x' characters: 400 gives 0 left and submit stays enabled; one more gives -1
        // in red and disables submit.
        input.setText(new String(new char[400]).replace('\0', 'x'));
        assertEquals("0", counter.getText().toString());
        assertTrue(submit.isEnabled());
        input.append("y");
        assertEquals("-1", counter.getText().toString());
        assertEquals(Color.RED, counter.getCurrentTextColor());
        assertFalse(submit.isEnabled());
        input.setText("");
        assertFalse(submit.isEnabled());

        // A touch below the input hides the keyboard.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) feedback.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, 0);
        View root = feedback.findViewById(android.R.id.content);
        int[] at = new int[2];
        root.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // The touch lands 5 px inside the bottom-left corner of the content root, below the input.
        feedback.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + root.getHeight() - 5, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // Leaving keeps the draft and says so; the page opened again shows it.
        input.setText("draft text");
        // The draft holds both text and one image, and both must come back on the reopened page.
        pickImages(feedback, IdRes.image_1, 1);
        pressBack(feedback);
        assertEquals(text(StringRes.tips_feedback_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        FragmentActivity again = openFeedback();
        assertEquals("draft text", ((EditText) again.findViewById(IdRes.input_edit)).getText().toString());
        assertEquals(1, images(again));
    }

    @Test
    public void addImages_sixShownAndSeventhRefused() throws Exception {
        FragmentActivity feedback = openFeedback();
        pickImages(feedback, IdRes.image_1, 7);
        assertEquals(6, images(feedback));
        assertEquals(text(StringRes.size_of_img_select), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submit_storesTextAndImagesThenSuccessClearsDraft() throws Exception {
        FragmentActivity feedback = openFeedback();
        ((EditText) feedback.findViewById(IdRes.input_edit)).setText("Codes are late");
        pickImages(feedback, IdRes.image_1, 1);
        // Remembers how many server lines existed, so only lines written by this submit are
        // searched.
        int lines = TestServer.lines().size();
        titleButton(feedback).performClick();
        // Submitting shows a progress dialog at once; the success alert appears after the server
        // answers.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> shownAlert() != null);
        assertEquals(text(StringRes.feedback_success_prompt_tips), shadowOf((AlertDialog) shownAlert()).getMessage().toString());

        String upload = null;
        for (String line : TestServer.lines().subList(lines, TestServer.lines().size())) {
            // The last matching line wins if the server logged more than one upload.
            if (line.contains("upload feedback_id=") && line.contains(" saved [")) upload = line;
        }
        assertNotNull(TestServer.lines().toString(), upload);
        // The stored directory is the text after the last " in " of the upload line.
        Path dir = Path.of(upload.substring(upload.lastIndexOf(" in ") + 4));
        String stored = Files.readString(dir.resolve("feedback.txt"));
        // The server must store the text on a content line followed by a logid line holding
        // TextCodec.encode of the same text.
        assertTrue(stored, stored.contains("content: Codes are late\nlogid: " + TextCodec.encode("Codes are late") + "\n"));
        try (java.util.stream.Stream<Path> files = Files.list(dir)) {
            // Two entries: feedback.txt and the one picked image.
            assertEquals(2, files.count());
        }

        ((AlertDialog) shownAlert()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(feedback.isFinishing());
        FragmentActivity again = openFeedback();
        assertEquals("", ((EditText) again.findViewById(IdRes.input_edit)).getText().toString());
        assertEquals(0, images(again));
    }

    @Test
    public void submit_emptyTextRefusedAndServerFailureToasts() throws Exception {
        FragmentActivity feedback = openFeedback();
        int lines = TestServer.lines().size();
        titleButton(feedback).performClick();
        idle();
        assertEquals(text(StringRes.prompt_input_feedback_empty), ShadowToast.getTextOfLatestToast());
        // An empty text is refused before any request: a toast and no new server lines.
        assertEquals(lines, TestServer.lines().size());

        ((EditText) feedback.findViewById(IdRes.input_edit)).setText("hello");
        // Port 1 on localhost refuses the connection, so the submit request fails.
        Statistics.setBaseUrl("http://127.0.0.1:1");
        try {
            titleButton(feedback).performClick();
            waitFor(() -> text(StringRes.feedback_fail_prompt_tips).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The server is restarted whether or not the wait throws.
            TestServer.start();
        }
        // After the failure, submit is enabled again and no success alert is shown.
        assertTrue(titleButton(feedback).isEnabled());
        assertEquals(null, shownAlert());
    }
}
