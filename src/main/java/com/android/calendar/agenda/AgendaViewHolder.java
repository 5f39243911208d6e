package com.android.calendar.agenda;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.calendar.CalendarUtils;
import com.android.calendar.dateparse.CalendarColors;
import com.android.calendar.provider.EventLabels;
import com.android.calendar.time.ZonedTime;
import com.android.calendar.widget.Is24HourTag;
import com.draberen.calendar.R;

/**
 * The views of an agenda row and what its event was when last bound; kept as the row's tag. It
 * tells the clock format the row was inflated for (Is24HourTag), so a row of the other format is
 * inflated again.
 */
public class AgendaViewHolder implements Is24HourTag {
    public final AgendaItemView itemView;
    /** The row itself when it is a MarkAchievedView, else null. */
    final MarkAchievedView markView;
    final boolean compact;
    public boolean grayed;
    public boolean allDay;
    public long endMillis;
    /** The Julian day the event ends on (all-day: the day after its last). */
    public int endDay;
    private long scheduledEnd = -1;

    public AgendaViewHolder(View view, boolean compact) {
        this.itemView = (AgendaItemView) view.findViewById(R.id.agenda_item);
        this.markView = view instanceof MarkAchievedView ? (MarkAchievedView) view : null;
        this.compact = compact;
    }

    /** The holder kept with the view, or null when it has none or one for the other mode. */
    public static AgendaViewHolder fromView(View view, boolean compact) {
        Object tag = view.getTag();
        if (tag instanceof AgendaViewHolder && ((AgendaViewHolder) tag).compact == compact) {
            return (AgendaViewHolder) tag;
        }
        return null;
    }

    @Override
    public boolean is24Hour() {
        return itemView instanceof TimeFormat24hAgendaLayout;
    }

    /**
     * Shows the cursor's row: title, location (not in compact rows), label icon, time (12 or 24
     * hours, "All day"), the done strike; on a MarkAchievedView also the calendar colour, the star
     * and the marks. A timed event that ends later runs refresh at its end, so the row greys.
     */
    public void bind(Cursor cursor, CursorInfo info, int layoutMode, Runnable refresh, String searchQuery) {
        Context context = itemView.getContext();
        long begin = CursorInfo.getLong(cursor, info.begin);
        endMillis = CursorInfo.getLong(cursor, info.end);
        allDay = CursorInfo.getInt(cursor, info.allDay) != 0;
        int status = CursorInfo.getInt(cursor, info.status);
        int color = CursorInfo.getInt(cursor, info.color);
        boolean starred = CursorInfo.getInt(cursor, info.starStatus) != 0;

        long now = System.currentTimeMillis();
        ZonedTime time = new ZonedTime(CalendarUtils.getTimeZone(context, null));
        time.set(now);
        int today = ZonedTime.toJulianDay(now, time.gmtoff);
        if (allDay) {
            endDay = ZonedTime.toJulianDay(endMillis, 0);
            grayed = endDay <= today;
            itemView.setTexts(context.getString(R.string.agenda_all_day), null);
        } else {
            time.set(endMillis);
            endDay = ZonedTime.toJulianDay(endMillis, time.gmtoff);
            grayed = endMillis <= now;
            time.set(begin);
            if (is24Hour()) {
                itemView.setTexts(String.format("%02d:%02d", time.hour, time.minute), null);
            } else {
                int hour = time.hour % 12 == 0 ? 12 : time.hour % 12;
                String[] ampm = context.getResources().getStringArray(R.array.am_pm);
                itemView.setTexts(String.format("%d:%02d", hour, time.minute), ampm[time.hour < 12 ? 0 : 1]);
            }
        }
        itemView.setTitle(CursorInfo.getString(cursor, info.title));
        itemView.setLocation(compact ? null : CursorInfo.getString(cursor, info.location));
        int icon = CursorInfo.getInt(cursor, info.iconRes);
        Drawable drawable = null;
        if (EventLabels.hasLabel(context, icon)) {
            drawable = context.getResources().getDrawable(icon);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        itemView.setIcon(drawable);
        itemView.setMarkedState(status);
        itemView.setSearchText(searchQuery);
        itemView.invalidate();

        if (markView != null) {
            markView.setColorIndex(color);
            markView.colorRow.setBackgroundResource(CalendarColors.getColorChipResource(color));
            markView.contentView.setImageResource(starred ? CalendarColors.getStarDrawable(color)
                    : CalendarColors.getColorDrawable(color));
            markView.setItemTime(begin);
            markView.bind(now, status, starred, CursorInfo.getInt(cursor, info.accessLevel) >= 500, false);
        }
        if (!grayed && !allDay && refresh != null && scheduledEnd != endMillis) {
            scheduledEnd = endMillis;
            itemView.postDelayed(refresh, endMillis - now);
        }
    }
}
