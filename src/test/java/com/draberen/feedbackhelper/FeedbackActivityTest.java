package com.draberen.feedbackhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.android.calendar.TestHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import standin.bugreport.BugReportService;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File picture;

    @Before
    public void setUp() throws Exception {
        TestHost.registerStandIns();
        // received is static and outlives each test, so it is emptied first; otherwise the size
        // check in the upload test would count reports from earlier tests.
        BugReportService.received.clear();
        // BugReportService.upload refuses a listed path that is not an existing file, so the
        // picture has to be on disk; TemporaryFolder removes it after the test.
        picture = folder.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
    }

    /**
     * Shares the picture as an image/png stream, as another app sharing to this screen would, and
     * returns a newly launched activity each time.
     */
    private FeedbackActivity shareScreenshot() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        return TestHost.launch(FeedbackActivity.class, send);
    }

    @Test
    public void aReportWithTextAndAPictureIsReceived() throws Exception {
        FeedbackActivity activity = shareScreenshot();
        GridView shots = (GridView) activity.findViewById(R.id.gd_problem_screen_shots);
        assertEquals(2, shots.getAdapter().getCount()); // the picture and the add cell

        ((EditText) activity.findViewById(R.id.et_problem_description)).setText("Month view is blank");
        ((EditText) activity.findViewById(R.id.feedback_user_info_email)).setText("me@example.com");
        // performClick returns true only when a click listener is set, so this also shows the
        // button is wired to a handler.
        assertTrue(activity.findViewById(R.id.feedback_submit).performClick());
        // The upload runs on a worker thread; its broadcast closes the screen.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            // Polls at most 250 times at 20 ms, about 5 s in all, and stops as soon as the
            // activity is finishing; idling the main looper runs the main-thread work that is
            // queued, such as delivering the success broadcast.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, BugReportService.received.size());
        BugReportService.Report report = BugReportService.received.get(0);
        assertEquals("Month view is blank", report.description);
        assertEquals("me@example.com", report.email);
        // The shared file Uri reaches the upload as its plain file path.
        assertEquals(picture.getPath(), report.files.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void submitIsOffUntilThereIsADescription() {
        FeedbackActivity activity = shareScreenshot();
        assertFalse(activity.findViewById(R.id.feedback_submit).isEnabled());
        ((EditText) activity.findViewById(R.id.et_problem_description)).setText("   ");
        assertFalse(activity.findViewById(R.id.feedback_submit).isEnabled());
        ((EditText) activity.findViewById(R.id.et_problem_description)).setText("Crash");
        assertTrue(activity.findViewById(R.id.feedback_submit).isEnabled());
    }

    @Test
    public void sharedTextIsADescriptionToSubmit() {
        // Text shared as text/plain, with no picture, fills the description field and alone is
        // enough to enable submit.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Month view is blank");
        FeedbackActivity activity = TestHost.launch(FeedbackActivity.class, send);
        assertEquals("Month view is blank",
                ((EditText) activity.findViewById(R.id.et_problem_description)).getText().toString());
        assertTrue(activity.findViewById(R.id.feedback_submit).isEnabled());
    }
}
