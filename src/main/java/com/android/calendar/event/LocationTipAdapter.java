/*
 * Lists EditLocationActivity's tips, reading the activity's list on every call, so
 * notifyDataSetChanged is enough even after that list is replaced. Row 0 shows the live
 * locationText with no icon or second line; later rows show a tip's two text fields under the
 * location icon.
 */
package com.android.calendar.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amap.api.services.help.Tip;
import com.android.calendar.widget.ListItemHolder;
import com.draberen.calendar.R;

class LocationTipAdapter extends BaseAdapter {

    final EditLocationActivity activity;
    private Context context;

    LocationTipAdapter(EditLocationActivity editLocationActivity, Context context) {
        this.activity = editLocationActivity;
        this.context = context;
    }

    @Override
    public int getCount() {
        return activity.tips.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; rows are built from activity.tips directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemHolder holder = null;
        if (convertView == null) {
            holder = new ListItemHolder(context, R.layout.two_row_item_layout);
            holder.setLeftIcon(R.drawable.location_icon);
            convertView = holder.getView();
        } else {
            holder = (ListItemHolder) convertView.getTag();
        }
        if (position == 0) {
            holder.setContentAndHideSub(activity.locationText);
            // INVISIBLE keeps the icon's space, so the typed text lines up with the suggestions;
            // both branches set visibility because rows are recycled.
            holder.setLeftIconVisibility(View.INVISIBLE);
        } else {
            Tip tip = (Tip) activity.tips.get(position);

            holder.setLeftIconVisibility(View.VISIBLE);
            holder.setContent(tip.a());
            holder.setSubContent(tip.b());
        }

        return convertView;
    }

}
