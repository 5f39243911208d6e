/*
 * Lists the writable calendars an import can go into, plus one footer row that opens calendar
 * creation. The count is the calendar count plus one, and the last position is the footer. View
 * tags mark the row kind, 1 for the footer and 0 for calendar rows, so the footer view is never
 * recycled as a calendar row. The activity's selectedId holds the chosen calendar's position and
 * drives every check box.
 */
package com.android.calendar.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.calendar.account.CalendarInfo;
import com.android.calendar.dateparse.CalendarColors;
import com.draberen.calendar.R;

class ImportToAdapter extends BaseAdapter {
    final ImportToActivity activity;
    View footerView;
    int count;

    ImportToAdapter(ImportToActivity activity) {
        this.activity = activity;
        // Must run before the single-calendar check below, which reads the list it loads.
        reloadCalendars();
        footerView = activity.inflater.inflate(R.layout.add_calendar_text_view, null, false);
        footerView.setOnClickListener(new ImportToAddCalendarClickListener(this, activity));
        // With exactly one writable calendar it is chosen at once and the action button is enabled
        // and made fully opaque.
        if (activity.items.size() == 1) {
            activity.selectedId = 0;
            activity.actionButton.setEnabled(true);
            activity.actionButton.setAlpha(1f);
        }
    }

    public void reloadCalendars() {
        activity.items = CalendarInfo.getWritableCalendarList(activity.context);
        // Example: three writable calendars give a count of 4, with the footer at position 3; this
        // does not itself notify the list to redraw.
        count = activity.items.size() + 1;
    }

    public int getCount() {
        return count;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isFooter = position == getCount() - 1;
        View view = convertView;
        if (isFooter) {
            view = footerView;
            view.setTag(Integer.valueOf(1));
        } else if (view == null || ((Integer) view.getTag()).intValue() == 1) {
            view = activity.inflater.inflate(R.layout.import_to_calendar_items, null);
            view.setTag(Integer.valueOf(0));
        }
        // With no calendars the footer sits at position 0 and gets the top background.
        if (position == 0) {
            view.setBackgroundResource(R.drawable.sub_item_back_top_selector);
        } else if (isFooter) {
            view.setBackgroundResource(R.drawable.sub_item_back_bottom_selector);
        } else {
            view.setBackgroundResource(R.drawable.sub_item_back_middle_selector);
        }

        if (!isFooter) {
            view.setOnClickListener(new ImportToItemClickListener(this, position));
            ImageView colorImageView = (ImageView) view.findViewById(R.id.color);

            colorImageView.setImageResource(CalendarColors.getColorDrawable(activity.items.get(position).color));
            TextView textView = (TextView) view.findViewById(R.id.calendar_name);
            textView.setText(activity.items.get(position).displayTitle);
            CheckBox checkbox = (CheckBox) view.findViewById(R.id.check_box);
            // Checked only when its position equals selectedId, so at most one row is checked.
            checkbox.setChecked(position == activity.selectedId);
            checkbox.setOnClickListener(new ImportToCheckClickListener(this, position));
        }
        return view;
    }
}
