/*
 * Presents a cursor's rows in sorted order. At construction every row becomes an EventItem that
 * records its row index, and the items are sorted. After that, each move maps a sorted position
 * through items to a row of the wrapped cursor, while getPosition reports the sorted position.
 * Overrides are keyed by getPosition, so values written by reorderItem and updateFromCalendar
 * belong to sorted slots. Both methods shift one item to its new place and return its new index.
 */
package com.android.calendar.agenda;

import android.database.Cursor;

import com.android.calendar.account.CalendarInfo;

import java.util.ArrayList;
import java.util.Collections;

public class SortedEventCursor extends ExtraValueCursor {
    /**
     * This is the wrapped cursor itself, so moves made on it bypass this class's position mapping.
     */
    Cursor cursor;
    int currentPosition = 0;
    /**
     * EventItems in sorted order: the list index is the position this cursor shows, and
     * cursorPosition is the wrapped row.
     */
    ArrayList items = new ArrayList();

    public SortedEventCursor(Cursor source) {
        super(source);
        loadItems(source);
    }

    private void loadItems(Cursor source) {
        this.cursor = source;
        // A null or empty source leaves items empty, so every move falls to the out-of-range
        // branch.
        if ((this.cursor != null) && (this.cursor.getCount() > 0)) {
            this.cursor.moveToFirst();
            int i = 0;
            while (!this.cursor.isAfterLast()) {
                EventItem item = new EventItem(this);
                item.setAllDay(source.getInt(source.getColumnIndexOrThrow("allDay")) == 1);
                item.setStartTime(source.getLong(source.getColumnIndexOrThrow("begin")));
                item.setTitle(source.getString(source.getColumnIndexOrThrow("title")));
                item.setKind(source.getInt(source.getColumnIndexOrThrow("icon_res")));
                item.setPriority(source.getInt(source.getColumnIndexOrThrow("star_status")));
                item.cursorPosition = i;
                this.items.add(item);
                // Advances the wrapped cursor directly; this class's moveToNext would step through
                // items, which are still being built.
                this.cursor.moveToNext();
                i++;
            }
            Collections.sort(this.items);
        }
    }

    /**
     * Moves one item by insertion, one slot at a time. E.g. with [A, B, C, D], index 0 and A
     * sorting after B and C but not after D, B and C shift to slots 0 and 1, and A lands at 2,
     * which is returned.
     */
    public int reorderItem(int index, boolean towardEnd) {
        EventItem item = (EventItem) this.items.get(index);
        int l;
        if (towardEnd) {
            item.priority = 0;
            int i = this.items.size();
            for (l = index + 1; l < i; l++) {
                EventItem next = (EventItem) this.items.get(l);
                if (item.compareItems(next) <= 0) {
                    // Steps back to the slot the last shift freed, or to the item's own slot when
                    // nothing shifted.
                    l--;
                    this.items.set(l, item);
                    break;
                }
                this.items.set(l - 1, next);
            }
            // No later item stopped the loop, so the item goes last.
            if (l == i) {
                l = i - 1;
                this.items.set(l, item);
            }
        } else {
            item.priority = 1;
            // Mirrors the loop above: earlier items that sort after this item shift forward until
            // it fits.
            for (l = index - 1; l >= 0; l--) {
                EventItem previous = (EventItem) this.items.get(l);
                if (item.compareItems(previous) >= 0) {
                    l++;
                    this.items.set(l, item);
                    break;
                }
                this.items.set(l + 1, previous);
            }
            if (l < 0) {
                this.items.set(0, item);
                l = 0;
            }
        }
        int savedPosition = getPosition();
        // extraKey uses the current position, so the cursor must sit on the new slot while the
        // star value is stored. It then returns to where the caller left it.
        moveToPosition(l);
        int starColumn = getColumnIndex("star_status");

        putExtra(starColumn, Integer.valueOf(item.priority));
        moveToPosition(savedPosition);
        return l;
    }

    /**
     * Shifts the item toward the start only, as in reorderItem's second branch, then stores the
     * calendar's fields as overrides on its new slot and returns that slot.
     */
    public int updateFromCalendar(int index, CalendarInfo calendar) {
        EventItem item = (EventItem) this.items.get(index);
        int i;
        for (i = index - 1; i >= 0; i--) {
            EventItem previous = (EventItem) this.items.get(i);
            if (item.compareItems(previous) >= 0) {
                i++;
                this.items.set(i, item);
                break;
            }
            this.items.set(i + 1, previous);
        }
        if (i < 0) {
            this.items.set(0, item);
            i = 0;
        }
        int savedPosition = getPosition();
        moveToPosition(i);

        int colorColumn = getColumnIndex("calendar_color");

        putExtra(colorColumn, Integer.valueOf(calendar.color));
        int accountTypeColumn = getColumnIndex("account_type");

        putExtra(accountTypeColumn, calendar.accountType);
        int accountNameColumn = getColumnIndex("account_name");

        putExtra(accountNameColumn, calendar.accountName);
        int syncIdColumn = getColumnIndex("calendar_sync_id");

        putExtra(syncIdColumn, calendar.syncId);
        int ownerColumn = getColumnIndex("ownerAccount");

        putExtra(ownerColumn, calendar.ownerAccount);
        int organizerColumn = getColumnIndex("organizer");

        putExtra(organizerColumn, calendar.accountName);
        int calendarIdColumn = getColumnIndex("calendar_id");
        Long calendarId = Long.valueOf(calendar.id);
        putExtra(calendarIdColumn, calendarId);
        moveToPosition(savedPosition);
        return i;
    }

    /**
     * Out-of-range positions go straight to the wrapped cursor; currentPosition becomes -1 before
     * the first item or getCount() after the last, as a cursor's position does. For example,
     * moveToPosition(-1) then moveToNext goes to the first item.
     */
    public boolean moveToPosition(int position) {
        boolean moved;
        if ((position >= 0) && (position < this.items.size())) {
            this.currentPosition = position;
            // Maps the sorted position to the wrapped row this item was read from.
            int row = ((EventItem) this.items.get(position)).cursorPosition;
            moved = this.cursor.moveToPosition(row);
        } else {
            this.currentPosition = position < 0 ? -1 : this.items.size();
            moved = this.cursor.moveToPosition(position);
        }
        return moved;
    }

    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    public boolean moveToLast() {
        return moveToPosition(-1 + getCount());
    }

    public boolean moveToNext() {
        // Steps through sorted order; from the last item it reaches items.size(), which is after
        // the last.
        return moveToPosition(1 + this.currentPosition);
    }

    public boolean moveToPrevious() {
        return moveToPosition(-1 + this.currentPosition);
    }

    public boolean move(int offset) {
        return moveToPosition(offset + this.currentPosition);
    }

    public int getPosition() {
        return this.currentPosition;
    }
}
