/*
 * Binds calendar alert rows from a cursor into list item views, and tracks whether every row in
 * the current cursor is an invitation. bindView reads most values by column position, plus the
 * named icon_res and isBirthdayOrAnniversary columns. It rewrites the title for birthday or
 * anniversary rows, then hands the values to showAlertRow, which fills the title, time and
 * location views. changeCursor scans each new non-null cursor once before giving it to the base
 * adapter, and isAllInvitees reports the result of that scan.
 */
package com.android.calendar.alerts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.android.calendar.CalendarUtils;
import com.android.calendar.DateTimeUtils;
import com.android.calendar.birthday.BirthdayObserver;
import com.android.calendar.dateparse.CalendarColors;
import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

public class AlertAdapter extends ResourceCursorAdapter {
    /**
     * True only when every row of the last non-null cursor given to changeCursor has isInvitee
     * equal to 1. An empty cursor also leaves it true, and it is false before any cursor arrives.
     */
    private boolean allInvitees;
    private Context context;
    private ContentResolver contentResolver;

    public AlertAdapter(Context context, int resource) {
        super(context, resource, null);
        this.context = context;
        this.contentResolver = context.getContentResolver();
    }

    @Override // android.widget.CursorAdapter
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView colorChipView = (ImageView) view.findViewById(R.id.color_square);
        // The value in column 7 is mapped to a drawable resource for the chip background rather
        // than applied as a raw color.
        colorChipView.setBackgroundResource(CalendarColors.getColorChipResource(cursor.getInt(7)));
        int iconRawResId = cursor.getInt(cursor.getColumnIndexOrThrow("icon_res"));
        String title = cursor.getString(1);
        boolean isBirthdayOrAnniversary = cursor.getInt(cursor.getColumnIndex("isBirthdayOrAnniversary")) == 1;
        long startTime = cursor.getLong(4);
        if (isBirthdayOrAnniversary) {
            // The start millis become a Julian day using the offset of a freshly created
            // ZonedTime. The title is then rebuilt from the stored title, column 12 and that day.
            int startDay = ZonedTime.toJulianDay(startTime, new ZonedTime().gmtoff);
            title = BirthdayObserver.buildDescription(this.context, title, cursor.getString(12), startDay);
        }
        // Column 3 is read as the all-day flag, so any nonzero value counts as all-day.
        showAlertRow(context, view, iconRawResId, title, cursor.getString(2), startTime, cursor.getLong(5), cursor.getInt(3) != 0);
    }

    @Override // android.widget.CursorAdapter
    public void changeCursor(Cursor cursor) {
        if (cursor != null) {
            // Rewinding before the scan and again after it leaves the cursor before its first row.
            // The base adapter and later bindView calls then start from the top, wherever the
            // caller left the cursor.
            cursor.moveToPosition(-1);
            this.allInvitees = true;
            while (true) {
                if (!cursor.moveToNext()) {
                    break;
                } else if (cursor.getInt(cursor.getColumnIndex("isInvitee")) != 1) {
                    // A single non-invitee row settles the answer, so the scan stops there.
                    this.allInvitees = false;
                    break;
                }
            }
            cursor.moveToPosition(-1);
        }
        super.changeCursor(cursor);
    }

    public void showAlertRow(Context context, View view, int iconRawResId, String eventName, String location, long startTime, long endTime, boolean allDay) {
        int dateTimeFlags;
        Resources resources = context.getResources();
        ImageView iconView = (ImageView) view.findViewById(R.id.title_icon);
        TextView titleTextView = (TextView) view.findViewById(R.id.event_title);
        TextView whenTextView = (TextView) view.findViewById(R.id.when);
        TextView whereTextView = (TextView) view.findViewById(R.id.where);
        // Rows whose end time has already passed are shown activated. Both branches set all three
        // views because list rows are recycled and would otherwise keep a previous row's state.
        if (endTime < System.currentTimeMillis()) {
            titleTextView.setActivated(true);
            whenTextView.setActivated(true);
            whereTextView.setActivated(true);
        } else {
            titleTextView.setActivated(false);
            whenTextView.setActivated(false);
            whereTextView.setActivated(false);
        }
        // A row with an icon keeps its title even when empty. Only a row without an icon falls
        // back to the no-title label.
        if (iconRawResId != 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconRawResId);
        } else {
            if (TextUtils.isEmpty(eventName)) {
                eventName = resources.getString(R.string.no_title_label);
            }
            iconView.setVisibility(View.GONE);
        }
        titleTextView.setText(eventName);
        String tzId = CalendarUtils.getTimeZone(context, (Runnable) null);
        int flags;
        // All-day events are formatted in UTC with their own flag set; timed events are formatted
        // in the calendar's configured zone.
        if (allDay) {
            flags = 8210;
            tzId = "UTC";
        } else {
            flags = 17;
        }
        // Bit 128 is added only when the device is set to 24-hour time.
        if (DateFormat.is24HourFormat(context)) {
            flags |= 128;
        }
        new ZonedTime(tzId).set(startTime);
        // With UTC display enabled, DateTimeUtils formats the range from the zone id and the
        // all-day flag. Otherwise CalendarUtils formats it from the flags alone.
        StringBuilder when = CalendarUtils.isUtcDisplayEnabled(context) ? new StringBuilder(DateTimeUtils.formatDateRange(context, startTime, endTime, tzId, allDay)) : new StringBuilder(CalendarUtils.buildDateRange(context, startTime, endTime, flags));
        whenTextView.setText(when.toString());
        // A null or empty location hides the where line entirely.
        if (location == null || location.length() == 0) {
            whereTextView.setVisibility(View.GONE);
        } else {
            whereTextView.setText(location);
            whereTextView.setVisibility(View.VISIBLE);
        }
        // The top and bottom padding views show only when the adapter holds exactly one row. Both
        // cases are set explicitly because a recycled view may carry the other state.
        if (getCount() == 1) {
            View header = view.findViewById(R.id.top_padding_view);
            header.setVisibility(View.VISIBLE);
            View footer = view.findViewById(R.id.bottom_padding_view);
            footer.setVisibility(View.VISIBLE);
            return;
        }
        View header = view.findViewById(R.id.top_padding_view);
        header.setVisibility(View.GONE);
        View footer = view.findViewById(R.id.bottom_padding_view);
        footer.setVisibility(View.GONE);
    }

    public boolean isAllInvitees() {
        return this.allInvitees;
    }
}
