/*
 * Drives the account screens through Robolectric against a calendar provider seeded with one
 * Google account, its Work calendar and one event. setUp adds the account to the shadow
 * AccountManager, marks it syncable for the calendar authority, and inserts the calendar and the
 * event. Each test then launches a screen with TestHost, taps its views, and checks the provider,
 * the recorded sync requests and the toasts. The removal test checks that the account's calendar
 * and event rows go with it. The import tests read back, through copiedTitles, the local calendars
 * the copy creates.
 */
package com.android.calendar.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.widget.TextView;

import com.android.calendar.AccountSyncManager;
import com.android.calendar.TestHost;
import com.android.calendar.account.CalendarInfo;
import com.android.calendar.account.CalendarListAdapter;
import com.draberen.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * The screens the calendar manager opens for an account: one account's sync and removal, and the
 * copy of other accounts' events. Each is launched with the intent the manager fires.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Its name and type are reused as the calendar's owner and account columns and as the extras
     * that pick the account on the manage screen, so all of these must stay in step.
     */
    private final Account google = new Account("me@gmail.com", "com.google");
    private ContentResolver resolver;
    /**
     * Provider id of the Work calendar that setUp inserts; the event is filed under it.
     */
    private long work;

    @Before
    public void setUp() {
        TestHost.registerStandIns();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The account must exist in the shadow AccountManager so that removing it can later drop
        // the count from one to zero.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(google);
        ContentResolver.setIsSyncable(google, CalendarContract.AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(google, CalendarContract.AUTHORITY, true);
        ContentValues values = new ContentValues();
        values.put(Calendars.NAME, "Work");
        values.put(Calendars.CALENDAR_DISPLAY_NAME, "Work");
        values.put(Calendars.OWNER_ACCOUNT, google.name);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.CALENDAR_COLOR, 0xFF1E88E5);
        values.put(Calendars.VISIBLE, 1);
        // Account name and type can be written only through a URI that marks the caller as a sync
        // adapter, which is why the three query parameters are set; parseId takes the new row id
        // off the returned URI.
        work = ContentUris.parseId(resolver.insert(Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, google.name)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, google.type).build(), values));
        values = new ContentValues();
        values.put(Events.CALENDAR_ID, work);
        values.put(Events.TITLE, "Standup");
        // The event runs from 1709629200000 to 1709631000000 ms, a span of 1,800,000 ms, or 30
        // minutes, with UTC as its zone.
        values.put(Events.DTSTART, 1709629200000L);
        values.put(Events.DTEND, 1709631000000L);
        values.put(Events.EVENT_TIMEZONE, "UTC");
        resolver.insert(Events.CONTENT_URI, values);
    }

    @Test
    public void anAccountSyncsAndIsRemoved() throws Exception {
        // The manage screen finds its account from these two extras; the keys are the ones the
        // manager puts on the intent.
        AccountManageActivity screen = TestHost.launch(AccountManageActivity.class, new Intent()
                .putExtra("key_account_type", google.type).putExtra("key_account_name", google.name));
        TextView sync = (TextView) screen.findViewById(R.id.sync_account);
        sync.performClick();
        // While the sync runs, the button shows the busy text and stays disabled, and
        // ShadowContentResolver has recorded exactly one sync request for the account.
        assertEquals("Syncing…", sync.getText().toString());
        assertFalse(sync.isEnabled());
        assertEquals(1, ShadowContentResolver.getStatus(google, CalendarContract.AUTHORITY).syncRequests);
        // Reports the sync as finished, as the sync manager's callback would. Idling the main
        // looper lets any UI work that this posts run before the button is checked again.
        AccountSyncManager.getInstance(screen).onSync(AccountSyncManager.STATE_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sync now", sync.getText().toString());
        assertTrue(sync.isEnabled());

        screen.findViewById(R.id.delete_account).performClick();
        ((AlertDialog) TestHost.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(screen::isFinishing);
        assertEquals(0, AccountManager.get(screen).getAccounts().length);
        // Its calendar and the calendar's events go with it.
        shadowOf(Looper.getMainLooper()).idle();
        // Events.ACCOUNT_NAME and Calendars.ACCOUNT_NAME are the same account_name column name, so
        // one projection and one selection serve both tables.
        for (Uri table : new Uri[] {Calendars.CONTENT_URI, Events.CONTENT_URI}) {
            try (Cursor left = resolver.query(table, new String[] {Events.ACCOUNT_NAME},
                    Events.ACCOUNT_NAME + "=?", new String[] {google.name}, null)) {
                assertEquals(0, left.getCount());
            }
        }
    }

    /**
     * Opens the import of other accounts' events, as the manager does once it has listed the
     * calendars, and picks all the accounts it lists.
     */
    private ImportFromActivity openImport(int accounts) throws Exception {
        // Rows marked deleted are left out and the rest come sorted by account name; the try
        // closes the cursor as soon as setCursor returns.
        try (Cursor calendars = resolver.query(Calendars.CONTENT_URI, CalendarInfo.PROJECTION,
                "deleted !=1", null, "account_name")) {
            new CalendarListAdapter(RuntimeEnvironment.getApplication()).setCursor(calendars);
        }
        ImportFromActivity screen = TestHost.launch(ImportFromActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImportFromActivity.class));
        // The account list may fill in after launch, so this waits for exactly `accounts` rows.
        // Each row is then clicked once to pick it; getView with a null convertView builds a fresh
        // row for the click.
        TestHost.waitFor(() -> screen.adapter.getCount() == accounts);
        for (int i = 0; i < accounts; i++) {
            screen.adapter.getView(i, null, screen.listView).performClick();
        }
        return screen;
    }

    /** The titles of the events in the device's calendar of that name, which the copy made. */
    private List<String> copiedTitles(String calendar) {
        long copy;
        // The copy is looked for among calendars of account type LOCAL with that display name.
        // assertTrue fails with the name as its message when none exists, and only the first match
        // is used.
        try (Cursor found = resolver.query(Calendars.CONTENT_URI, new String[] {Calendars._ID},
                Calendars.CALENDAR_DISPLAY_NAME + "=? AND " + Calendars.ACCOUNT_TYPE + "=?",
                new String[] {calendar, "LOCAL"}, null)) {
            assertTrue(calendar, found.moveToFirst());
            copy = found.getLong(0);
        }
        List<String> titles = new ArrayList<>();
        try (Cursor copied = resolver.query(Events.CONTENT_URI, new String[] {Events.TITLE},
                Events.CALENDAR_ID + "=?", new String[] {String.valueOf(copy)}, null)) {
            while (copied.moveToNext()) {
                titles.add(copied.getString(0));
            }
        }
        return titles;
    }

    @Test
    public void anotherAccountsEventsAreCopiedToANewLocalCalendar() throws Exception {
        ImportFromActivity screen = openImport(1);
        // The row sums the account's calendars and events; here that is one of each, from setUp.
        assertEquals("1 calendar    1 event", ((TextView) screen.adapter.getView(0, null, screen.listView)
                .findViewById(R.id.account_detail)).getText().toString());
        screen.nextButton.performClick();
        AlertDialog confirm = (AlertDialog) TestHost.shownDialog();
        assertEquals("1 calendar with 1 event from me@gmail.com will be copied to this device.",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(screen::isFinishing);
        assertEquals("1 event imported", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Standup"), copiedTitles("Work (gmail)"));
    }

    @Test
    public void anAccountWithNoDotAfterItsAtIsCopiedToo() throws Exception {
        // Marks the second account syncable for the calendar authority, the same way setUp does
        // for google.
        ContentResolver.setIsSyncable(new Account("me@corp", google.type), CalendarContract.AUTHORITY, 1);
        TestHost.addEvent(TestHost.addSyncedCalendar("me@corp"), "2024-03-08 Offsite");
        ImportFromActivity screen = openImport(2);
        screen.nextButton.performClick();
        ((AlertDialog) TestHost.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(screen::isFinishing);
        // Two accounts are listed and both are picked, so the toast counts the events of both: one
        // each, two in all.
        assertEquals("2 events imported", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Standup"), copiedTitles("Work (gmail)"));
        // With no dot after the @, the whole domain is kept, so the test expects a calendar named
        // me@corp (corp).
        assertEquals(Arrays.asList("Offsite"), copiedTitles("me@corp (corp)"));
    }
}
