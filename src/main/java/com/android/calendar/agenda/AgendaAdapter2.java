package com.android.calendar.agenda;

import android.widget.BaseAdapter;

/**
 * The agenda tab's adapter (AgendaListView), written with that tab. Here is what the build's
 * other files use of it: the instance columns the agenda rows read (PROJECTION, which the month's
 * day list reads too) and the members AgendaListView2 and AgendaPresenter call.
 */
public abstract class AgendaAdapter2 extends BaseAdapter {
    /** Instance columns, read through the app's BridgeProvider (status, star and icon decoded). */
    public static final String[] PROJECTION = {
            "_id", "event_id", "title", "eventLocation", "begin", "end", "allDay", "rrule",
            "eventTimezone", "calendar_color", "calendar_id", "calendar_access_level", "account_type",
            "account_name", "ownerAccount", "organizer", "status", "icon_res", "star_status"
    };

    /** Whether the first data has come; until then the list's rows take no swipes. */
    public abstract boolean isDataLoaded();

    /** A touch has started on the list. */
    public abstract void onTouchStarted();

    /** The row of the cursor that the list position shows. */
    public abstract int getCursorPosition(int position);
}
