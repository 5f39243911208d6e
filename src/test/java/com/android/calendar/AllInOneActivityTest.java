/*
 * Robolectric tests that launch the main calendar activity through TestHost and drive it by its
 * dialogs, buttons and controller events. One test covers when the consent dialog shows and how a
 * refusal or an agreement is kept between launches. The other checks the title's month text
 * against navigation.
 */
package com.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.draberen.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AllInOneActivityTest {

    private final Intent main = new Intent(Intent.ACTION_MAIN);

    @Before
    public void setUp() {
        TestHost.registerStandIns();
    }

    @Test
    public void consentIsAskedAfterARefusalAndAnAgreeIsRemembered() {
        // A first start shows the main screen at once: consent is taken as given until refused.
        AllInOneActivity first = TestHost.launch(AllInOneActivity.class, main);
        assertNull(TestHost.shownDialog());
        assertTrue(TestHost.visibleTexts(first).contains(first.getString(R.string.today)));

        // Stores a refusal, so the next launch has to ask for consent.
        GrantDialogs.setGranted(RuntimeEnvironment.getApplication(), false);
        AllInOneActivity refused = TestHost.launch(AllInOneActivity.class, main);
        AlertDialog dialog = (AlertDialog) TestHost.shownDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the click queued, which is what finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refused.isFinishing());

        AllInOneActivity asked = TestHost.launch(AllInOneActivity.class, main);
        dialog = (AlertDialog) TestHost.shownDialog();
        // Agreeing dismisses the dialog and keeps the activity, and the agreement is stored.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(asked.isFinishing());

        // A later launch with no dialog proves the agreement was remembered.
        TestHost.launch(AllInOneActivity.class, main);
        assertNull(TestHost.shownDialog());
    }

    @Test
    public void theTitleShowsTheMonthAndTodayComesBackToIt() {
        AllInOneActivity activity = TestHost.launch(AllInOneActivity.class, main);
        TextView title = (TextView) activity.findViewById(R.id.main_title);
        String thisMonth = title.getText().toString();

        EventInfo later = new EventInfo();
        later.eventType = CalendarController.EVENT_GO_TO;
        later.time = new com.android.calendar.time.ZonedTime();
        // 40 days is 3,456,000,000 ms ahead, and since no month is 40 days long the target always
        // lies in another month.
        later.time.set(CalendarController.getInstance(activity).getTime() + 40L * 24 * 3600 * 1000);
        CalendarController.getInstance(activity).sendEvent(this, later);
        assertFalse(thisMonth.equals(title.getText().toString()));

        // The today button has to bring back exactly the month text read at launch.
        activity.findViewById(R.id.today_button).performClick();
        assertEquals(thisMonth, title.getText().toString());
    }
}
