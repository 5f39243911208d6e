/*
 * Builds a popup list of the writable calendars, grouped under account headers, for choosing one
 * calendar. createContentView loads the entries, marks the row whose id equals calendarId as
 * selected, sizes the popup from the adapter's row heights, and routes row clicks to
 * CalendarPickerItemClickListener. That listener reports the choice through
 * OnCalendarSelectedListener and dismisses the popup. configurePopup applies the height computed
 * in createContentView, so the height stays 0 until that method has run.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.calendar.account.CalendarInfo;
import com.android.calendar.account.CalendarNameFormatter;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CalendarPickerPopup extends BasePopup {
    private ListView listView;
    /**
     * Flat index of the row matching calendarId; when no calendar matches, it keeps its previous
     * value, which starts at 0.
     */
    private int selectedPosition;
    OnCalendarSelectedListener listener;
    private int popupHeight;
    private int bubbleHeight;
    /**
     * Pairs of (header label, null) and (null, calendar), shared with the adapter and read by
     * position in the click listener.
     */
    List entries = new ArrayList();
    private long calendarId;

    public CalendarPickerPopup(Context c, long id) {
        super(c);
        this.calendarId = id;
    }

    public void setOnCalendarSelectedListener(OnCalendarSelectedListener l) {
        this.listener = l;
    }

    /**
     * Takes effect on the next loadEntries, which runs inside createContentView.
     */
    public void setCalendarId(long id) {
        this.calendarId = id;
    }

    @Override
    protected ViewGroup createContentView() {
        this.listView = new ListView(this.context);
        this.listView.setDivider(this.context.getResources().getDrawable(R.drawable.cal_accoount_line));
        this.listView.setVerticalScrollBarEnabled(false);
        this.listView.setVerticalFadingEdgeEnabled(true);
        this.listView.setFadingEdgeLength(this.context.getResources().getDimensionPixelOffset(R.dimen.calendar_picker_listview_fading_lentgh));
        loadEntries();
        CalendarInfoAdapter adapter = new CalendarInfoAdapter(this.context, this.entries, this.selectedPosition);
        this.listView.setAdapter(adapter);
        this.bubbleHeight = this.context.getResources().getDimensionPixelSize(R.dimen.calendar_info_bubble_height);
        // The popup height is the adapter's offset for the bubble height, so when the list is
        // taller than the bubble, the last visible row is cut at its middle.
        this.popupHeight = adapter.getOffsetForPosition(this.bubbleHeight);
        adapter.setOnItemClickListener(new CalendarPickerItemClickListener(this));
        return this.listView;
    }

    private void loadEntries() {
        this.entries.clear();
        Cursor cursor = CalendarInfo.queryWritableCalendars(this.context);
        // TreeMap orders the groups by label string; calendars with equal labels share one group,
        // in cursor order.
        Map<String, List<CalendarInfo>> map = new TreeMap<>();
        try {
            while (cursor.moveToNext()) {
                CalendarInfo info = new CalendarInfo(this.context, cursor);
                String prettyAccountName = CalendarNameFormatter.getAccountDisplayName(this.context, info.ownerAccount, info.accountName, info.accountType);
                // An empty account display name leaves only the account label; otherwise the label
                // and the name are joined as label : name.
                if (TextUtils.isEmpty(prettyAccountName)) {
                    prettyAccountName = "";
                } else {
                    prettyAccountName = " : " + prettyAccountName;
                }
                prettyAccountName = CalendarNameFormatter.getAccountLabel(this.context, info.accountType, info.accountName) + prettyAccountName;
                List<CalendarInfo> calendars = map.get(prettyAccountName);
                if (calendars == null) {
                    calendars = new ArrayList<>();
                    map.put(prettyAccountName, calendars);
                }
                calendars.add(info);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Group headers and calendars share one flat list index.
        int index = -1;
        // Example: group A with two calendars and group B with one give index 0 for header A, 1
        // and 2 for its calendars, 3 for header B and 4 for its calendar.
        for (Map.Entry<String, List<CalendarInfo>> e : map.entrySet()) {
            this.entries.add(new Pair(e.getKey(), null));
            index++;
            for (CalendarInfo info : e.getValue()) {
                index++;
                this.entries.add(new Pair(null, info));
                if (info.id == this.calendarId) {
                    this.selectedPosition = index;
                }
            }
        }
    }

    @Override
    protected Drawable getBackground() {
        return this.context.getResources().getDrawable(R.drawable.cal_accoount_bubble);
    }

    @Override
    protected void configurePopup(PopupWindow popup) {
        popup.setHeight(this.popupHeight);
        // -1 is MATCH_PARENT for the width; 0 for the height makes the window use the value from
        // setHeight.
        popup.setWindowLayoutMode(-1, 0);
    }

    @Override
    protected int getYOffset() {
        return this.context.getResources().getDimensionPixelOffset(R.dimen.editevent1_calendar_picker_y_offset);
    }
}
