package com.android.calendar.attendee;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The names of the contacts' e-mail addresses, for the guests of an event. init reads them once
 * the user has agreed that the app may use the contacts.
 */
public class AttendeeManager {

    private static AttendeeManager instance;

    private final Context context;
    private final Map<String, String> names = new HashMap<>();
    private boolean loaded;

    private AttendeeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AttendeeManager getInstance(Context context) {
        if (instance == null) {
            instance = new AttendeeManager(context);
        }
        return instance;
    }

    public synchronized void init() {
        names.clear();
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {Email.ADDRESS, ContactsContract.Data.DISPLAY_NAME},
                ContactsContract.Data.MIMETYPE + "=?", new String[] {Email.CONTENT_ITEM_TYPE}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String address = cursor.getString(0);
                    if (address != null && cursor.getString(1) != null) {
                        names.put(address.toLowerCase(Locale.ROOT), cursor.getString(1));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        loaded = true;
    }

    /** The name of the contact with this address, or null. */
    public synchronized String lookupName(String address) {
        if (!loaded) {
            init();
        }
        return address == null ? null : names.get(address.toLowerCase(Locale.ROOT));
    }
}
