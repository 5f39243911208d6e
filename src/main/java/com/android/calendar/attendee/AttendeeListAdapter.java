/*
 * Backs the guest rows with a List of AttendBean that it changes in place, so a removal also shows
 * in the caller's list. The editing flag decides whether each row's remove button shows, and the
 * four-argument setEditing also fades the list in from transparent.
 */
package com.android.calendar.attendee;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.calendar.R;

import java.util.List;

/**
 * The rows of the guest list (AttendeeListFragment): each guest's name and address, and in edit
 * mode a remove button that takes the guest off the list.
 */
public class AttendeeListAdapter extends BaseAdapter {
    private static final int FADE_DURATION = 200;

    private final Activity activity;
    private final List attendees;
    /**
     * Read by getView for each row, so any change must be followed by notifyDataSetChanged.
     */
    private boolean editing;

    public AttendeeListAdapter(Activity activity, List attendees) {
        this.activity = activity;
        this.attendees = attendees;
    }

    @Override
    public int getCount() {
        return attendees.size();
    }

    @Override
    public Object getItem(int position) {
        return attendees.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift after a removal.
        return position;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

    /**
     * The list fades into the new mode; onStart runs as the fade starts and onEnd when it ends.
     */
    public void setEditing(boolean editing, ListView listView, Runnable onStart, Runnable onEnd) {
        setEditing(editing);
        // Reset to transparent first so each switch fades in from 0 over FADE_DURATION.
        listView.setAlpha(0f);
        listView.animate().alpha(1f).setDuration(FADE_DURATION).withStartAction(onStart)
                .withEndAction(onEnd);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and every field below is set again so nothing of the previous
        // guest stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.attendee_list_item, parent,
                    false);
        }
        final AttendBean bean = (AttendBean) attendees.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.email)).setText(bean.getEmail());
        View remove = convertView.findViewById(R.id.remove);
        remove.setVisibility(editing ? View.VISIBLE : View.GONE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the bean captured for this row, matched by the List's equality, then
                // redraws.
                attendees.remove(bean);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
