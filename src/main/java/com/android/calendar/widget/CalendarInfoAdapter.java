/*
 * Backs a ListView with a flat list of Pair entries: a null second marks an account header row,
 * and a non-null second holds a calendar. getView binds either kind into one recycled row layout,
 * stores the row position as the view tag, and installs a click listener that passes that tag to
 * the listener given to setOnItemClickListener. getOffsetForPosition walks the same entries with
 * fixed row heights, so it can size a popup without measuring any views.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.calendar.account.CalendarInfo;
import com.android.calendar.account.CalendarNameFormatter;
import com.android.calendar.dateparse.CalendarColors;
import com.draberen.calendar.R;

import java.util.List;

public class CalendarInfoAdapter extends BaseAdapter {
    /**
     * Receives row clicks through CalendarInfoAdapterClickListener; while it is null, clicks are
     * dropped.
     */
    AdapterView.OnItemClickListener itemClickListener;
    /**
     * Raw list of Pair<String, CalendarInfo>; getView and getOffsetForPosition cast each element
     * to Pair.
     */
    protected List items;
    protected Context context;
    /**
     * Row index that shows the select mark; an index that matches no row shows none.
     */
    protected int selectedPosition;
    protected int itemPaddingVertical;
    protected int dividerHeight;

    public CalendarInfoAdapter(Context c, List i, int position) {
        this.items = i;
        this.context = c;
        this.selectedPosition = position;
        // These two sizes are read once and used only by getOffsetForPosition.
        this.itemPaddingVertical = c.getResources().getDimensionPixelOffset(R.dimen.calendar_info_picker_background_vertical_padding);
        this.dividerHeight = c.getResources().getDimensionPixelOffset(R.dimen.calendar_info_picker_listview_divider_height);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        this.itemClickListener = l;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Affects only rows bound by later getView calls, since nothing here asks the list to rebind.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public View newItemView(ViewGroup parent) {
        return LayoutInflater.from(this.context).inflate(R.layout.calendar_info_item, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int height;
        View v;
        Pair<String, CalendarInfo> p = (Pair) this.items.get(position);
        // The click listener is attached only when a row is inflated. Recycled rows keep theirs,
        // and it reads the position from the tag set below.
        if (convertView == null) {
            convertView = newItemView(parent);
            convertView.setOnClickListener(new CalendarInfoAdapterClickListener(this));
        }
        v = convertView;
        ImageView color = (ImageView) v.findViewById(R.id.color);
        TextView name = (TextView) v.findViewById(R.id.calendar);
        ImageView select = (ImageView) v.findViewById(R.id.select);
        height = this.context.getResources().getDimensionPixelOffset(R.dimen.calendar_info_group_height);
        TextPaint paint = name.getPaint();
        // Calendar row: every property the header branch changes is reset here too, because a
        // recycled view may last have shown a header.
        if (p.second != null) {
            // The swatch keeps its space on header rows.
            color.setVisibility(View.VISIBLE);
            height = this.context.getResources().getDimensionPixelOffset(R.dimen.calendar_info_height);
            CalendarInfo info = p.second;
            color.setBackgroundResource(CalendarColors.getColorDrawableResource(info.color));
            name.setText(CalendarNameFormatter.getCalendarDisplayName(this.context, info.accountType, info.accountName, info.rawDisplayName));
            name.setTextSize(0, this.context.getResources().getDimensionPixelOffset(R.dimen.calendar_info_calendar_name_size));
            setItemEnabled(v, true);
            paint.setFakeBoldText(false);
            name.setAlpha(1.0f);
        } else {
            color.setVisibility(View.INVISIBLE);
            height = this.context.getResources().getDimensionPixelOffset(R.dimen.calendar_info_group_height);
            name.setText(p.first);
            name.setTextSize(0, this.context.getResources().getDimensionPixelOffset(R.dimen.calendar_info_group_name_size));
            paint.setFakeBoldText(true);
            setItemEnabled(v, false);
            select.setVisibility(View.INVISIBLE);
            name.setAlpha(0.3f);
        }
        // 0 and 4 are View.VISIBLE and View.INVISIBLE; this line overrides the header branch's
        // INVISIBLE when the selected index is a header.
        select.setVisibility(this.selectedPosition == position ? 0 : 4);
        // The boxed position is what the click listener unboxes as the clicked index.
        v.setTag(Integer.valueOf(position));
        // The height is forced on the layout params the inflater made from parent, which is how
        // calendar and header rows get different heights.
        v.getLayoutParams().height = height;
        return v;
    }

    /**
     * Hook for subclasses; the base version only toggles the view's enabled state.
     */
    protected void setItemEnabled(View convertView, boolean enable) {
        convertView.setEnabled(enable);
    }

    // Height of the rows up to the one crossing currentY, cut at that row's middle.
    public int getOffsetForPosition(int currentY) {
        if (this.items == null || this.items.isEmpty()) {
            return 0;
        }
        // Example with padding 10, calendar rows 60, header rows 40, divider 2, entries header,
        // calendar, calendar, and currentY 100: runningY goes 10, then 52, then 114. That passes
        // 100, so it drops by 30 to 84, and 82 is returned.
        int runningY = this.itemPaddingVertical;
        int height = this.context.getResources().getDimensionPixelOffset(R.dimen.calendar_info_height);
        int groupHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.calendar_info_group_height);
        for (Pair item : (List<Pair>) this.items) {
            int itemHeight;
            if (item.second != null) {
                itemHeight = height;
            } else {
                itemHeight = groupHeight;
            }
            runningY += itemHeight + this.dividerHeight;
            if (runningY > currentY) {
                runningY -= itemHeight / 2;
                break;
            }
        }
        // One divider is taken off. If no row passes currentY, the result is the height of all
        // rows plus padding, less one divider.
        return runningY - this.dividerHeight;
    }
}
