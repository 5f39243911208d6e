/*
 * Opens the contact behind a birthday or anniversary event. The event title and description are
 * parsed back into an entry, whose name, type and date text are matched against contact data rows,
 * first in regular contacts and then in the user's profile; the first match's contact id becomes a
 * URI launched with a view intent.
 */
package com.android.calendar.birthday;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.calendar.CalendarUtils;

public class ContactLauncher {
    public static void openBirthdayContact(Activity activity, String name, String description) {
        BirthdayEntry entry = BirthdayObserver.parseBirthday(activity, name, description);
        Uri contactFound = lookupContactUri(activity, entry);
        if (contactFound == null) {
            contactFound = lookupProfileUri(activity, entry);
        }
        startViewIntent(activity, contactFound);
    }

    private static Uri lookupProfileUri(Context context, BirthdayEntry entry) {
        Uri birthdayUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "profile/data");
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, "profile");
        return queryContactUri(context, entry, birthdayUri, contactUri);
    }

    private static Uri lookupContactUri(Context context, BirthdayEntry entry) {
        Uri birthdayUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "data");
        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
        return queryContactUri(context, entry, birthdayUri, contactUri);
    }

    private static Uri queryContactUri(Context context, BirthdayEntry entry, Uri birthdayUri, Uri contactBaseUri) {
        Uri contactUri = null;
        String sql = "=?";
        // Argument order follows the placeholders: name, then event type against DATA2, then the
        // date text against DATA1.
        String[] mSelectionArgs = {entry.getPrimaryName(), String.valueOf(entry.getEventType()), entry.getSecondaryName()};
        // An empty parsed name is matched as DISPLAY_NAME is NULL, so the name leaves the
        // arguments and the two left still line up with type and date.
        if (entry.getPrimaryName().isEmpty()) {
            sql = " is NULL";
            mSelectionArgs = new String[] { String.valueOf(entry.getEventType()), entry.getSecondaryName() };
        }
        Cursor c = context.getContentResolver()
                .query(birthdayUri, new String[] { ContactsContract.Data.CONTACT_ID },
                                ContactsContract.Data.DISPLAY_NAME + sql + " and "
                                        + ContactsContract.Data.DATA2 + " =? and "
                                        + ContactsContract.Data.DATA1 + " =?",
                                mSelectionArgs, null);

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    String contactId = c.getString(c
                            .getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    // Only the first matching row is used; for the profile lookup the id is
                    // appended after the lookup URI's profile segment.
                    contactUri = Uri.withAppendedPath(contactBaseUri, contactId);
                }
            } finally {
                c.close();
            }
        }
        return contactUri;
    }

    public static void startViewIntent(Activity activity, Uri contactUri) {
        Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.setData(contactUri);
        CalendarUtils.startActivitySafely(activity, viewIntent);
    }
}
