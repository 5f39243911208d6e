package com.android.calendar.attendee;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.draberen.calendar.R;

/**
 * Shows the contacts a search found under the recipient field, or hides the list when none.
 */
class SearchResultHandler extends Handler {
    final AddAttendeeFromContactActivity activity;

    SearchResultHandler(AddAttendeeFromContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.attendeeList.isEmpty()) {
            activity.hideSuggestions();
            return;
        }
        if (activity.attendeeAdapter == null) {
            activity.attendeeAdapter = new AttendeeAdapter(activity, activity.attendeeList,
                    R.layout.contact_suggestion_item, new String[] {"name", "email"}, new int[] {
                            R.id.name, R.id.email, R.id.send_email
                    });
            activity.listView.setAdapter(activity.attendeeAdapter);
        } else {
            activity.attendeeAdapter.notifyDataSetChanged();
        }
        activity.listView.setVisibility(View.VISIBLE);
        // The list takes the drags while it shows.
        activity.scrollView.setScrollEnabled(false);
        activity.listVisible = true;
    }
}
