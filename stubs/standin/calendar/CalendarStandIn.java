/*
 * Stand-in for Android's calendar provider (content://com.android.calendar), which Robolectric
 * lacks. Registered by tests and the start, never by the manifest.
 *
 * SQLite-backed and small: only the URIs, columns and query parameters the app's code uses.
 * Events and Instances return the calendar columns joined in, as Android's provider does; an
 * unknown column in a projection throws IllegalArgumentException. Instances are expanded from
 * RRULE/RDATE/EXRULE/EXDATE by InstanceExpander (lib-recur). An account that leaves the
 * AccountManager takes its calendars and their events with it.
 */
package standin.calendar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarStandIn extends ContentProvider {

    static final String[] CALENDAR_COLUMNS = {"account_name", "account_type", "_sync_id", "dirty",
            "deleted", "name", "calendar_displayName", "calendar_color", "calendar_color_index",
            "calendar_access_level", "visible", "sync_events", "calendar_location",
            "calendar_timezone", "ownerAccount", "isPrimary", "canOrganizerRespond",
            "canModifyTimeZone", "canPartiallyUpdate", "maxReminders", "allowedReminders",
            "allowedAvailability", "allowedAttendeeTypes", "cal_sync5"};

    static final String[] EVENT_COLUMNS = {"calendar_id", "title", "description", "eventLocation",
            "eventColor", "eventColor_index", "eventStatus", "dtstart", "dtend", "duration",
            "eventTimezone", "eventEndTimezone", "allDay", "accessLevel", "availability", "hasAlarm",
            "hasExtendedProperties", "rrule", "rdate", "exrule", "exdate", "original_id",
            "original_sync_id", "originalInstanceTime", "originalAllDay", "lastDate",
            "hasAttendeeData", "guestsCanModify", "guestsCanInviteOthers", "guestsCanSeeGuests",
            "organizer", "isOrganizer", "_sync_id", "dirty", "deleted", "lastSynced", "sync_data5",
            "sync_data10"};

    /** The calendar columns that Events, Instances and CalendarAlerts rows carry. */
    static final String[] JOINED_COLUMNS = {"account_name", "account_type", "calendar_displayName",
            "calendar_color", "calendar_color_index", "calendar_access_level", "visible",
            "sync_events", "calendar_timezone", "ownerAccount", "isPrimary", "canOrganizerRespond",
            "canModifyTimeZone", "canPartiallyUpdate", "maxReminders", "allowedReminders",
            "allowedAvailability", "allowedAttendeeTypes"};

    static final String[] INSTANCE_COLUMNS = {"event_id", "begin", "end", "startDay", "endDay",
            "startMinute", "endMinute"};

    static final String[] REMINDER_COLUMNS = {"event_id", "minutes", "method"};

    static final String[] ATTENDEE_COLUMNS = {"event_id", "attendeeName", "attendeeEmail",
            "attendeeStatus", "attendeeRelationship", "attendeeType", "attendeeIdentity",
            "attendeeIdNamespace"};

    static final String[] ALERT_COLUMNS = {"event_id", "begin", "end", "alarmTime", "creationTime",
            "receivedTime", "notifyTime", "state", "minutes"};

    static final String[] PROPERTY_COLUMNS = {"event_id", "name", "value"};

    private static final String EVENTS_VIEW = "view_events AS Events";

    /** One table the provider serves: its rows, how queries read them, where changes are told. */
    static final class Table {
        final String name;
        final String from;
        final String path;
        final HashMap<String, String> columns = new HashMap<>();

        Table(String name, String from, String path) {
            this.name = name;
            this.from = from;
            this.path = path;
        }

        Table map(String qualifier, String... names) {
            for (String column : names) {
                columns.put(column, qualifier == null ? column
                        : qualifier + "." + column + " AS " + column);
            }
            return this;
        }

        Uri uri() {
            return Uri.parse("content://" + CalendarContract.AUTHORITY + "/" + path);
        }
    }

    static final Table CALENDARS = new Table("Calendars", "Calendars", "calendars")
            .map(null, "_id").map(null, CALENDAR_COLUMNS);
    static final Table EVENTS = new Table("Events", EVENTS_VIEW, "events")
            .map(null, "_id").map(null, EVENT_COLUMNS).map(null, JOINED_COLUMNS);
    static final Table INSTANCES = new Table("Instances",
            "Instances INNER JOIN " + EVENTS_VIEW + " ON (Instances.event_id = Events._id)",
            "instances/when").map("Instances", "_id").map("Instances", INSTANCE_COLUMNS)
            .map("Events", EVENT_COLUMNS).map("Events", JOINED_COLUMNS);
    static final Table REMINDERS = new Table("Reminders", "Reminders", "reminders")
            .map(null, "_id").map(null, REMINDER_COLUMNS);
    static final Table ATTENDEES = new Table("Attendees", "Attendees", "attendees")
            .map(null, "_id").map(null, ATTENDEE_COLUMNS);
    static final Table ALERTS = new Table("CalendarAlerts",
            "CalendarAlerts INNER JOIN " + EVENTS_VIEW + " ON (CalendarAlerts.event_id = Events._id)",
            "calendar_alerts").map("CalendarAlerts", "_id").map("CalendarAlerts", ALERT_COLUMNS)
            .map("Events", EVENT_COLUMNS).map("Events", JOINED_COLUMNS);
    static final Table PROPERTIES = new Table("ExtendedProperties", "ExtendedProperties",
            "extendedproperties").map(null, "_id").map(null, PROPERTY_COLUMNS);

    private static final Table[] TABLES = {CALENDARS, EVENTS, REMINDERS, ATTENDEES, ALERTS, PROPERTIES};
    /** Tables whose rows belong to an event; app writes but alerts mark that event dirty. */
    private static final Table[] EVENT_CHILDREN = {REMINDERS, ATTENDEES, ALERTS, PROPERTIES};

    private static final int WHEN = 100, WHEN_BY_DAY = 101, SEARCH = 102, SEARCH_BY_DAY = 103;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Codes 2*i and 2*i+1 are TABLES[i] and one of its rows.
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(CalendarContract.AUTHORITY, TABLES[i].path, 2 * i);
            MATCHER.addURI(CalendarContract.AUTHORITY, TABLES[i].path + "/#", 2 * i + 1);
        }
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when/*/*", WHEN);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/whenbyday/*/*", WHEN_BY_DAY);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/search/*/*/*", SEARCH);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/searchbyday/*/*/*", SEARCH_BY_DAY);
    }

    private SQLiteOpenHelper helper;
    /** The device's accounts when last heard. */
    private final Set<Account> accounts = new HashSet<>();

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "standin-calendar.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        AccountManager accountManager = AccountManager.get(getContext());
        Collections.addAll(accounts, accountManager.getAccounts());
        accountManager.addOnAccountsUpdatedListener(this::onAccountsUpdated, null, false);
        return true;
    }

    /** Like Android's provider: an account that leaves the device takes its calendars and events. */
    private void onAccountsUpdated(Account[] now) {
        Set<Account> left = new HashSet<>(accounts);
        left.removeAll(Arrays.asList(now));
        accounts.clear();
        Collections.addAll(accounts, now);
        for (Account account : left) {
            delete(CalendarContract.Calendars.CONTENT_URI, "account_name=? AND account_type=?",
                    new String[] {account.name, account.type});
        }
    }

    private static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, _sync_id TEXT, dirty INTEGER DEFAULT 0, deleted INTEGER NOT NULL"
                + " DEFAULT 0, name TEXT, calendar_displayName TEXT, calendar_color INTEGER,"
                + " calendar_color_index TEXT, calendar_access_level INTEGER, visible INTEGER NOT NULL"
                + " DEFAULT 1, sync_events INTEGER NOT NULL DEFAULT 0, calendar_location TEXT,"
                + " calendar_timezone TEXT, ownerAccount TEXT, isPrimary INTEGER,"
                + " canOrganizerRespond INTEGER NOT NULL DEFAULT 1, canModifyTimeZone INTEGER DEFAULT 1,"
                + " canPartiallyUpdate INTEGER DEFAULT 0, maxReminders INTEGER DEFAULT 5,"
                + " allowedReminders TEXT DEFAULT '0,1', allowedAvailability TEXT DEFAULT '0,1',"
                + " allowedAttendeeTypes TEXT DEFAULT '0,1,2', cal_sync5 TEXT)");
        db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER"
                + " NOT NULL, title TEXT, description TEXT, eventLocation TEXT, eventColor INTEGER,"
                + " eventColor_index TEXT, eventStatus INTEGER DEFAULT 0, dtstart INTEGER, dtend INTEGER,"
                + " duration TEXT, eventTimezone TEXT, eventEndTimezone TEXT, allDay INTEGER NOT NULL"
                + " DEFAULT 0, accessLevel INTEGER NOT NULL DEFAULT 0, availability INTEGER NOT NULL"
                + " DEFAULT 0, hasAlarm INTEGER NOT NULL DEFAULT 0, hasExtendedProperties INTEGER NOT"
                + " NULL DEFAULT 0, rrule TEXT, rdate TEXT, exrule TEXT, exdate TEXT, original_id"
                + " INTEGER, original_sync_id TEXT, originalInstanceTime INTEGER, originalAllDay"
                + " INTEGER, lastDate INTEGER, hasAttendeeData INTEGER NOT NULL DEFAULT 0,"
                + " guestsCanModify INTEGER NOT NULL DEFAULT 0, guestsCanInviteOthers INTEGER NOT NULL"
                + " DEFAULT 1, guestsCanSeeGuests INTEGER NOT NULL DEFAULT 1, organizer TEXT,"
                + " isOrganizer INTEGER, _sync_id TEXT, dirty INTEGER DEFAULT 0, deleted INTEGER NOT"
                + " NULL DEFAULT 0, lastSynced INTEGER DEFAULT 0, sync_data5 TEXT, sync_data10 TEXT)");
        db.execSQL("CREATE TABLE Instances (_id INTEGER PRIMARY KEY, event_id INTEGER, begin INTEGER,"
                + " end INTEGER, startDay INTEGER, endDay INTEGER, startMinute INTEGER,"
                + " endMinute INTEGER)");
        db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER"
                + " NOT NULL, minutes INTEGER, method INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER"
                + " NOT NULL, attendeeName TEXT, attendeeEmail TEXT, attendeeStatus INTEGER,"
                + " attendeeRelationship INTEGER, attendeeType INTEGER, attendeeIdentity TEXT,"
                + " attendeeIdNamespace TEXT)");
        db.execSQL("CREATE TABLE CalendarAlerts (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id"
                + " INTEGER NOT NULL, begin INTEGER NOT NULL, end INTEGER NOT NULL, alarmTime INTEGER"
                + " NOT NULL, creationTime INTEGER NOT NULL DEFAULT 0, receivedTime INTEGER NOT NULL"
                + " DEFAULT 0, notifyTime INTEGER NOT NULL DEFAULT 0, state INTEGER NOT NULL,"
                + " minutes INTEGER)");
        db.execSQL("CREATE TABLE ExtendedProperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id"
                + " INTEGER NOT NULL, name TEXT, value TEXT)");
        db.execSQL("CREATE VIEW view_events AS SELECT Events._id AS _id, "
                + TextUtils.join(", ", qualified("Events", EVENT_COLUMNS)) + ", "
                + TextUtils.join(", ", qualified("Calendars", JOINED_COLUMNS))
                + " FROM Events JOIN Calendars ON (Events.calendar_id = Calendars._id)");
    }

    private static String[] qualified(String table, String[] columns) {
        String[] result = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            result[i] = table + "." + columns[i];
        }
        return result;
    }

    private static Table table(int match, Uri uri) {
        if (match < 0 || match >= 2 * TABLES.length) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match / 2];
    }

    /**
     * Only a value Boolean.parseBoolean reads as true (the word true, in any case) marks a sync
     * adapter here; Android's provider takes any value other than false or 0 as true.
     */
    static boolean isSyncAdapter(Uri uri) {
        return Boolean.parseBoolean(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER));
    }

    /**
     * The row id of an item URI, and for calendars and events the account of the account_name and
     * account_type query parameters, as a where clause over the table's query form; its values
     * go to args.
     */
    private static String rowFilter(int match, Uri uri, List<String> args) {
        Table table = table(match, uri);
        List<String> where = new ArrayList<>();
        if (match % 2 == 1) {
            where.add(table.columns.get("_id").split(" AS ")[0] + "=?");
            args.add(String.valueOf(ContentUris.parseId(uri)));
        }
        String accountName = uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME);
        String accountType = uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE);
        if ((table == CALENDARS || table == EVENTS) && accountName != null && accountType != null) {
            where.add("account_name=? AND account_type=?");
            args.add(accountName);
            args.add(accountType);
        }
        return where.isEmpty() ? null : TextUtils.join(" AND ", where);
    }

    /** The filter and the caller's selection as one where clause; selectionArgs follow in args. */
    private static String and(String filter, String selection, String[] selectionArgs,
            List<String> args) {
        if (selectionArgs != null) {
            Collections.addAll(args, selectionArgs);
        }
        return filter == null ? selection : TextUtils.isEmpty(selection) ? filter
                : "(" + filter + ") AND (" + selection + ")";
    }

    /** "?,?,...", one for each of n values. */
    private static String placeholders(int n) {
        return TextUtils.join(",", Collections.nCopies(n, "?"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        List<String> args = new ArrayList<>();
        Cursor cursor;
        if (match >= WHEN) {
            List<String> segments = uri.getPathSegments();
            long first = Long.parseLong(segments.get(2));
            long last = Long.parseLong(segments.get(3));
            boolean byDay = match == WHEN_BY_DAY || match == SEARCH_BY_DAY;
            String where = byDay ? "Instances.startDay<=? AND Instances.endDay>=?"
                    : "Instances.begin<=? AND Instances.end>=?";
            args.add(String.valueOf(last));
            args.add(String.valueOf(first));
            if (match == SEARCH || match == SEARCH_BY_DAY) {
                where += searchFilter(segments.get(4), args);
            }
            qb.setTables(INSTANCES.from);
            qb.setProjectionMap(INSTANCES.columns);
            selection = and(where, selection, selectionArgs, args);
            synchronized (this) {
                // Instances are expanded afresh for each query, over the range it asks for.
                if (byDay) {
                    InstanceExpander.expand(db, InstanceExpander.dayStart(first) - InstanceExpander.DAY,
                            InstanceExpander.dayStart(last + 2));
                } else {
                    InstanceExpander.expand(db, first, last);
                }
                cursor = qb.query(db, projection, selection, args.toArray(new String[0]), null, null,
                        sortOrder);
                cursor.getCount();
            }
        } else {
            Table table = table(match, uri);
            qb.setTables(table.from);
            qb.setProjectionMap(table.columns);
            selection = and(rowFilter(match, uri, args), selection, selectionArgs, args);
            cursor = qb.query(db, projection, selection, args.toArray(new String[0]), null, null,
                    sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), CalendarContract.CONTENT_URI);
        return cursor;
    }

    /** Each word of the search must stand in the title, description or location; args get it. */
    private static String searchFilter(String query, List<String> args) {
        StringBuilder where = new StringBuilder();
        for (String word : query.trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            String like = "%" + word.replace("#", "##").replace("%", "#%").replace("_", "#_") + "%";
            where.append(" AND (");
            String or = "";
            for (String column : new String[] {"title", "description", "eventLocation"}) {
                where.append(or).append("Events.").append(column).append(" LIKE ? ESCAPE '#'");
                args.add(like);
                or = " OR ";
            }
            where.append(")");
        }
        return where.toString();
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match >= WHEN) {
            return "vnd.android.cursor.dir/event-instance";
        }
        Table table = table(match, uri);
        // Every table but Events gets null here, while Android's provider also names types for
        // reminders and calendar alerts.
        if (table != EVENTS) {
            return null;
        }
        return match % 2 == 1 ? "vnd.android.cursor.item/event" : "vnd.android.cursor.dir/event";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        Table table = table(match, uri);
        if (match % 2 == 1) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        boolean syncAdapter = isSyncAdapter(uri);
        ContentValues row = new ContentValues(values);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (table == CALENDARS) {
            for (String key : new String[] {"account_name", "account_type"}) {
                if (!row.containsKey(key) && uri.getQueryParameter(key) != null) {
                    row.put(key, uri.getQueryParameter(key));
                }
            }
        } else if (table == EVENTS) {
            for (String key : new String[] {"calendar_id", "dtstart", "eventTimezone"}) {
                if (row.get(key) == null) {
                    throw new IllegalArgumentException("Event values must include " + key);
                }
            }
            if (row.get("dtend") == null && row.get("duration") == null) {
                throw new IllegalArgumentException("Event values must include dtend or duration");
            }
            if (!syncAdapter) {
                row.put("dirty", 1);
            }
        } else if (!syncAdapter && table != ALERTS) {
            markEventsDirty(db, "?", new String[] {String.valueOf(row.getAsLong("event_id"))});
        }
        if (table == REMINDERS) {
            dropScheduledAlerts(db, "?", new String[] {String.valueOf(row.getAsLong("event_id"))});
        }
        long id = db.insertOrThrow(table.name, null, row);
        notifyChange(table, syncAdapter);
        return ContentUris.withAppendedId(table.uri(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        Table table = table(match, uri);
        boolean syncAdapter = isSyncAdapter(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] ids = matchingIds(db, match, uri, selection, selectionArgs);
        if (ids.length == 0) {
            return 0;
        }
        String in = placeholders(ids.length);
        ContentValues row = new ContentValues(values);
        if (!syncAdapter && (table == CALENDARS || table == EVENTS)) {
            row.put("dirty", 1);
        } else if (!syncAdapter && table != ALERTS) {
            markEventsDirty(db, "SELECT event_id FROM " + table.name + " WHERE _id IN (" + in + ")",
                    ids);
        }
        if (table == EVENTS) {
            dropScheduledAlerts(db, in, ids);
        } else if (table == REMINDERS) {
            dropScheduledAlerts(db, "SELECT event_id FROM Reminders WHERE _id IN (" + in + ")", ids);
        }
        int count = db.update(table.name, row, "_id IN (" + in + ")", ids);
        notifyChange(table, syncAdapter);
        return count;
    }

    /**
     * Like Android's provider: an app's delete of a synced event only marks it deleted and dirty
     * for the sync adapter; other deletes remove the rows, and an event's or calendar's rows with
     * them.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        Table table = table(match, uri);
        boolean syncAdapter = isSyncAdapter(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] ids = matchingIds(db, match, uri, selection, selectionArgs);
        if (ids.length == 0) {
            return 0;
        }
        int count = ids.length;
        String in = placeholders(count);
        db.beginTransaction();
        try {
            if (table == CALENDARS) {
                deleteEvents(db, "SELECT _id FROM Events WHERE calendar_id IN (" + in + ")", ids);
                db.delete(table.name, "_id IN (" + in + ")", ids);
            } else if (table == EVENTS && syncAdapter) {
                deleteEvents(db, in, ids);
            } else if (table == EVENTS) {
                ContentValues marked = new ContentValues();
                marked.put("deleted", 1);
                marked.put("dirty", 1);
                String synced = "_sync_id IS NOT NULL AND _sync_id != ''";
                db.update("Events", marked, "_id IN (" + in + ") AND " + synced, ids);
                dropScheduledAlerts(db, in, ids);
                deleteEvents(db, "SELECT _id FROM Events WHERE _id IN (" + in + ") AND NOT (" + synced
                        + ")", ids);
            } else {
                if (table == REMINDERS) {
                    dropScheduledAlerts(db, "SELECT event_id FROM Reminders WHERE _id IN (" + in + ")", ids);
                }
                if (table != ALERTS) {
                    markEventsDirty(db, "SELECT event_id FROM " + table.name + " WHERE _id IN (" + in
                            + ")", ids);
                }
                db.delete(table.name, "_id IN (" + in + ")", ids);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(table, syncAdapter);
        return count;
    }

    /** The ids of the rows of the URI that the selection picks. */
    private String[] matchingIds(SQLiteDatabase db, int match, Uri uri, String selection,
            String[] selectionArgs) {
        Table table = table(match, uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Android writes the alerts' own table, where "_id" names one column.
        qb.setTables(table == ALERTS ? table.name : table.from);
        qb.setProjectionMap(table.columns);
        List<String> args = new ArrayList<>();
        selection = and(rowFilter(match, uri, args), selection, selectionArgs, args);
        List<String> ids = new ArrayList<>();
        try (Cursor cursor = qb.query(db, new String[] {"_id"}, selection,
                args.toArray(new String[0]), null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return ids.toArray(new String[0]);
    }

    /** Removes the events that eventIds (placeholders or a SELECT over args) names, with their rows. */
    private static void deleteEvents(SQLiteDatabase db, String eventIds, String[] args) {
        for (Table child : EVENT_CHILDREN) {
            db.delete(child.name, "event_id IN (" + eventIds + ")", args);
        }
        db.delete("Events", "_id IN (" + eventIds + ")", args);
    }

    private static void markEventsDirty(SQLiteDatabase db, String eventIds, String[] args) {
        db.execSQL("UPDATE Events SET dirty = 1 WHERE _id IN (" + eventIds + ")", args);
    }

    /**
     * Like Android's provider: the alerts of changed events or reminders that have not gone off
     * go; the app (alerts/AlertService) puts them in again from the events as they are now.
     */
    private static void dropScheduledAlerts(SQLiteDatabase db, String eventIds, String[] args) {
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = String.valueOf(CalendarContract.CalendarAlerts.STATE_SCHEDULED);
        db.delete("CalendarAlerts", "event_id IN (" + eventIds + ") AND state=?", all);
    }

    /**
     * Tells the table's observers, and as Android's provider does, a change of the calendar (not of
     * its alerts) goes to apps as the PROVIDER_CHANGED broadcast, which schedules their reminders.
     * Android hands it to each receiver whose filter, data too, matches; Robolectric matches a
     * manifest receiver by its action alone, so each one the package manager finds gets it by name.
     */
    private void notifyChange(Table table, boolean syncAdapter) {
        getContext().getContentResolver().notifyChange(table.uri(), null, !syncAdapter);
        if (table != ALERTS) {
            Intent changed = new Intent(Intent.ACTION_PROVIDER_CHANGED, CalendarContract.CONTENT_URI);
            for (ResolveInfo receiver : getContext().getPackageManager().queryBroadcastReceivers(changed, 0)) {
                getContext().sendBroadcast(new Intent(changed).setClassName(receiver.activityInfo.packageName,
                        receiver.activityInfo.name));
            }
        }
    }
}
