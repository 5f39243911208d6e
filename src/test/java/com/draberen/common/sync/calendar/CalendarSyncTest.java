package com.draberen.common.sync.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.calendar.TestHost;
import com.android.calendar.setting.CloudSyncActivity;
import com.draberen.common.accounts.CloudAccountTest;
import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.accounts.SyncAdapterCalendarService;
import com.draberen.common.sync.R;
import com.draberen.common.sync.ResetPasswordDialogActivity;
import com.draberen.common.sync.account.AccountConfig;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.calendar2.CalendarCreator;
import com.draberen.common.sync.services.CommonSyncService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import standin.cloud.AccountServer;
import standin.cloud.CalendarStore;

/**
 * Two-way calendar sync with the cloud account, against the sync server's stand-in: signed in
 * from the settings (reached from the launcher) with sync turned on there, the app's own triggers
 * run it (Android's sync manager calling the account's sync adapter after a local change, and
 * the alarm the app sets after each sync), and the started sync service runs as Android runs it.
 * Also the re-login dialog that the account opens when the server asks for the password again.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CalendarSyncTest {

    private Application app;
    private CalendarStore server;
    private String uid;
    private Account account;
    private CloudSyncActivity cloud;
    private ServiceController<CommonSyncService> syncService;
    private int startId;

    @Before
    public void signInAndSyncOnce() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestHost.registerStandIns();
        AccountServer accounts = TestHost.accountServer();
        server = accounts.calendars();
        network(true);
        String phone = "13900000000";
        for (int n = 1; accounts.user(phone) != null; n++) {
            phone = String.valueOf(13900000000L + n);
        }
        String email = "sync" + phone + "@example.com";
        uid = accounts.addUser(phone, email, "secret12").uid;
        account = new Account(email, AccountConfig.accountName);

        cloud = CloudAccountTest.openFromSettings();
        tapText("Sign in");
        CloudAccountTest.waitFor(() -> showing(R.id.login_button));
        ((EditText) view(R.id.account_input)).setText(phone);
        ((EditText) view(R.id.password_input)).setText("secret12");
        view(R.id.login_button).performClick();
        CloudAccountTest.waitFor(() -> showing(R.id.confirm));
        view(R.id.confirm).performClick();
        CloudAccountTest.waitFor(() -> showing(R.id.primarySwitch));
        // agreeing turned sync on and asked for it: the first sync puts the account's calendar up
        settle();
        assertEquals(1, server.changes(uid, "").getJSONObject("calendar")
                .getJSONObject("replace").length());
    }

    @After
    public void stopSyncService() {
        if (syncService != null) {
            syncService.destroy();
        }
    }

    @Test
    public void anEventMadeHereReachesTheServerAndItsChangeThereComesBack() throws Exception {
        long id = addEvent("Dentist");
        androidSyncsAfterChange();
        JSONObject sent = serverEvent("Dentist");
        assertEquals(sent.getString("sync_id"), local(id, Events._SYNC_ID));
        assertEquals(calendarSyncId(), sent.getString("calendar_sync_id"));

        server.changeEvent(uid, sent.getString("sync_id"),
                new JSONObject().put(Events.TITLE, "Dentist at 9"));
        alarmGoesOff();
        assertEquals("Dentist at 9", local(id, Events.TITLE));
        assertEquals("0", local(id, Events.DIRTY));
    }

    @Test
    public void aDeleteGoesBothWays() throws Exception {
        long here = addEvent("Gym");
        long there = addEvent("Lunch");
        androidSyncsAfterChange();
        String lunch = serverEvent("Lunch").getString("sync_id");

        app.getContentResolver().delete(ContentUris.withAppendedId(Events.CONTENT_URI, here),
                null, null);
        server.deleteEvent(uid, lunch);
        androidSyncsAfterChange();
        assertEquals(List.of(), titlesOnServer());
        assertEquals(0, count(Events.CONTENT_URI, Events._ID + " IN (?,?)", here, there));
    }

    @Test
    public void aCalendarWithNoNameIsFoldedIntoTheAccountsCalendar() throws Exception {
        // a second calendar of the account, with no name: the sync keeps one calendar an account
        Uri extra = new CalendarCreator(app).createCalendar(account.name, account.type, "", "");
        long id = addEvent("Dentist", ContentUris.parseId(extra));
        androidSyncsAfterChange();
        assertEquals(0, count(Calendars.CONTENT_URI, Calendars._ID + "=?",
                ContentUris.parseId(extra)));
        assertEquals(String.valueOf(calendarId()), local(id, Events.CALENDAR_ID));
    }

    @Test
    public void aCalendarColourSentAsUnsignedArgbKeepsItsColour() throws Exception {
        // another device of the user sends the calendar's colour as an unsigned ARGB number
        JSONObject calendar = server.changes(uid, "").getJSONObject("calendar")
                .getJSONObject("replace").getJSONObject(calendarSyncId());
        server.upload(uid, new JSONObject().put("calendar",
                new JSONArray().put(calendar.put(Calendars.CALENDAR_COLOR, 0xFF0000FFL))), "");
        alarmGoesOff();
        assertEquals(String.valueOf(0xFF0000FF), calendar(Calendars.CALENDAR_COLOR));
    }

    @Test
    public void anEventWithNoStatusCountsAsSynced() throws Exception {
        // an event need not be written with a status, so it can have none
        long id = addEvent("Dentist");
        ContentValues noStatus = new ContentValues();
        noStatus.putNull(Events.STATUS);
        app.getContentResolver().update(ContentUris.withAppendedId(Events.CONTENT_URI, id),
                noStatus, null, null);
        androidSyncsAfterChange();
        assertEquals("1", CloudSyncUtil.getCount(app, 2));
    }

    @Test
    public void syncOffStopsIt() throws Exception {
        // sync is on Wi-Fi only, as it starts: on a mobile network a change here stays here
        network(false);
        addEvent("Walk");
        androidSyncsAfterChange();
        assertEquals(List.of(), titlesOnServer());
        // "Wi-Fi only" off on the settings screen: the next sync goes over the mobile network
        tapSwitch(R.id.secondarySwitch);
        androidSyncsAfterChange();
        assertEquals(List.of("Walk"), titlesOnServer());

        // the sync switch off: no trigger syncs any more, on Wi-Fi either
        network(true);
        tapSwitch(R.id.primarySwitch);
        assertFalse(ContentResolver.getSyncAutomatically(account, "com.android.calendar"));
        addEvent("Run");
        androidSyncsAfterChange();
        alarmGoesOff();
        assertEquals(List.of("Walk"), titlesOnServer());
    }

    @Test
    public void theReLoginDialogGivesTheSyncANewTicket() throws Exception {
        String before = ticket();
        // what the sync's HTTP layer tells the account when the server asks for the password again
        SmartisanAccountManager.getInstance(app).onAccountError(1223);
        shadowOf(Looper.getMainLooper()).idle();
        ResetPasswordDialogActivity relogin = TestHost.launch(ResetPasswordDialogActivity.class,
                shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) TestHost.shownDialog();
        ((EditText) dialog.findViewById(R.id.passwordEdit)).setText("secret12");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CloudAccountTest.waitFor(relogin::isFinishing);
        assertNotEquals(before, ticket());

        addEvent("Haircut");
        androidSyncsAfterChange();
        serverEvent("Haircut");
    }

    // --- the app, and Android around it ---

    private String ticket() {
        return AccountManager.get(app).getUserData(account, "token");
    }

    private View view(int id) {
        return CloudAccountTest.screen(cloud).findViewById(id);
    }

    /** Taps the switch of a row of the sync settings screen, and lets what it starts run. */
    private void tapSwitch(int row) throws InterruptedException {
        view(row).findViewById(R.id.switchWidget).performClick();
        TestHost.drawFrames(view(row), 60);
        settle();
    }

    private boolean showing(int id) {
        return view(id) != null;
    }

    private void tapText(String text) {
        View screen = CloudAccountTest.screen(cloud);
        ArrayList<View> found = new ArrayList<>();
        screen.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View button : found) {
            if (button instanceof Button) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Wi-Fi connected or not; a mobile network is always there. */
    private void network(boolean wifi) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo
                .newInstance(wifi ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true,
                        wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo
                .newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    /**
     * Android's sync manager after a change to the calendar provider: it calls the account's sync
     * adapter (SyncAdapterCalendarService) for an upload; then the sync runs.
     */
    private void androidSyncsAfterChange() throws Exception {
        Service adapterService = Robolectric.setupService(SyncAdapterCalendarService.class);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                adapterService.onBind(new Intent("android.content.SyncAdapter")));
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        try {
            adapter.startSync(null, "com.android.calendar", account, extras);
        } finally {
            ShadowBinder.setCallingUid(Process.myUid());
        }
        settle();
    }

    /** The alarm the app set after its last sync goes off; then the sync runs. */
    private void alarmGoesOff() throws Exception {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        settle();
    }

    /**
     * Lets broadcasts reach their receivers and runs the services they start, one instance for
     * all its starts as on Android, until no sync waits or runs for two seconds.
     */
    private void settle() throws InterruptedException {
        SyncManager queue = SyncManager.getInstance();
        for (int quiet = 0; quiet < 20; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(app).getNextStartedService();
            String name = started != null ? started.getComponent().getClassName() : null;
            if (CommonSyncService.class.getName().equals(name)) {
                if (syncService == null) {
                    syncService = Robolectric.buildService(CommonSyncService.class, started)
                            .create();
                }
                syncService.withIntent(started).startCommand(0, ++startId);
                quiet = 0;
            } else if (started != null || queue.getTaskCount() > 0) {
                quiet = 0;
            } else {
                quiet++;
            }
            Thread.sleep(100);
        }
    }

    /** An event made in the account's calendar, as the app's editor saves one. */
    private long addEvent(String title) {
        return addEvent(title, calendarId());
    }

    /** An event made in this calendar, as the app's editor saves one. */
    private long addEvent(String title, long calendar) {
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calendar);
        values.put(Events.TITLE, title);
        values.put(Events.DTSTART, 1767258000000L);
        values.put(Events.DTEND, 1767261600000L);
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri uri = app.getContentResolver().insert(Events.CONTENT_URI, values);
        return ContentUris.parseId(uri);
    }

    private long calendarId() {
        return Long.parseLong(calendar(Calendars._ID));
    }

    private String calendarSyncId() {
        return calendar(Calendars._SYNC_ID);
    }

    private String calendar(String column) {
        try (Cursor cursor = app.getContentResolver().query(Calendars.CONTENT_URI,
                new String[] {column},
                Calendars.ACCOUNT_NAME + "=? AND " + Calendars.ACCOUNT_TYPE + "=?",
                new String[] {account.name, account.type}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    private String local(long id, String column) {
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, id);
        try (Cursor cursor = app.getContentResolver().query(uri, new String[] {column}, null, null,
                null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    private int count(Uri uri, String selection, long... ids) {
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
        }
        try (Cursor cursor = app.getContentResolver().query(uri, new String[] {"_id"}, selection,
                args, null)) {
            return cursor.getCount();
        }
    }

    private JSONObject serverEvent(String title) throws Exception {
        for (JSONObject event : server.events(uid)) {
            if (title.equals(event.optString(Events.TITLE))) {
                return event;
            }
        }
        throw new AssertionError("no event " + title + " on the server: " + server.events(uid));
    }

    private List<String> titlesOnServer() throws Exception {
        List<String> titles = new ArrayList<>();
        for (JSONObject event : server.events(uid)) {
            titles.add(event.optString(Events.TITLE));
        }
        return titles;
    }
}
