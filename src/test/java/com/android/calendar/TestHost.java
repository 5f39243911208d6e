package com.android.calendar;

import android.provider.CalendarContract;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import standin.calendar.CalendarStandIn;
import standin.contacts.ContactsStandIn;

/**
 * The host side of the program under Robolectric: registers the stand-ins for Android's calendar
 * and contacts providers. The app's own providers (BridgeProvider) come from the manifest.
 */
public final class TestHost {
    private TestHost() {
    }

    public static void registerStandIns() {
        Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }
}
