package com.android.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.sync.account.AvatarHelper;
import com.draberen.common.sync.db.SyncLogProvider;
import com.draberen.common.sync.http.AccountUrls;
import com.amap.api.services.help.Inputtips;
import com.android.calendar.agenda.AgendaItemView;
import com.android.calendar.config.WeatherHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.calendar.CalendarStandIn;
import standin.cloud.AccountServer;
import standin.contacts.ContactsStandIn;

/**
 * The host side of the program under Robolectric: registers the stand-ins for Android's calendar
 * and contacts providers (the app's own providers come from the manifest), the cloud account
 * service and the weather server (config/WeatherHost), launches a screen by Intent and writes what it shows.
 */
public final class TestHost {
    private static AccountServer accountServer;
    private static int startId;

    private TestHost() {
    }

    public static void registerStandIns() {
        Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        accountServer();
        WeatherHost.register();
        Inputtips.clearPlaces();
        HostGeocoder.reset();
        forgetScreens();
    }

    /**
     * The screens of the last test leave the app's account-sync singleton, as in a new process
     * (they never get onDestroy here, which would take their listeners off it).
     */
    public static void forgetScreens() {
        try {
            Field instance = AccountSyncManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The cloud account service's stand-in, started once on 127.0.0.1 with the certificate of
     * standin/cloud.p12, which this JVM trusts. The app's "cloud_server" setting points at it, as
     * account.cloudsync.example (the surefire argLine's hosts file names it), and the account
     * singletons and the sync log forget the last test's app, as in a new process.
     */
    public static AccountServer accountServer() {
        try {
            if (accountServer == null) {
                URL store = TestHost.class.getResource("/standin/cloud.p12");
                char[] password = "standin".toCharArray();
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = store.openStream()) {
                    keys.load(in, password);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(keyManagers.getKeyManagers(), null, null);
                System.setProperty("javax.net.ssl.trustStore", new File(store.toURI()).getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", "standin");
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                accountServer = AccountServer.start(ssl);
            }
            for (String name : new String[] {"instance", "currentAccount"}) {
                Field field = SmartisanAccountManager.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field field = AvatarHelper.class.getDeclaredField("account");
            field.setAccessible(true);
            field.set(null, null);
            field = SyncLogProvider.class.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        com.draberen.common.sync.calendar.SyncManager.getInstance().reset();
        String base = "https://account.cloudsync.example:" + accountServer.port();
        RuntimeEnvironment.getApplication().getSharedPreferences(AccountUrls.PREFS, 0).edit()
                .putString(AccountUrls.ACCOUNT_URL, base + "/v2/")
                .putString(AccountUrls.SYNC_URL, base + "/sync/v2/").commit();
        return accountServer;
    }

    /** A calendar of the device's local account, shown, that the user owns; returns its id. */
    public static long addLocalCalendar(String name) {
        return addCalendar(name, "local", "LOCAL");
    }

    /**
     * A calendar of a synced account (com.google) of that name, which is its owner; its events,
     * unlike a local calendar's, offer guests. Returns its id.
     */
    public static long addSyncedCalendar(String account) {
        return addCalendar(account, account, "com.google");
    }

    private static long addCalendar(String name, String account, String type) {
        ContentValues values = new ContentValues();
        values.put(Calendars.NAME, name);
        values.put(Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(Calendars.OWNER_ACCOUNT, account);
        values.put(Calendars.CALENDAR_COLOR, 0xFF3377DD);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.VISIBLE, 1);
        Uri uri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, type).build();
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values));
    }

    /** A contact of that name with that e-mail address, in the contacts provider. */
    public static void addContact(String name, String email) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long contact = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        String[][] rows = {{StructuredName.CONTENT_ITEM_TYPE, name}, {Email.CONTENT_ITEM_TYPE, email}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, contact);
            values.put(ContactsContract.Data.MIMETYPE, row[0]);
            values.put(ContactsContract.Data.DATA1, row[1]);
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    /**
     * Adds an event to the calendar through the calendar provider and returns its id: "yyyy-MM-dd
     * HH:mm Title" is an hour from then in the default time zone, "yyyy-MM-dd Title" an all-day
     * event.
     */
    public static long addEvent(long calendarId, String spec) {
        String[] parts = spec.trim().split(" ", 3);
        boolean timed = parts.length == 3 && parts[1].matches("\\d{1,2}:\\d{2}");
        String title = timed ? parts[2] : spec.trim().substring(parts[0].length()).trim();
        SimpleDateFormat format = new SimpleDateFormat(timed ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
        format.setTimeZone(timed ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC"));
        long start;
        try {
            start = format.parse(timed ? parts[0] + " " + parts[1] : parts[0]).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("not \"yyyy-MM-dd [HH:mm] title\": " + spec, e);
        }
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.TITLE, title);
        values.put(Events.DTSTART, start);
        values.put(Events.DTEND, start + (timed ? 3600_000L : 24 * 3600_000L));
        values.put(Events.ALL_DAY, timed ? 0 : 1);
        values.put(Events.EVENT_TIMEZONE, timed ? TimeZone.getDefault().getID() : "UTC");
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Events.CONTENT_URI, values));
    }

    /** Starts the activity the intent names, as Android does, and lets its main thread settle. */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // Android's clock (Robolectric's, from 1970) and the clock the app's code reads directly
        // are one on a device: the app schedules by both (month/PeriodicUpdateRunnable).
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Runs the main thread for a while, 2 s of its clock in small steps with real pauses, so the
     * app's loads in the background (loaders, threads) finish and reach the screen.
     */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Runs the starts of the app's service that its broadcasts and alarms asked for, in one
     * instance for all as on Android (the one given, else a new one), each until the service stops
     * itself for it; returns the instance. Others' starts are dropped.
     */
    public static <S extends Service> ServiceController<S> runStarts(Class<S> type, ServiceController<S> service) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (!type.getName().equals(started.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(type, started).create();
            }
            int id = ++startId;
            service.withIntent(started).startCommand(0, id);
            for (int wait = 0; shadowOf(service.get()).getStopSelfResultId() != id; wait++) {
                if (wait == 1000) {
                    throw new AssertionError(type.getSimpleName() + " did not finish its start");
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return service;
    }

    /** The dialog on top, or null when none shows. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the item of the dialog on top that shows text. */
    public static void choose(Activity activity, String text) {
        Dialog dialog = shownDialog();
        if (dialog == null) {
            throw new AssertionError("no dialog for " + text);
        }
        View item = find(dialog.getWindow().getDecorView(), text);
        if (item == null) {
            throw new AssertionError(text + " in " + visibleTexts(activity));
        }
        item.performClick();
        settle();
    }

    /** The view under view that shows text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the screens' worker threads and the main thread run until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("still not done");
        }
    }

    /** The texts the activity's window and the dialog on top show, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof AgendaItemView) {
            // An agenda row draws its texts itself: its title and time.
            texts.add(drawnText(view, "title") + " " + drawnText(view, "whenText"));
        }
        if (view instanceof DayView) {
            // The day view draws its events itself: the all-day ones, then the others by time.
            for (String list : new String[] {"allDayEvents", "events"}) {
                for (Object event : (List<?>) field(DayView.class, view, list)) {
                    texts.add(((CalendarEvent) event).title);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws a view frame by frame, 16 ms apart, for a view that animates in its own onDraw (the
     * settings switches, smartisanwidget/SwitchEx, change state when their thumb reaches an end).
     */
    public static void drawFrames(View view, int frames) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < frames; i++) {
            view.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static String drawnText(View view, String field) {
        return String.valueOf(field(AgendaItemView.class, view, field));
    }

    private static Object field(Class<?> owner, Object object, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes target/&lt;name&gt;.png (the window, and the dialog on top drawn over it) and
     * target/&lt;name&gt;.txt (the visible texts). Needs @GraphicsMode(NATIVE) to draw.
     */
    public static void dump(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            View content = popup.getContentView().getRootView();
            int[] at = new int[2];
            content.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            content.draw(canvas);
            canvas.restore();
        }
        Dialog dialog = shownDialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f,
                    (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".txt")) {
            out.write(String.join("\n", visibleTexts(activity)).concat("\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }
}
