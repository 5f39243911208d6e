/*
 * Fills the time zone list: each item is a map whose "name" and "gmt" entries fill a
 * TimeZoneItemView, and the row at selectedPosition is shown as checked.
 */
package com.android.calendar.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.calendar.widget.TimeZoneItemView;

import java.util.HashMap;
import java.util.List;

public class TimeZoneAdapter extends SubSettingAdapter {

    public TimeZoneAdapter(Context context, List<? extends Object> items, int currentItem) {
        super(context, items, currentItem);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        TimeZoneViewHolder holder;
        // New rows get a holder that caches the name and GMT views in the view's tag. Recycled
        // rows reuse that holder, so convertView must be a row this adapter created.
        if (convertView == null) {
            holder = new TimeZoneViewHolder(this);
            TimeZoneItemView view = new TimeZoneItemView(this.context);
            holder.nameView = view.getNameView();
            holder.gmtView = view.getGmtView();
            // The GMT view is made visible only when the row is created; recycled rows keep that
            // state.
            holder.gmtView.setVisibility(View.VISIBLE);
            view.setTag(holder);
            itemView = view;
        } else {
            holder = (TimeZoneViewHolder) convertView.getTag();
            itemView = convertView;
        }

        HashMap<String, String> map = (HashMap<String, String>) items.get(position);
        String name = map.get("name");
        String gmt = map.get("gmt");

        holder.nameView.setText(name);
        holder.gmtView.setText(gmt);

        ((TimeZoneItemView) itemView).setChecked(selectedPosition == position);

        return itemView;
    }
}
