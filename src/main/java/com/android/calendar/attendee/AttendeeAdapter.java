/*
 * Binds a list of AttendBean items to inflated rows for a ListView, showing each bean's name and
 * email and giving each row's remove view an EmailClickListener built from that email. Rows are
 * recycled: a newly inflated row caches its three text views in an AttendeeViewHolder stored as
 * the view's tag, and a reused row gets the holder back from that tag.
 */
package com.android.calendar.attendee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class AttendeeAdapter extends BaseAdapter {

    private List items;
    private Context context;
    private LayoutInflater inflater;
    private String[] fromColumns;
    private int[] toViewIds;
    private int layoutResId;
    private AttendeeViewHolder holder;

    public AttendeeAdapter(Context context, List items, int resource, String[] from, int[] to) {

        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = resource;
        // The column and view-id arrays are copied, so later changes to the caller's arrays don't
        // reach the adapter.
        this.fromColumns = new String[from.length];
        this.toViewIds = new int[to.length];
        System.arraycopy(from, 0, fromColumns, 0, from.length);
        System.arraycopy(to, 0, toViewIds, 0, to.length);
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
        if (convertView != null) {
            holder = (AttendeeViewHolder) convertView.getTag();
        } else {
            // toViewIds must hold at least three ids, in the order name, email, remove; with
            // fewer, the lookups below throw ArrayIndexOutOfBoundsException.
            convertView = inflater.inflate(layoutResId, null);
            holder = new AttendeeViewHolder(this);
            holder.nameView = (TextView) convertView.findViewById(toViewIds[0]);
            holder.emailView = (TextView) convertView.findViewById(toViewIds[1]);
            holder.removeView = (TextView) convertView.findViewById(toViewIds[2]);
            convertView.setTag(holder);
        }
        AttendBean bean = (AttendBean) items.get(position);
        holder.nameView.setText(bean.getName());
        holder.emailView.setText(bean.getEmail());
        // A fresh listener is set on every bind, so a recycled row never keeps the email of the
        // item it showed before.
        holder.removeView.setOnClickListener(new EmailClickListener(bean.getEmail(), context));

        return convertView;
    }

}
