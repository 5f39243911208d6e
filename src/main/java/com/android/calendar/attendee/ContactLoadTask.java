/*
 * Loads one attendee from a contact Uri off the main thread and adds it as a chip in the
 * activity's RecipientView. doInBackground queries the display_name and data1 columns;
 * onPostExecute then runs on the main thread and either adds the result or shows an invalid-email
 * toast.
 */
package com.android.calendar.attendee;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.draberen.calendar.R;

class ContactLoadTask extends AsyncTask {
    final AddAttendeeFromContactActivity activity;

    ContactLoadTask(AddAttendeeFromContactActivity addAttendeeFromContactActivity) {
        this.activity = addAttendeeFromContactActivity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadContact((Uri[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onContactLoaded((AttendBean) result);
    }

    protected AttendBean loadContact(Uri... uris) {
        AttendBean bean = null;
        // Only the first Uri argument is read, so execute must be given at least one.
        Uri uri = uris[0];
        if (uri != null) {
            Cursor cursor = activity.getContentResolver().query(uri, new String[] {
                    "display_name", "data1"
            }, null, null, null);
            if (cursor != null) {
                // All rows are walked, and each valid email overwrites bean, so the last valid row
                // wins: with rows invalid, valid, valid, the third is kept.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    String email = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
                    if (AddAttendeeFromContactActivity.isValidEmail(email)) {
                        bean = new AttendBean(email, name);
                    }
                }
                cursor.close();
            }
        }
        return bean;
    }

    protected void onContactLoaded(AttendBean attendBean) {
        if (attendBean == null) {
            Toast.makeText(activity, activity.getString(R.string.email_not_valid),
                    Toast.LENGTH_SHORT).show();
        } else {
            activity.recipientView.addRecipients(true, false, attendBean);
        }
    }
}
