/*
 * Lists the language choices, reusing SubSettingAdapter's view recycling, click binding and check
 * mark. It adds backgrounds that depend on each row's place in the group and a localized label for
 * the first row.
 */
package com.android.calendar.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.draberen.calendar.R;

import java.util.List;

public class LanguageListAdapter extends SubSettingAdapter {
    public LanguageListAdapter(Context context, List<? extends Object> items, int currentItem) {
        super(context, items, currentItem);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = obtainItemView(convertView, position);
        bindClickListener(position, itemView);
        updateMarkView(position, itemView);

        // A single item gets the single shape; otherwise the first row is top, the last is bottom
        // and the rest are middle. With three items, positions 0, 1 and 2 get top, middle and
        // bottom.
        if (items.size() == 1) {
            itemView.setBackgroundResource(R.drawable.sub_item_back_single_selector);
        } else if (position == 0) {
            itemView.setBackgroundResource(R.drawable.sub_item_back_top_selector);
        } else if (position == items.size() - 1) {
            itemView.setBackgroundResource(R.drawable.sub_item_back_bottom_selector);
        } else {
            itemView.setBackgroundResource(R.drawable.sub_item_back_middle_selector);
        }


        // Row 0 always shows the localized system-language label instead of its own item; every
        // other item must be a String or this cast fails.
        String text = (String) (position == 0
                ? context.getResources().getString(R.string.language_system_txt)
                : items.get(position));
        bindValueView(text, itemView);
        return itemView;
    }
}
