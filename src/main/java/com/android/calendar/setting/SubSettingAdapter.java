/*
 * Lists a sub-setting's values, one row per item, showing each item's toString() text and a mark
 * on the row at selectedPosition. getView reuses or inflates a row, attaches a fresh
 * SubSettingItemClickListener for that position, sets the mark and picks a rounded background from
 * the row's place in the list. A tap reaches the registered OnItemSelectedListener through that
 * click listener, which also moves selectedPosition. The mark is set only in getView, so it
 * changes on screen only when rows are bound again.
 */
package com.android.calendar.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draberen.calendar.R;

import java.util.List;

public class SubSettingAdapter extends BaseAdapter {
    protected Context context;
    public List items;
    public OnItemSelectedListener itemSelectedListener;
    protected LayoutInflater inflater;
    /**
     * Row that shows the mark; a value outside 0..getCount()-1, such as -1, leaves every row
     * unmarked.
     */
    protected int selectedPosition;

    public SubSettingAdapter(Context context, List items, int selectPos) {
        super();
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedPosition = selectPos;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = obtainItemView(convertView, position);
        bindClickListener(position, convertView);
        updateMarkView(position, convertView);
        // Background by place in the list: a lone item gets the single shape; with 3 items, row 0
        // gets top, row 1 middle and row 2 bottom.
        if (items.size() == 1) {
            convertView.setBackgroundResource(R.drawable.sub_item_back_single_selector);
        } else if (position == 0) {
            convertView.setBackgroundResource(R.drawable.sub_item_back_top_selector);
        } else if (position == items.size() - 1) {
            convertView.setBackgroundResource(R.drawable.sub_item_back_bottom_selector);
        } else {
            convertView.setBackgroundResource(R.drawable.sub_item_back_middle_selector);
        }
        Object item = items.get(position);
        bindValueView(item, convertView);
        return convertView;
    }


    /**
     * A new listener is set on every bind because recycled rows come back at other positions and
     * must not keep their old position.
     */
    protected void bindClickListener(int position, View itemView) {
        itemView.setOnClickListener(new SubSettingItemClickListener(this, position));
    }

    protected void updateMarkView(int position, View itemView) {
        itemView.findViewById(R.id.mark_view).setVisibility(
                selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
    }

    protected void bindValueView(Object item, View itemView) {
        TextView valueView = (TextView) itemView.findViewById(R.id.value_view);
        // Any item type works, since only its toString() text is shown.
        valueView.setText(item.toString());
    }

    protected View obtainItemView(View convertView, int position) {
        // Inflated with no parent, so layout params on the XML root are not applied; a recycled
        // row is returned unchanged and refilled by getView.
        return (convertView == null) ? inflater.inflate(R.layout.calendar_sub_setting_item, null)
                : convertView;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

}
