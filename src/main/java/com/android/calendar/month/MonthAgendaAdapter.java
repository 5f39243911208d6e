/*
 * List adapter that wraps an agenda adapter and adds an optional weather header row at position 0.
 * Whether that row exists depends on the header's isWeatherAvailable, which setTime refreshes.
 * Every position-based method shifts by one while the row is shown. Wrappers can nest, and
 * setTime, getInnermostPosition and both resolve methods then recurse down the chain.
 */
package com.android.calendar.month;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.android.calendar.account.CalendarInfo;
import com.android.calendar.agenda.AgendaAdapter;
import com.android.calendar.agenda.BaseAgendaListView;
import com.android.calendar.agenda.PositionResolver;
import com.android.calendar.holiday.EventItemView;
import com.android.calendar.time.ZonedTime;
import com.android.calendar.widget.TimeFormatUtils;

public class MonthAgendaAdapter extends BaseAdapter implements WrapperListAdapter, PositionResolver {
    /** Agenda list 中的 weather view */
    EventItemView header;
    /** agenda list 的 adapter */
    BaseAdapter innerAdapter;
    /**
     * Supplies the context and the list view that the header is created for.
     */
    final MonthByWeekFragment fragment;
    /**
     * Remembered so refresh can re-run setTime with the same time, for example after midnight.
     */
    private ZonedTime lastTime;

    public MonthAgendaAdapter(MonthByWeekFragment fragment, BaseAdapter adapter, ZonedTime time) {
        this.fragment = fragment;
        this.header = createHeader(fragment.mContext, fragment.mAgendaListView);
        this.innerAdapter = adapter;
        setTime(time);
    }

    /**
     * Returns null here. The constructor and setTime call methods on the header, so a subclass
     * must return a real view or those calls throw NullPointerException.
     */
    protected EventItemView createHeader(Context context, BaseAgendaListView list) {
        return null;
    }

    /**
     * With the header shown, outer position 0 becomes -1, meaning the header itself, and 3 becomes
     * 2. Without it, positions pass through unchanged.
     */
    public int toInnerPosition(int position) {
        if (this.header.isWeatherAvailable()) {
            position--;
        }
        return position;
    }

    /**
     * With two nested wrappers that both show a header, outer position 5 becomes 4 and then 3.
     */
    public int getInnermostPosition(int position) {
        position = toInnerPosition(position);
        if (this.innerAdapter instanceof MonthAgendaAdapter) {
            return ((MonthAgendaAdapter) this.innerAdapter).getInnermostPosition(position);
        }
        return position;
    }

    public void refresh() {
        setTime(this.lastTime);
    }

    /**
     * @param time 当前的时间
     */
    public void setTime(ZonedTime time) {
        lastTime = time;

        // If the time format has changed since the header view was built, the header is rebuilt
        // before it is updated.
        if (TimeFormatUtils.isFormatChanged(fragment.mContext, header.getItemView())) {
            header = createHeader(fragment.mContext, fragment.mAgendaListView);
        }

        // Must run before notifyDataSetChanged, so getCount and getView see the new availability.
        header.updateWeather(time);

        if (this.innerAdapter instanceof MonthAgendaAdapter) {
            ((MonthAgendaAdapter) this.innerAdapter).setTime(time);
        }
        // 此方法是父类的非抽象方法
        notifyDataSetChanged();
    }

    public BaseAdapter getInnerAdapter() {
        return innerAdapter;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return getInnerAdapter();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because the header row is never enabled; isEnabled returns false for any negative
        // inner position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        position = toInnerPosition(position);
        if (position >= 0) {
            return this.innerAdapter.isEnabled(position);
        }
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Registers the observer with both this adapter and the inner one, so it hears changes
        // from either. registerInnerObserver adds it only to this adapter's own list.
        super.registerDataSetObserver(observer);

        this.innerAdapter.registerDataSetObserver(observer);
    }

    public void registerInnerObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    public void unregisterInnerObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        this.innerAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        // For example, an available header and 7 inner rows give 8.
        return (this.header.isWeatherAvailable() ? 1 : 0) + this.innerAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        position = toInnerPosition(position);
        return position >= 0 ? this.innerAdapter.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        int innerPosition = toInnerPosition(position);

        // The header row has no inner id, so its outer position, 0, is used as its id.
        return innerPosition >= 0 ? this.innerAdapter.getItemId(innerPosition) : position;
    }

    @Override
    public boolean hasStableIds() {
        return this.innerAdapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header's single view is returned as is, and convertView is ignored for that row.
        return this.header.isWeatherAvailable() && position == 0 ? this.header.getItemView() : this.innerAdapter
                .getView(toInnerPosition(position), convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        if (!this.header.isWeatherAvailable() || position != 0) {
            // Type 0 is reserved for the header, and inner types shift up by one, which is why
            // getViewTypeCount adds one.
            return this.innerAdapter.getItemViewType(toInnerPosition(position)) + 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return this.innerAdapter.getViewTypeCount() + 1;
    }

    @Override
    public boolean isEmpty() {
        // Empty only when there are no inner rows and no header row.
        return this.innerAdapter.isEmpty() && !this.header.isWeatherAvailable();
    }

    @Override
    public int resolveOffset(int offset, boolean mergePartialChild) {
        // When the header is shown, the offset is lowered by one for the inner lookup and the
        // result is raised by one back into outer positions. Any inner adapter that is not an
        // AgendaAdapter is cast to MonthAgendaAdapter, which throws ClassCastException for other
        // types.
        return this.innerAdapter instanceof AgendaAdapter ?
                (this.header.isWeatherAvailable() ? ((AgendaAdapter)this
                        .innerAdapter).findPosition(offset - 1, mergePartialChild) + 1 :
                        ((AgendaAdapter)this.innerAdapter).findPosition(offset, mergePartialChild)) :
                            (this.header.isWeatherAvailable() ? ((MonthAgendaAdapter)this.innerAdapter)
                                    .resolveOffset(offset - 1, mergePartialChild) + 1 :
                                        ((MonthAgendaAdapter)this.innerAdapter)
                                            .resolveOffset(offset, mergePartialChild));
    }

    @Override
    public int resolvePosition(int position, CalendarInfo calendarInfo) {
        // Uses the same one-row shift and the same two inner adapter types as resolveOffset.
        return this.innerAdapter instanceof AgendaAdapter ?
                (this.header.isWeatherAvailable() ? (((AgendaAdapter)this.innerAdapter)
                        .findPositionFor(position - 1, calendarInfo)) + 1 :
                            ((AgendaAdapter)this.innerAdapter).findPositionFor(position, calendarInfo)) :
                                (this.header.isWeatherAvailable() ? (((MonthAgendaAdapter)this.innerAdapter)
                                        .resolvePosition(position - 1, calendarInfo)) + 1 :
                                            ((MonthAgendaAdapter)this.innerAdapter)
                                                .resolvePosition(position, calendarInfo));
    }
}
