package com.android.calendar.attendee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.ListView;

import com.android.calendar.TestHost;
import com.draberen.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The guests' screens, launched by the intents of the edit screen's guests row
 * (event/AddAttendeeClickListener): the address and contacts picker when there are no guests yet,
 * the guest list when there are; each returns the guests under "key attendees".
 */
@RunWith(RobolectricTestRunner.class)
public class AttendeeScreensTest {
    @Before
    public void setUp() {
        TestHost.registerStandIns();
    }

    private AddAttendeeFromContactActivity openPicker() {
        Intent intent = new Intent("com.android.contact.activities.ContactSelectionActivity.pickEmails");
        return TestHost.launch(AddAttendeeFromContactActivity.class, intent);
    }

    private static void type(AddAttendeeFromContactActivity activity, String text) {
        activity.recipientView.getEditText().append(text);
        TestHost.settle();
    }

    private static List<String> returned(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<String> emails = new ArrayList<>();
        ArrayList<AttendBean> beans = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra("key attendees");
        for (AttendBean bean : beans) {
            emails.add(bean.getName() + " " + bean.getEmail());
        }
        return emails;
    }

    @Test
    public void addsATypedAddress() {
        AddAttendeeFromContactActivity activity = openPicker();
        type(activity, "ann@example.com ");
        assertTrue(TestHost.visibleTexts(activity).contains("ann@example.com"));
        activity.findViewById(R.id.action_done).performClick();
        assertEquals(List.of(" ann@example.com"), returned(activity));
    }

    @Test
    public void addsAContactFoundByName() {
        long contact = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        insert(contact, StructuredName.CONTENT_ITEM_TYPE, "Anna Berg");
        insert(contact, Email.CONTENT_ITEM_TYPE, "anna@example.com");
        AddAttendeeFromContactActivity activity = openPicker();
        type(activity, "berg");
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestHost.settle();
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(TestHost.visibleTexts(activity).contains("Anna Berg(anna@example.com)"));
        activity.onBackPressed();
        assertEquals(List.of("Anna Berg anna@example.com"), returned(activity));
    }

    @Test
    public void refusesAMalformedAddress() {
        AddAttendeeFromContactActivity activity = openPicker();
        type(activity, "bob@example;");
        assertEquals("Not an e-mail address", ShadowToast.getTextOfLatestToast());
        assertEquals("bob@example;", activity.recipientView.getText());
        assertTrue(activity.recipientView.hasUncommittedInvalid());
        activity.findViewById(R.id.action_done).performClick();
        assertEquals(List.of(), returned(activity));
    }

    @Test
    public void removesAGuestInEditMode() {
        ArrayList<AttendBean> guests = new ArrayList<>();
        guests.add(new AttendBean("ann@example.com", "Ann"));
        guests.add(new AttendBean("bob@example.com", "Bob"));
        Intent intent = new Intent().putParcelableArrayListExtra("key attendees", guests);
        AddAttendActivity activity = TestHost.launch(AddAttendActivity.class, intent);
        ListView list = activity.findViewById(R.id.attend_listview);
        View edit = activity.findViewById(R.id.action_done);
        edit.performClick();
        TestHost.settle();
        assertEquals("Done", ((android.widget.TextView) edit).getText().toString());
        assertFalse(activity.findViewById(R.id.add_contact).isEnabled());
        // the header is the list's first child, Ann's row the second
        list.getChildAt(1).findViewById(R.id.remove).performClick();
        TestHost.settle();
        assertFalse(TestHost.visibleTexts(activity).contains("Ann"));
        activity.onBackPressed();
        TestHost.settle();
        assertEquals("Edit", ((android.widget.TextView) edit).getText().toString());
        activity.findViewById(R.id.action_cancel).performClick();
        assertEquals(List.of("Bob bob@example.com"), returned(activity));
    }

    /** The edit screen's address check (com.android.b.a_2) before guests are saved. */
    @Test
    public void validatorTakesOneAddress() {
        com.android.b.a_2 validator = new com.android.b.a_2(null);
        assertTrue(validator.isValid("ann@example.com"));
        assertTrue(validator.isValid("Ann Berg <ann@example.com>"));
        assertFalse(validator.isValid("ann@example.com, bob@example.com"));
        assertFalse(validator.isValid("ann"));
        assertFalse(validator.isValid("ann@"));
        assertTrue(new com.android.b.a_2("example.com").isValid("ann"));
    }

    private static Uri insert(Uri uri, ContentValues values) {
        return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    private static void insert(long contact, String mimeType, String data) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, contact);
        values.put(ContactsContract.Data.MIMETYPE, mimeType);
        values.put(ContactsContract.Data.DATA1, data);
        insert(ContactsContract.Data.CONTENT_URI, values);
    }
}
