package com.android.calendar.attendee;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.android.calendar.CalendarBaseActivity;
import com.draberen.calendar.R;

import java.util.ArrayList;

/**
 * Hosts an AttendeeListFragment in the main frame and fills it with the attendees from the "key
 * attendees" intent extra. The fragment is reused when the fragment manager already has one after
 * recreation, and it gets the intent's attendees on every onCreate. The back key is handed
 * entirely to the fragment, so the activity itself never calls the default back handling.
 */
public class AddAttendActivity extends CalendarBaseActivity {
    private AttendeeListFragment fragment;

    @Override // android.app.Activity
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.simple_frame_layout);
        this.fragment = (AttendeeListFragment) getFragmentManager().findFragmentById(R.id.main_frame);
        // After a configuration change, the fragment manager may already hold the fragment, so a
        // new one is made only when none is found.
        if (this.fragment == null) {
            this.fragment = new AttendeeListFragment();
        }
        ArrayList<AttendBean> beans = getIntent().getParcelableArrayListExtra("key attendees");
        this.fragment.addAttendees(beans);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame, this.fragment);
        transaction.show(this.fragment);
        transaction.commit();
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // super.onBackPressed is not called, so the fragment's handleBack decides whether and how
        // the screen closes.
        this.fragment.handleBack();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
    }
}
