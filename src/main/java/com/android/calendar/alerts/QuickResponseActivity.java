package com.android.calendar.alerts;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.draberen.calendar.R;

/**
 * The quick responses to a meeting's guests; the one tapped goes to them by e-mail
 * (QuickResponseThread), for the event of the "eventId" extra.
 */
public class QuickResponseActivity extends ListActivity {
    private long eventId;
    private String[] responses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventId = getIntent().getLongExtra("eventId", -1);
        if (eventId == -1) {
            finish();
            return;
        }
        responses = getResources().getStringArray(R.array.quick_response_defaults);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, responses));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The thread's text is the response, which becomes the e-mail's body.
        new QuickResponseThread(this, eventId, responses[position]).start();
    }
}
