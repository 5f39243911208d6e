/*
 * Queries the given content Uri for each contact's display name and e-mail on a background thread.
 * Then, on the main thread, it replaces the activity's attendeeList with the rows and signals
 * searchHandler to show or hide the suggestions. Results are thrown away when the recipient text
 * has changed since the search began.
 */
package com.android.calendar.attendee;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the contacts' e-mail addresses that match the typed text off the main thread; the matches
 * become the suggestions when the text is still the one searched for.
 */
class ContactSearchTask extends AsyncTask<Uri, Void, List<String[]>> {
    final AddAttendeeFromContactActivity activity;
    final Uri uri;
    final String query;

    ContactSearchTask(AddAttendeeFromContactActivity activity, Uri uri, String query) {
        this.activity = activity;
        this.uri = uri;
        this.query = query;
    }

    @Override
    protected List<String[]> doInBackground(Uri... uris) {
        List<String[]> rows = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(uris[0], new String[] {
                ContactsContract.Data.DISPLAY_NAME, Email.ADDRESS
        }, null, null, null);
        if (cursor != null) {
            try {
                // Stops early when cancelled, and the rows read so far are still returned.
                while (cursor.moveToNext() && !isCancelled()) {
                    rows.add(new String[] {cursor.getString(0), cursor.getString(1)});
                }
            } finally {
                cursor.close();
            }
        }
        return rows;
    }

    @Override
    protected void onPostExecute(List<String[]> rows) {
        // A slower, older search must not overwrite the suggestions for newer text.
        if (!query.equals(activity.recipientView.getText())) {
            return;
        }
        activity.attendeeList.clear();
        for (String[] row : rows) {
            // A contact without a display name is listed with an empty name.
            activity.addAttendee(row[0] == null ? "" : row[0], row[1]);
        }
        activity.searchHandler.sendEmptyMessage(0);
    }
}
