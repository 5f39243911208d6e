/*
 * Takes finished asynchronous contact lookups for event attendees, writes each result into the
 * ContactCard passed as the query cookie, then has AttendeesView redraw that attendee. When the
 * contact has a photo, ContactsAsyncHelper loads it first and an AttendeeRefreshRunnable does the
 * redraw afterwards.
 */
package com.android.calendar.event;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.calendar.CalendarUtils;
import com.android.calendar.ContactsAsyncHelper;

class ContactQueryHandler extends AsyncQueryHandler {
    final AttendeesView attendeesView;

    public ContactQueryHandler(
            AttendeesView view,
            ContentResolver resolver) {
        super(resolver);
        this.attendeesView = view;
    }

    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if ((cursor == null) || (cookie == null)) {
            return;
        }
        ContactCard attendeesrc = (ContactCard) cookie;
        try {
            // Ignore results of queries older than the last one handled
            if (attendeesrc.queryToken < token) {
                attendeesrc.queryToken = token;
                if (cursor.moveToFirst()) {
                    long contactId = cursor.getLong(0);
                    Uri contactUri = ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI, contactId);
                    attendeesrc.lookupUri = ContactsContract.Contacts.getLookupUri(contactId,
                            cursor.getString(1));
                    // A positive third column sends the card to the photo loader; the return
                    // leaves the redraw to the runnable it is given.
                    if (cursor.getLong(2) > 0L) {
                        ContactsAsyncHelper.loadContactPhoto(this.attendeesView.context,
                                attendeesrc, new AttendeeRefreshRunnable(this, attendeesrc), contactUri);
                        return;
                    }
                    AttendeesView.updateAttendee(this.attendeesView, attendeesrc);
                } else {
                    // No match: the lookup URI is dropped, and the row is redrawn only if a shown
                    // contact name must be cleared.
                    attendeesrc.lookupUri = null;
                    if (!CalendarUtils.isEmpty(attendeesrc.attendee.getContactName())) {
                        attendeesrc.attendee.setContactName(null);
                        AttendeesView.updateAttendee(this.attendeesView, attendeesrc);
                    }
                }
            }
        } finally {
            cursor.close();
        }
    }
}
