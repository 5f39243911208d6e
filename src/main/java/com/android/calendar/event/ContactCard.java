package com.android.calendar.event;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.android.calendar.attendee.AttendBean;

/**
 * One guest as AttendeesView shows it: the attendee, its row, and what the contacts add to it (the
 * contact's lookup uri and photo). queryToken is the newest contacts query handled for it.
 */
public class ContactCard {
    public final AttendBean attendee;
    final View view;
    int queryToken;
    Uri lookupUri;
    public Drawable photo;

    ContactCard(AttendBean attendee, View view) {
        this.attendee = attendee;
        this.view = view;
    }
}
