/*
 * Exercises the feedback image preview end to end. The feedback page starts the preview for a
 * result, and the test builds that activity from the recorded intent. It deletes the shown image
 * through the title button and its confirm dialog, then feeds the result back by hand. Setup,
 * opening and picking come from FeedbackFragmentTest.
 */
package app.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.setting.FeedbackFragmentTest;
import cn.velverio.picker.activity.SelectedPreviewActivity;
import resources.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static testutil.Ui.idle;
import static testutil.Ui.pressBack;
import static app.setting.FeedbackFragmentTest.images;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The preview of the feedback images: tapping a picked image opens it, deleting shortens the list the feedback
 * page gets back, and deleting the last image closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewFragmentTest {

    /** Taps the slot, opens the preview activity it starts, deletes the page shown and leaves. */
    static ShadowActivity deleteInPreview(FragmentActivity feedback, int slot, String counter, boolean back) {
        // Tapping a picked slot starts the preview for a result; Robolectric only records the
        // intent, so the activity is built from it.
        feedback.findViewById(slot).performClick();
        Intent started = shadowOf(feedback).getNextStartedActivityForResult().intent;
        FragmentActivity preview = Robolectric.buildActivity(SelectedPreviewActivity.class, started).setup().get();
        idle();
        View bar = preview.getActionBar().getCustomView();
        // The subtitle shows "current/total", e.g. "2/2" for the second of two images.
        assertEquals(counter, ((TextView) bar.findViewById(resources.R.id.title_bar_subtitle)).getText().toString());
        FeedbackFragmentTest.titleButton(preview).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With images left the preview stays open, so back is pressed to leave; deleting the last
        // image finishes it without that.
        if (back) {
            pressBack(preview);
        }
        assertTrue(preview.isFinishing());
        ShadowActivity result = shadowOf(preview);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // Robolectric does not route results between activities, so the preview's result is handed
        // to the feedback page here.
        shadowOf(feedback).receiveResult(started, result.getResultCode(), result.getResultIntent());
        idle();
        return result;
    }

    @Test
    public void deleteReturnsTheShorterListAndDeletingTheLastCloses() throws Exception {
        // The other class's setup is called by hand, since JUnit runs only this class's @Before
        // methods.
        new FeedbackFragmentTest().setUp();
        FragmentActivity feedback = FeedbackFragmentTest.openFeedback();
        FeedbackFragmentTest.pickImages(feedback, IdRes.image_1, 2);

        ShadowActivity first = deleteInPreview(feedback, IdRes.image_2, "2/2", true);
        assertEquals(1, first.getResultIntent().getParcelableArrayListExtra("key_img_list").size());
        assertEquals(1, images(feedback));
        // The grid shrinks by one: slot two stays visible and slot three is hidden.
        assertEquals(View.VISIBLE, feedback.findViewById(IdRes.image_2).getVisibility());
        assertEquals(View.GONE, feedback.findViewById(IdRes.image_3).getVisibility());

        // The one image left: deleting it closes the preview by itself.
        deleteInPreview(feedback, IdRes.image_1, "1/1", false);
        assertEquals(0, images(feedback));
        assertFalse(feedback.findViewById(IdRes.image_2).getVisibility() == View.VISIBLE);
    }
}
