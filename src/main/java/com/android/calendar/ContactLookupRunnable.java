/*
 * Background step of the phone menu: it looks up the number's contact and fills the title builder
 * and intent that the display runnable reads afterwards. On a match the title gains "-" and the
 * contact name, and the intent becomes a view of that contact with the number as an extra. With no
 * match the intent becomes an insert, which the display step completes with the number and a
 * contact type.
 */
package com.android.calendar;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

/** package */class ContactLookupRunnable implements Runnable {
    final Intent intent;
    final String phoneNumber;
    final ContactLinkSpan span;
    final StringBuilder title;

    ContactLookupRunnable(ContactLinkSpan span, String phoneNumber, StringBuilder title, Intent intent) {
        this.span = span;
        this.phoneNumber = phoneNumber;
        this.title = title;
        this.intent = intent;
    }

    public void run() {
        ContactMatch match = span.lookupContact(span.context, phoneNumber);
        if (match != null) {
            title.append('-').append(match.getName());
            Uri contentUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                    match.getContactId());
            intent.setAction(Intent.ACTION_VIEW).setData(contentUri);
            intent.putExtra("com.android.contacts.extra.PHONE_NUMBERS",
                    phoneNumber);
        } else {
            intent.setAction(Intent.ACTION_INSERT);
        }
    }
}
