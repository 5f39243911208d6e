/*
 * Runs the chain of content queries behind the event info screen. Each result is copied into a
 * fragment field before the original cursor closes. Token 1 loads the event and starts token 2 for
 * its calendar. Token 2 starts token 4 for attendees and token 16 for reminders when they apply.
 * Token 4 may start tokens 128 for overlap counting and 256 for extended properties through the
 * fragment's handler. Token 64 finishes the activity when a row is missing. The cookie is passed
 * down the chain, so a synchronous start keeps each follow-up query synchronous too.
 */
package com.android.calendar;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.android.calendarcommon2.Duration;

class EventInfoQueryHandler extends AsyncQueryBase{
    final EventInfoFragment fragment;
    private Context context;

    public EventInfoQueryHandler(EventInfoFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
        this.context = context;
    }

    /**
     * The cookie is compared by reference. When it is the synchronous constant, the query runs on
     * the calling thread and its result is handled at once; any other cookie goes to the
     * asynchronous base.
     */
    @Override
    public void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        if (cookie == EventInfoFragment.COOKIE_SYNCHRONIZE_QUERY) {
            // Synchronous queries run on the calling thread
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, orderBy);
            onQueryComplete(token, EventInfoFragment.COOKIE_SYNCHRONIZE_QUERY, cursor);
        } else {
            super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy);
        }
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        Activity activity;
        // A null cursor is ignored. If the activity is gone or finishing, the cursor is closed and
        // nothing in the fragment changes.
        if (cursor != null) {
            activity = fragment.getActivity();
            if (activity == null || activity.isFinishing()) {
                cursor.close();
                return;
            }
        } else {
            return;
        }

        switch (token) {
        case 1: {
            // A copy is kept because the original cursor is closed at the end of this method.
            fragment.mEventCursor = CalendarUtils.copyCursor(cursor);
            // When initEventCursor returns true, the activity is finished and the chain stops
            // before any later query.
            if (fragment.initEventCursor()) {
                activity.finish();
                cursor.close();
                return;
            }

            // These lookups by column name throw if the projection lacks the column.
            fragment.EVENT_INDEX_STATUS = cursor.getColumnIndexOrThrow("status");
            fragment.EVENT_INDEX_ICON_RES = cursor.getColumnIndexOrThrow("icon_res");
            fragment.EVENT_INDEX_STAR_STATUS = cursor.getColumnIndexOrThrow("star_status");
            fragment.updateEvent();
            fragment.setButtonOnClickListener();

            fragment.prepareReminders();
            // Columns 7, 8 and 9 of the event row hold the begin time, the end time and the
            // duration string.
            fragment.mPreEventBegin = fragment.mEventCursor.getLong(7);
            fragment.mPreEVentEnd = fragment.mEventCursor.getLong(8);
            String duration = fragment.mEventCursor.getString(9);
            // A negative end is derived as begin plus d.getMillis() for the duration string. With no
            // duration, or on a parse exception, the end stays negative and the chain stops before
            // the calendar query.
            if (fragment.mPreEVentEnd < 0) {
                if (duration == null) {
                    cursor.close();
                    return;
                }
                Duration d = new Duration();
                try {
                    d.parse(duration);
                } catch (com.android.calendarcommon2.DateException e) {
                    Log.e("EventInfoFragment", e.getMessage());
                    cursor.close();
                    return;
                }
                // For example, a begin of 1,000,000 ms with duration "P3600S" gives an end of
                // 1,000,000 + 3,600,000 = 4,600,000 ms.
                fragment.mPreEVentEnd = fragment.mPreEventBegin + d.getMillis();
            }
            // The calendar id from column 6 also becomes the baseline value of mPreCalendarID.
            fragment.mCalendarID = fragment.mEventCursor.getLong(6);
            fragment.mPreCalendarID = fragment.mCalendarID;

            String[] selectionArray = {Long.toString(fragment.mCalendarID)};
            fragment.setCalendarInfoID(fragment.mCalendarID);
            // The same cookie is passed on, so a synchronous chain stays synchronous.
            startQuery(2, cookie, CalendarContract.Calendars.CONTENT_URI,
                    CalendarEventModel.CALENDARS_PROJECTION, "_id=?",
                    selectionArray, null);
            break;
        }
        case 2:
            fragment.mCalendarsCursor = CalendarUtils.copyCursor(cursor);

            fragment.updateCalendar(fragment.mView);

            fragment.updateStarButton();
            fragment.updateTitle();

            // Busy/free calendars skip the attendee query. Token 4 is still reported done, so the
            // accessibility wait can complete.
            if (!fragment.mIsBusyFreeCalendar) {
                String[] selectionArray = {Long.toString(fragment.mEventId)};
                startQuery(4, cookie, CalendarContract.Attendees.CONTENT_URI,
                        CalendarEventModel.ATTENDEES_PROJECTION, "event_id=?",
                        selectionArray, "attendeeStatus ASC");
            } else {
                fragment.sendAccessibilityEventIfQueryDone(4);
                fragment.updateViewStatus();
            }

            // About the reminders
            fragment.mMaxReminders = fragment.mCalendarsCursor.getInt(7);
            fragment.mCalendarAllowedReminders = fragment.mCalendarsCursor.getString(8);

            // Reminders are queried only when the event has an alarm, limited to method 1.
            // Otherwise the existing list is redrawn, the cursor field is cleared and token 16 is
            // reported done.
            if (fragment.mHasAlarm) {
                String[] selectionArray = {Long.toString(fragment.mEventId)};
                startQuery(16, cookie, CalendarContract.Reminders.CONTENT_URI,
                        CalendarEventModel.REMINDERS_PROJECTION,
                        "event_id=? and method=1", selectionArray, null);
            } else {
                fragment.updateReminders();
                fragment.mRemindersCursor = null;
                fragment.sendAccessibilityEventIfQueryDone(16);
                fragment.updateAlarmText();
            }
            // End of reminders
            break;
        case 4:
            fragment.mAttendeesCursor = CalendarUtils.copyCursor(cursor);
            fragment.initAttendeesCursor(fragment.mView);
            fragment.updateAttendees(fragment.mView);

            // For attended events, token 128 lists visible instances that begin at the same time
            // and end no later than this event, and token 256 reads its extended properties. Both
            // are sent through the fragment's handler with a null cookie.
            if (fragment.mIsAttendedEvent) {
                Uri.Builder b = CalendarContract.Instances.CONTENT_URI.buildUpon();
                ContentUris.appendId(b, fragment.mPreStartMills);
                ContentUris.appendId(b, fragment.mPreEndMills);
                fragment.mHandler.startQuery(128, null, b.build(),
                        new String[] {"event_id"},
                        "begin=? AND ( end =? OR end <? ) AND visible = ?",
                        new String[] {
                                String.valueOf(fragment.mPreStartMills),
                                String.valueOf(fragment.mPreEndMills),
                                String.valueOf(fragment.mPreEndMills),
                                String.valueOf(1)
                        }, null);
                fragment.mHandler.startQuery(
                        256, null,
                        CalendarContract.ExtendedProperties.CONTENT_URI,
                        new String[] {
                                "name",
                                "value"
                        },
                        "event_id=" + fragment.mEventId, null, null);
            }
            // End of attendees
            break;

        case 16:
            // The reminder list is rebuilt from scratch, using minutes from column 1 and method
            // from column 2 of each row.
            fragment.mReminders.clear();
            fragment.mRemindersCursor = CalendarUtils.copyCursor(cursor);
            while (fragment.mRemindersCursor.moveToNext()) {
                int minute = fragment.mRemindersCursor.getInt(1);
                int method = fragment.mRemindersCursor.getInt(2);
                ReminderEntry re = ReminderEntry.create(minute,method);
                fragment.mReminders.add(re);
            }
            fragment.updateReminders();
            fragment.mNeedRestoreMarkStatus = false;
            break;
        case 64:
            // An empty result finishes the activity after 300 ms. The early return skips the
            // common close and the done report, so the cursor is closed here.
            if (cursor.getCount() <= 0) {
                fragment.mHandler.postDelayed(new FinishActivityRunnable(this, activity), 300);
            }
            cursor.close();
            return;
        case 128:
            // Counts the other instances in the window. For example, event ids 5, 9 and 5 with
            // mEventId 5 give a count of 1.
            fragment.mOverlapEventNums = 0;
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    if (fragment.mEventId != cursor.getLong(0)) {
                        fragment.mOverlapEventNums++;
                    }
                }
            }
            break;
        case 256:
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // The canceled flag is set when a meeting_status property has the value "7".
                    // This branch never clears it.
                    if ("meeting_status".equals(cursor
                            .getString(0))
                            && "7"
                                    .equals(cursor
                                            .getString(1))) {
                        fragment.mIsEventCanceled = true;
                    }
                }
            }
            fragment.updateMeetingRelatedView();
            break;
        }
        // Every token that reaches here closes its cursor and reports itself done for the
        // accessibility check.
        cursor.close();
        fragment.sendAccessibilityEventIfQueryDone(token);
    }
}
