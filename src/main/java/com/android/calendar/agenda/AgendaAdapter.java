/*
 * Adapts an event cursor into agenda rows for a list. Rows are inflated by TimeFormatUtils from
 * the view type and style. bindView reuses or creates an AgendaViewHolder kept in the view tag,
 * then binds the row with the cached CursorInfo, layout mode, search query and a shared refresh
 * runnable. CursorInfo is rebuilt whenever a cursor is swapped in, and new cursors or listeners
 * are passed on to the listener when it is an AgendaPresenter. findPosition and findPositionFor
 * require the current cursor to be a SortedEventCursor.
 */
package com.android.calendar.agenda;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.android.calendar.account.CalendarInfo;
import com.android.calendar.widget.TimeFormatUtils;

public class AgendaAdapter extends CursorAdapter{

    /**
     * Column lookup for the current cursor, rebuilt in the constructor and in swapCursor so each
     * bind reads columns that match the cursor being shown.
     */
    private CursorInfo cursorInfo;
    private OnItemActionListener markListener;
    /**
     * Starts true, so rows draw dimmed until setDimmed(false) is called.
     */
    private boolean dimmed = true;
    private int layoutMode;
    private String searchQuery;
    /**
     * One runnable, built around this adapter, shared by every holder bind.
     */
    private Runnable refreshRunnable = new NotifyDataRunnable(this);
    private int viewType;
    private boolean compact;

    private int viewStyle;

    protected CursorInfo getCursorInfo() {
        return cursorInfo;
    }

    public AgendaAdapter(Context context, int viewType,int viewStyle, Cursor c,boolean compact) {
        super(context, c);
        this.viewType = viewType;
        this.viewStyle = viewStyle;
        cursorInfo = CursorInfo.from(c);
        this.compact = compact;
    }
    /**
     * CursorAdapter.changeCursor goes through swapCursor, so CursorInfo is refreshed there before
     * the listener hand-off below.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        notifyCursorChanged(cursor);
    }
    /**
     * Reorders the sorted cursor and returns the resulting position.
     */
    public int findPosition(int delta, boolean moveToNext){
        // A cursor of any other type throws ClassCastException, and a null cursor throws
        // NullPointerException.
        return ((SortedEventCursor) getCursor()).reorderItem(delta, moveToNext);
    }
    /**
     * Updates the sorted cursor for the given calendar info and returns the resulting position.
     */
    public int findPositionFor(int currPostion, CalendarInfo currInfo){
        return ((SortedEventCursor) getCursor()).updateFromCalendar(currPostion, currInfo);
    }

    public AgendaAdapter(Context context, int viewType,int viewStyle, Cursor c) {
        this(context,viewType,viewStyle, c, false);
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        // Computed before the base class swaps and notifies, so rows rebound by that notification
        // already see the matching CursorInfo.
        cursorInfo = CursorInfo.from(c);
        return super.swapCursor(c);
    }

    public void setSearchQuery(String s) {
        this.searchQuery = s;
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A recycled view carries its holder in the tag; a freshly inflated one gets a holder
        // created and attached on its first bind.
        AgendaViewHolder holder = AgendaViewHolder.fromView(view, compact);
        if(holder == null){
            holder = new AgendaViewHolder(view, compact);
            view.setTag(holder);
        }
        // Add mark changed listener for mark view
        if(markListener != null){
            if(view instanceof MarkAchievedView){
                ((MarkAchievedView)view).setListener(markListener);
            }
        }
        holder.bind(cursor, getCursorInfo(), layoutMode, refreshRunnable, searchQuery);
        holder.itemView.setDimmed(dimmed);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A recycled row inflated for another time format is dropped by passing null, which makes
        // the base class call newView for the current format.
        if (TimeFormatUtils.isFormatChanged(parent.getContext(), convertView)) {
            return super.getView(pos, null, parent);
        }
        return super.getView(pos, convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return TimeFormatUtils.inflateByFormat(context, parent, viewType, viewStyle);
    }

    public void setMarkListener(OnItemActionListener markListener) {
        this.markListener = markListener;
        // Repeats the cursor hand-off so a newly set presenter receives the cursor already in use.
        notifyCursorChanged(getCursor());
    }

    private void notifyCursorChanged(Cursor cursor) {
        // instanceof is false for null, so a null listener or cursor does nothing here.
        if(markListener instanceof AgendaPresenter && cursor instanceof ExtraValueCursor){
            ((AgendaPresenter)markListener).setCursor((ExtraValueCursor)cursor);
        }
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    /**
     * Stored only; rows pick up the new mode, like the dimmed flag, when they are next bound.
     */
    public void setListMode(int listMode) {
        this.layoutMode = listMode;
    }
}
