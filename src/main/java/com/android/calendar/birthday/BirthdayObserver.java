/*
 * Keeps a local birthday calendar in step with contact events. Contact changes and forced requests
 * are debounced through a handler that starts a background SyncTask; that task reads birthdays
 * from contacts, compares them with events already in the birthday calendar, and returns ids to
 * delete and entries to add. applySyncResult deletes first and inserts only after the delete
 * completes. Titles and descriptions are written in fixed forms so parseBirthday can turn them
 * back into entries for the comparison and for age text.
 */
package com.android.calendar.birthday;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.calendar.CalendarEventModel;
import com.android.calendar.CalendarUtils;
import com.android.calendar.ReminderEntry;
import com.android.calendar.account.CalendarInfo;
import com.android.calendar.dateparse.CalendarLog;
import com.android.calendar.dateparse.LocalAccountHelper;
import com.android.calendar.dateparse.LunarDate;
import com.android.calendar.dateparse.LunarHelper;
import com.android.calendar.event.BatchOperationHelper;
import com.android.calendar.time.XCalendarProperty;
import com.android.calendar.time.ZonedTime;
import com.android.recurrence.DayConverter;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class BirthdayObserver extends ContentObserver {

    /**
     * Column order matters: readBirthdays reads title at 0, description at 1 and id at 2, and
     * isOtherEventCursor reads the description at 1.
     */
    private static final String[] EVENT_PROJECTION = { CalendarContract.Events.TITLE,
        CalendarContract.Events.DESCRIPTION, CalendarContract.Events._ID };
    
    /**
     * Built with no looper argument, so it posts to the looper of the thread that creates the
     * observer; its messages come back as startSync calls.
     */
    private Handler handler = new BirthdayHandler(this);
    
    private SyncTask syncTask;
    
    private ZonedTime utcTime = new ZonedTime("UTC");
    
    Context context;

    // Set up a change observer to track changes to the content

    public BirthdayObserver(Handler handler, Context inContext) {
        super(handler);
        this.context = inContext;
        syncTask = new SyncTask(this);
        // Passing false for descendants means changes notified on paths below the contacts data
        // URI do not reach onChange.
        inContext.getContentResolver().registerContentObserver(
                android.net.Uri.withAppendedPath(
                        ContactsContract.AUTHORITY_URI, "data"), false, this);

    }

    @Override
    public void onChange(boolean selfUpdate) {
        super.onChange(selfUpdate);
        scheduleSync(10);
    }

    /**
     * Debounces syncs: each request drops a pending normal sync and posts its own message 600 ms
     * later. A forced request (11) also drops a pending forced one, but a normal request leaves a
     * pending forced one in place, so a later contact change cannot cancel a rebuild. Example:
     * five changes within 600 ms leave one message 10, sent 600 ms after the last.
     */
    private void scheduleSync(int what) {
        handler.removeMessages(10);
        if (what == 11) {
            handler.removeMessages(11);
        }

        handler.sendEmptyMessageDelayed(what, 600);
    }

    /**
     * Requests message 11, whose sync deletes every event in the birthday calendar and re-adds
     * every contact birthday.
     */
    public void forceSync(Context context) {
        scheduleSync(11);
    }

    void startSync(boolean isLanguageChange) {
        // An AsyncTask instance runs only once, so each sync builds a new task; cancelling the old
        // one keeps its onPostExecute from applying a stale result unless it has already finished.
        if (syncTask != null) {
            syncTask.cancel(true);
        }

        syncTask = new SyncTask(this);
        syncTask.setLanguageChanged(isLanguageChange);
        syncTask.execute();
    }

    /**
     * Reached from SyncTask.onPostExecute, and does nothing without a birthday account. Each new
     * entry becomes an event model, then an asynchronous delete starts with token 10, and
     * EventQueryCallback inserts the models only after it completes. Normal passes delete only the
     * listed ids; a language-change result deletes every event whose calendar_id is the birthday
     * calendar's.
     */
    synchronized void applySyncResult(Context context, BirthdaySyncResult result) {
        String where = null;
        String[] whereArgs = null;
        CalendarInfo account = LocalAccountHelper.getBirthdayAccount(context);
        if (account != null) {
            BatchOperationHelper eventSink = new BatchOperationHelper(context);
            List birthdayEvents = new ArrayList<CalendarEventModel>();
            for (BirthdayEntry entry : (List<BirthdayEntry>) result.getNewEvents()) {
                CalendarEventModel event = buildEventModel(context, account, entry);
                birthdayEvents.add(event);
            }
            EventQueryCallback callback = new EventQueryCallback(this, context, eventSink, birthdayEvents);
            where = "_id in (" + buildEventIdFilter(result) + ")";
            if (result.languageChanged) {
                where = "calendar_id = ?";
                whereArgs = new String[] {
                    String.valueOf(account.id) };
            }

            callback.startDelete(10, null, CalendarContract.Events.CONTENT_URI,
                    where, whereArgs, 0L);
        }
    }

    /**
     * Joins the ids with commas and strips the trailing one: ids 12 and 40 give "12,40", and no
     * ids give an empty string.
     */
    private String buildEventIdFilter(BirthdaySyncResult result) {
        StringBuffer buffer = new StringBuffer();
        for (Long eventId : (List<Long>) result.deletedEvents) {
            buffer.append(eventId).append(",");
        }
        String filter = buffer.toString();
        if (!TextUtils.isEmpty(filter)) {
            filter = filter.substring(0, filter.length() - 1);
        }
        return filter;
    }

    /**
     * Builds an all-day, one-day event in UTC at the entry's first occurrence, with one reminder
     * and a recurrence rule whose week start follows the user's first day of the week; type 4 gets
     * the CHINESE_LUNAR calendar type. Title and description come from buildTitle and
     * describeEvent so parseBirthday can read them back.
     */
    private CalendarEventModel buildEventModel(Context context, CalendarInfo account, BirthdayEntry entry) {
        CalendarEventModel event = new CalendarEventModel();
        event.title = buildTitle(entry.getPrimaryName(), entry.getEventType());
        event.allDay = true;
        event.calendarId = account.id;
        event.calendarDisplayName = account.getLabel(context);
        event.ownerAccount = account.ownerAccount;
        event.organizer = account.ownerAccount;
        event.hasAlarm = true;
        ReminderEntry reminder = ReminderEntry.create(60, 1);
        ArrayList reminders = new ArrayList<ReminderEntry>();
        reminders.add(reminder);
        event.reminders = reminders;
        event.description = describeEvent(context, entry);
        event.availability = 1;
        event.start = getOccurrenceTime(entry);
        event.end = event.start + 24 * 60 * 60 * 1000;
        event.timezone = "UTC";
        ZonedTime time = new ZonedTime("UTC");
        time.set(event.start);
        time.normalize(true);
        XCalendarProperty property = new XCalendarProperty();
        property.weekStart = DayConverter.toRecurrenceDay(CalendarUtils.getFirstDayOfWeek(context) + 1);
        property.freq = 7;
        if (entry.getEventType() == 4) {
            property.setCalendarType("CHINESE_LUNAR");
        }
        event.rrule = property.toString();
        return event;
    }

    /**
     * Returns the UTC millis of the date the recurring event starts from, in 1970 or later.
     */
    private long getOccurrenceTime(BirthdayEntry entry) {
        Date date = entry.getDateInfo().getDate();
        boolean lunar = entry.getDateInfo().isLunar();
        if (entry.getEventType() == 4) {
            LunarDate lunarDay = new LunarDate();
            int[] lunarArray = null;
            // For type 4 the solar date is converted to a lunar month and day and mapped back to a
            // solar date. With the lunar flag set, the stored year is converted and the resulting
            // lunar year kept, raised to 1970 if earlier; without it, the stored month and day are
            // read in the current year and the lunar year starts at 1970.
            if (lunar) {
                int lunarYear = date.getYear() + 1900;
                lunarArray = LunarHelper.solarToLunar(lunarYear, date.getMonth() + 1, date.getDate());
                int year = lunarArray[0];
                if (year >= 1970) {
                    
                } else {
                    year = 1970;
                }
                lunarDay.year = year;
            } else {
                ZonedTime now = new ZonedTime();
                now.setToNow();
                int year = now.year;
                lunarArray = LunarHelper.solarToLunar(year, date.getMonth() + 1, date.getDate());
                lunarDay.year = 1970;
            }
            lunarDay.month = lunarArray[1];
            lunarDay.day = lunarArray[2];
            lunarDay.isLeapMonth = (lunarArray[3] == 1);
            
            ZonedTime lunarTime = null;
            // Retries with each following lunar year while lunarToSolar returns null, so a date it
            // cannot place in one year is moved to the next year it can.
            while (lunarTime == null) {
                lunarTime = LunarHelper.lunarToSolar(lunarDay);
                lunarDay.year++;
            }
            utcTime.set(lunarTime.monthDay, lunarTime.month, lunarTime.year);
            return utcTime.normalize(true);
        } else {
            if (lunar) {
                int year = date.getYear() + 1900;
                if (year < 1970) {
                    year = 1970;
                }
                // Date months are zero-based, so month 1 day 29 is 29 February, which 1970 lacks;
                // example: a stored 1965-02-29 is raised to 1970 and then moved to the leap year
                // 1972.
                if (year == 1970 && date.getMonth() == 1 && date.getDate() == 29) {
                    year = 1972;
                }
                utcTime.set(date.getDate(), date.getMonth(), year);
                return utcTime.normalize(true);
            } else {
                // Without the lunar flag only month and day are kept, in 1970, except that Date
                // month 2 day 1 (1 March) is placed on 29 February 1972.
                if (date.getMonth() == 2 && date.getDate() == 1) {
                    utcTime.set(29, 1, 1972);
                } else {
                    utcTime.set(date.getDate(), date.getMonth(), 1970);
                }
                return utcTime.normalize(true);
            }
        }
    }

    /**
     * Types 3 and 4 give "<name>'s Birthday" and type 1 gives "Anniversary (<name>)". Any other type
     * gives null. parseBirthday depends on these exact forms.
     */
    private String buildTitle(String name, int eventType) {
        String title = null;
        // Set event title based on event type.
        switch (eventType) {
            case 3:
            case 4:
                title = name + "'s Birthday";
                break;

            case 1:
                title = "Anniversary" + " " + "(" + name + ")";
                break;
        }
        return title;
    }

    /**
     * Returns the text shown for a birthday event on the UTC julian day given, with name being the
     * event title. Titles starting with "Anniversary" get the fixed anniversary string; others get
     * a formatted line with the name and an age. The age stays 0 unless the parsed date has its
     * lunar flag set; then type 4 subtracts lunar birth year from the day's lunar year and other
     * types subtract solar years, so 1990 shown on a day in 2024 gives 34.
     */
    public static String buildDescription(Context context, String name, String description, int julianDay) {
        ZonedTime time = new ZonedTime("UTC");
        if (name != null && name.startsWith("Anniversary")) {
            return context.getString(R.string.anniversary);
        }
        time.setJulianDay(julianDay);
        BirthdayEntry entry = parseBirthday(context, name, description);
        DateInfo dateInfo = entry.getDateInfo();
        int ageYear = 0;
        if (dateInfo != null && dateInfo.isLunar()) {
            Date date = dateInfo.getDate();
            int birthdayDate = date.getDate();
            int birthdayMonth = date.getMonth();
            int birthdayYear = date.getYear() + 1900;
            long current = 0;
            if (entry.getEventType() == 4) {
                current = time.normalize(true);
                LunarDate utcDate = LunarHelper.millisToLunarDate(current);
                LunarDate birthdayUtcDate = LunarHelper.fieldsToLunarDate(birthdayYear, birthdayMonth, birthdayDate, 0, 0, 0, TimeZone.getTimeZone("UTC"));
                ageYear = utcDate.year - birthdayUtcDate.year;
            } else {
                ageYear = time.year - birthdayYear;
            }
        }
        int arrayId = getTitleArrayId(entry.getEventType());
        return formatAgeText(context, arrayId, entry.getPrimaryName(), ageYear);
    }

    private static int getTitleArrayId(int type) {
        int arrayId = 0;
        switch (type) {
        case 3:
        case 4:
            arrayId = R.array.birthday_titles;
            break;
        }
        return arrayId;
    }

    /**
     * Reverses buildTitle and describeEvent. The date text is whatever follows the description's
     * last space. An "Anniversary" title loses the 13-character "Anniversary (" prefix and the
     * closing ")", so "Anniversary (Ann)" gives Ann; other titles lose the 11-character "'s
     * Birthday" suffix, so "Bob's Birthday" gives Bob, and a title shorter than it gives an empty
     * name. Type is 4 only when the description begins with the lunar birthday label. A null title
     * leaves type 0, empty texts and no DateInfo.
     */
    public static BirthdayEntry parseBirthday(Context context, String name, String eventDate) {
        BirthdayEntry entry = new BirthdayEntry();
        String dateOnly = null;
        if (eventDate == null) {
            dateOnly = "";
        } else {
            int spaceIndex = eventDate.lastIndexOf(" ");
            dateOnly = eventDate.substring(spaceIndex + 1, eventDate.length()).trim();
        }
        if (name != null) {
            if (name.startsWith("Anniversary")) {
                entry.setEventType(1);
            int removeLength = "Anniversary".length() + 2;
                entry.setPrimaryName(name.substring(removeLength, name.length() - 1));
                entry.setSecondaryName(dateOnly.trim());
            } else {
                boolean lunar = eventDate != null && eventDate.startsWith(
                        context.getString(R.string.contact_event_description_lunar_birthday));
                entry.setEventType(lunar ? 4 : 3);
                String key = "'s Birthday";
            int endIndex = name.length() - key.length();
            if (endIndex <= 0) {
                endIndex = 0;
            }
                entry.setPrimaryName(name.substring(0, endIndex).trim());
                entry.setSecondaryName(dateOnly.trim());
            }
            entry.setDateInfo(ToggleListener.parseDate(entry.getSecondaryName(), entry.getEventType()));
        }
        return entry;
    }

    /**
     * Each array string but the last is "pattern_format", split at its first underscore; the first
     * pattern that fully matches the age's digits picks its format, and the last string is the
     * fallback. Formats take the name, then the age; for age 5, the first pattern matching "5"
     * wins.
     */
    private static String formatAgeText(Context context, int resId, String primaryName, int age) {
        String[] desArray = context.getResources().getStringArray(resId);
        String ageStr = String.valueOf(age);
        for (int index = 0; index < desArray.length - 1; index++) {
            String desc = desArray[index];
            int splitIndex = desc.indexOf("_");
            String key = desc.substring(0, splitIndex);
            String fmtStr = desc.substring(splitIndex + 1);
            if (ageStr.matches(key)) {
                return String.format(fmtStr, primaryName, age);
            }
        }
        return String.format(desArray[desArray.length - 1], primaryName, age);
    }

    /**
     * Joins birthdays from all contacts with those from the user's own profile; the profile query
     * uses the observer's stored context, not the argument.
     */
    List queryAllBirthdays(Context context) {
        List list = queryBirthdays(context,
                Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
                        "data"));
        list.addAll(queryBirthdays(this.context,
                Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
                        "profile/data")));
        return list;
    }

    /**
     * Reads only event rows of types 1, 3 and 4 (a birthday kept by the lunar calendar). Rows whose
     * date parseDate rejects are skipped, and a
     * failing row is logged without stopping the rest.
     */
    private List queryBirthdays(Context context, Uri uri) {
        String[] projection = { ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Event.DATA1,
            ContactsContract.CommonDataKinds.Event.TYPE};
        String selection = ContactsContract.CommonDataKinds.Event.MIMETYPE +
             "='" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE +
              "' AND " + ContactsContract.CommonDataKinds.Event.TYPE +
               " in (1, 3, 4)";
        Cursor contactCursor = CalendarUtils.query(context, uri, projection, selection, null, null);
        List list = new ArrayList();
        if (contactCursor != null) {
            try {
                while (contactCursor.moveToNext()) {
                    try {
                        BirthdayEntry entry = new BirthdayEntry();
                        // The raw date string becomes the secondary name, the same text
                        // describeEvent writes after its label, so entries parsed back from events
                        // can equal these.
                        String eventDataStr = contactCursor.getString(1);
                        int eventType = contactCursor.getInt(2);
                        DateInfo dateInfo = ToggleListener.parseDate(eventDataStr, eventType);
                        if (dateInfo != null) {
                            entry.setDateInfo(dateInfo);
                            entry.setPrimaryName(contactCursor.getString(0));
                            entry.setSecondaryName(eventDataStr);
                            entry.setEventType(eventType);
                            list.add(entry);
                        }
                    } catch (Exception e) {
                        CalendarLog.error("Cal_BirthdayEventsCreator", "query birthday error", e);
                    }
                }
            } finally {
                if (contactCursor != null) {
                    contactCursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Writes "<label> <raw date>" for types 3, 1 and 4 and null otherwise; parseBirthday needs the
     * date to be the last space-separated word and the lunar label to tell type 4 from 3.
     */
    private String describeEvent(Context context, BirthdayEntry entry) {
        String result = null;
        int type = entry.getEventType();
        String name = entry.getSecondaryName();
        if (type == 3) {
            result = context.getString(R.string.contact_event_description_birthday) + " " + name;
        } else if (type == 1) {
            result = context.getString(R.string.contact_event_description_anniversary) + " " +
            name;
        } else if (type == 4) {
            result = context.getString(R.string.contact_event_description_lunar_birthday) + " " + name;
        }
        
        return result;
    }

    /**
     * Selects events of the local birthday calendar by account type and fixed account name; the
     * caller owns the returned cursor.
     */
    final Cursor queryLocalBirthdayEvents(Context context) {
        String selection = "calendar_id in (Select _id from calendars where account_type = "
                + '"' + "LOCAL" + '"' + " and account_name =  " + '"'
                + "SmartisanBirthdayAccount" + '"' + ")";
        Cursor myCur = context.getContentResolver().query(
                CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, selection, null, null);
        return myCur;
    }

    /**
     * Checks only the first row: it reports foreign events when that description is null or starts
     * with none of the three labels describeEvent writes. A null or empty cursor gives false;
     * otherwise the cursor is left on its first row.
     */
    public boolean isOtherEventCursor(Context context, Cursor cursor) {
        boolean hasOtherAccountEvents = false;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String desc = cursor.getString(1);
            if (desc != null) {
                if (!desc.startsWith(context.getString(R.string.contact_event_description_anniversary))
                        && !desc.startsWith(context.getString(R.string.contact_event_description_birthday)) 
                        && !desc.startsWith(context.getString(R.string.contact_event_description_lunar_birthday))) {
                    hasOtherAccountEvents = true;
                }
            } else {
                hasOtherAccountEvents = true;
            }
        }
        return hasOtherAccountEvents;
    }

    public Map readBirthdays(Context context, Cursor myCur) {
        Map efficientMap = new HashMap();
        if (myCur != null) {
            try {
                // isOtherEventCursor leaves the cursor on its first row, so stepping back puts it
                // before that row and the loop below starts at row 0.
                myCur.moveToPrevious();
                while (myCur.moveToNext()) {
                    String title = myCur.getString(0);
                    String description = myCur.getString(1);
                    long eventId = myCur.getLong(2);
                    
                    BirthdayEntry entry = parseBirthday(context, title, description);
                    efficientMap.put(eventId, entry);
                }
            } finally {
                myCur.close();
            }
        }
        return efficientMap;
    }

    /**
     * Matches each local event against the contact entries by equals. A match removes one equal
     * entry from the passed list and keeps the event; no match marks the event id for deletion;
     * what remains in the list becomes new events. Example: contacts A, B and events A, C delete C
     * and add B; two identical events with one matching contact keep one and delete the other.
     */
    public BirthdaySyncResult diffBirthdays(List syncBirthdayEntries, Map localBirthdayEntries) {
        BirthdaySyncResult diffResult = new BirthdaySyncResult(this);
        
        for (Iterator iterator = localBirthdayEntries.entrySet().iterator(); iterator.hasNext();)
        {
            java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
            BirthdayEntry syncBirthdayEntry = (BirthdayEntry)entry.getValue();
            if (syncBirthdayEntries.contains(syncBirthdayEntry))
            {
                syncBirthdayEntries.remove(syncBirthdayEntry);
                continue;
            } else
            {
                diffResult.getDeletedEvents().add(entry.getKey());
                continue;
            }
        }

        diffResult.getNewEvents().addAll(syncBirthdayEntries);
        return diffResult;
    }
}
