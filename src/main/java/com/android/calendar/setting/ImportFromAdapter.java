/*
 * Lists source accounts for import, one row per entry in the activity's items list, each showing
 * its name, plural-aware calendar and task counts, and a check box bound to selectedAccounts. The
 * row count lives separately in count and changes only through setCount, which ImportFromHandler
 * calls when loading ends, so rows appear only then. The row and its check box both toggle the
 * same account.
 */
package com.android.calendar.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draberen.calendar.R;

class ImportFromAdapter extends BaseAdapter {
    final ImportFromActivity activity;
    Context context;
    /**
     * Starts at zero, so the list stays empty until setCount is called.
     */
    int count = 0;
    LayoutInflater inflater;

    ImportFromAdapter(ImportFromActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public Object getItem(int position) {
        // No item objects are exposed; getView reads the activity's items directly.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.import_from_calendar_items, null);
        }
        // Fresh listeners on each bind, because a recycled view may now show another position.
        view.setOnClickListener(new ImportFromItemClickListener(this, position));
        // A single item gets the single-row background; otherwise the first, last and other rows
        // get top, bottom and middle. Example: with 3 items, positions 0, 1 and 2 get top, middle
        // and bottom.
        if (activity.items.size() == 1) {
            view.setBackgroundResource(R.drawable.sub_item_back_single_selector);
        } else if (position == 0) {
            view.setBackgroundResource(R.drawable.sub_item_back_top_selector);
        } else if (position == activity.items.size() - 1) {
            view.setBackgroundResource(R.drawable.sub_item_back_bottom_selector);
        } else {
            view.setBackgroundResource(R.drawable.sub_item_back_middle_selector);
        }
        TextView textView = (TextView) view.findViewById(R.id.account_name);
        textView.setText(activity.items.get(position).displayName);
        textView = (TextView) view.findViewById(R.id.account_detail);
        StringBuilder sb = new StringBuilder();
        // getQuantityString picks the plural form from the count and also formats that count into
        // the text, so 1 and 5 can read differently.
        sb.append(context.getResources().getQuantityString(R.plurals.calendar_num, activity.items.get(position).calendarCount, Integer.valueOf(activity.items.get(position).calendarCount)));
        sb.append("    ");
        sb.append(context.getResources().getQuantityString(R.plurals.task_num, activity.items.get(position).taskCount, Integer.valueOf(activity.items.get(position).taskCount)));
        textView.setText(sb.toString());
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.check_box);
        // The check state is reset from selectedAccounts on every bind, so a recycled box never
        // keeps another row's state; positions are looked up boxed as Integer.
        checkbox.setChecked(activity.selectedAccounts.contains(Integer.valueOf(position)));
        checkbox.setOnClickListener(new ImportFromCheckClickListener(this, position));
        return view;
    }
}
