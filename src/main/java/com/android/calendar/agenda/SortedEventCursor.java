package com.android.calendar.agenda;

import android.database.Cursor;

import com.android.calendar.account.CalendarInfo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the wrapped rows in EventItem sort order. Positions here index items, and each item maps
 * to its source row through cursorPosition.
 */
public class SortedEventCursor extends ExtraValueCursor {
    Cursor cursor;
    int currentPosition = 0;
    ArrayList items = new ArrayList();

    public SortedEventCursor(Cursor paramCursor) {
        super(paramCursor);
        // Items are read only once. Later changes to the wrapped cursor are not reflected in the
        // order.
        loadItems(paramCursor);
    }

    private void loadItems(Cursor paramCursor) {
        this.cursor = paramCursor;
        // A null or empty cursor leaves items empty.
        if ((this.cursor != null) && (this.cursor.getCount() > 0)) {
            this.cursor.moveToFirst();
            int i = 0;
            while (!this.cursor.isAfterLast()) {
                EventItem localEventItem = new EventItem(this);
                // A missing column throws IllegalArgumentException.
                localEventItem.setAllDay(paramCursor.getInt(paramCursor.getColumnIndexOrThrow("allDay")) == 1);
                localEventItem.setStartTime(paramCursor.getLong(paramCursor.getColumnIndexOrThrow("begin")));
                localEventItem.setTitle(paramCursor.getString(paramCursor.getColumnIndexOrThrow("title")));
                localEventItem.setKind(paramCursor.getInt(paramCursor.getColumnIndexOrThrow("icon_res")));
                localEventItem.setPriority(paramCursor.getInt(paramCursor.getColumnIndexOrThrow("star_status")));
                localEventItem.cursorPosition = i;
                this.items.add(localEventItem);
                this.cursor.moveToNext();
                i++;
            }
            // Collections.sort is stable, so items that compare equal keep their source order.
            Collections.sort(this.items);
        }
    }

    /**
     * Re-sorts one item after its priority changes. true sets 0 and shifts it toward the end;
     * false sets 1 and shifts it toward the front. Returns the item's new index.
     */
    public int reorderItem(int paramInt, boolean paramBoolean) {
        EventItem localEventItem1 = (EventItem) this.items.get(paramInt);
        int l;
        if (paramBoolean) {
            localEventItem1.priority = 0;
            int i = this.items.size();
            for (l = paramInt + 1; l < i; l++) {
                EventItem localEventItem3 = (EventItem) this.items.get(l);
                if (localEventItem1.compareItems(localEventItem3) <= 0) {
                    // Step back into the slot freed by shifting. Example: moving index 1 of 5
                    // shifts 2 and 3 down, stops at 4, and places the item at 3.
                    l--;
                    this.items.set(l, localEventItem1);
                    break;
                }
                this.items.set(l - 1, localEventItem3);
            }
            // The loop ran off the end without a break, so the item goes last.
            if (l == i) {
                l = i - 1;
                this.items.set(l, localEventItem1);
            }
        } else {
            localEventItem1.priority = 1;
            for (l = paramInt - 1; l >= 0; l--) {
                EventItem localEventItem2 = (EventItem) this.items.get(l);
                if (localEventItem1.compareItems(localEventItem2) >= 0) {
                    l++;
                    this.items.set(l, localEventItem1);
                    break;
                }
                this.items.set(l + 1, localEventItem2);
            }
            if (l < 0) {
                this.items.set(0, localEventItem1);
                l = 0;
            }
        }
        // The extra is keyed by the current position, so move to the new index, write, then
        // restore the caller's position.
        int j = getPosition();
        moveToPosition(l);
        int k = getColumnIndex("star_status");

        putExtra(k, Integer.valueOf(localEventItem1.priority));
        moveToPosition(j);
        return l;
    }

    /**
     * Only shifts the item toward the front. An item that should now sort later stays where it is.
     */
    public int updateFromCalendar(int paramInt, CalendarInfo paramCalendarInfo) {
        EventItem localEventItem = (EventItem) this.items.get(paramInt);
        int i;
        for (i = paramInt - 1; i >= 0; i--) {
            EventItem localEventItem1 = (EventItem) this.items.get(i);
            if (localEventItem.compareItems(localEventItem1) >= 0) {
                i++;
                this.items.set(i, localEventItem);
                break;
            }
            this.items.set(i + 1, localEventItem1);
        }
        if (i < 0) {
            this.items.set(0, localEventItem);
            i = 0;
        }
        int j = getPosition();
        moveToPosition(i);

        int k = getColumnIndex("calendar_color");

        putExtra(k, Integer.valueOf(paramCalendarInfo.color));
        int l = getColumnIndex("account_type");

        putExtra(l, paramCalendarInfo.accountType);
        int i1 = getColumnIndex("account_name");

        putExtra(i1, paramCalendarInfo.accountName);
        int i2 = getColumnIndex("calendar_sync_id");

        putExtra(i2, paramCalendarInfo.syncId);
        int i3 = getColumnIndex("ownerAccount");

        putExtra(i3, paramCalendarInfo.ownerAccount);
        int i4 = getColumnIndex("organizer");

        putExtra(i4, paramCalendarInfo.accountName);
        int i5 = getColumnIndex("calendar_id");
        Long localLong = Long.valueOf(paramCalendarInfo.id);
        putExtra(i5, localLong);
        moveToPosition(j);
        return i;
    }

    /**
     * Out-of-range positions go straight to the wrapped cursor and leave currentPosition
     * unchanged. For example, moveToNext on the last row returns false while getPosition still
     * reports the last index.
     */
    public boolean moveToPosition(int paramInt) {
        boolean bool;
        if ((paramInt >= 0) && (paramInt < this.items.size())) {
            this.currentPosition = paramInt;
            int i = ((EventItem) this.items.get(paramInt)).cursorPosition;
            bool = this.cursor.moveToPosition(i);
        } else {
            bool = this.cursor.moveToPosition(paramInt);
        }
        return bool;
    }

    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    public boolean moveToLast() {
        return moveToPosition(-1 + getCount());
    }

    public boolean moveToNext() {
        return moveToPosition(1 + this.currentPosition);
    }

    public boolean moveToPrevious() {
        return moveToPosition(-1 + this.currentPosition);
    }

    public boolean move(int paramInt) {
        return moveToPosition(paramInt + this.currentPosition);
    }

    public int getPosition() {
        return this.currentPosition;
    }
}
