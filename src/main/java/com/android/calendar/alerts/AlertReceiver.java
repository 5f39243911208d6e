package com.android.calendar.alerts;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.android.calendar.provider.QueryUris;

import java.util.ArrayList;

/**
 * Receives the reminder alarms AlertUtils sets, boot and the calendar provider's changes, and
 * hands each to AlertService under a wake lock that the service releases when it is done.
 */
public class AlertReceiver extends BroadcastReceiver {
    static final Object wakeLockSync = new Object();
    static PowerManager.WakeLock wakeLock;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClass(context, AlertService.class);
        new AlertServiceStarter(context, service).run();
    }

    /** The service has handled the start startId; the wake lock goes once it has stopped. */
    static void finishStartingService(Service service, int startId) {
        synchronized (wakeLockSync) {
            if (wakeLock != null && service.stopSelfResult(startId)) {
                wakeLock.release();
            }
        }
    }

    /**
     * An e-mail to the event's guests and organizer, other than the calendar's owner, with the
     * event's title as subject and body as text; null when the event has none.
     */
    static Intent createEmailIntent(Context context, long eventId, String body) {
        String title = null;
        String owner = null;
        ArrayList<String> addresses = new ArrayList<>();
        Uri eventUri = QueryUris.buildQueryUri(
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, false, false, false, false);
        Cursor event = context.getContentResolver().query(eventUri,
                new String[] {"title", "ownerAccount", "organizer"}, null, null, null);
        if (event != null) {
            try {
                if (event.moveToFirst()) {
                    title = event.getString(0);
                    owner = event.getString(1);
                    addAddress(addresses, event.getString(2), owner);
                }
            } finally {
                event.close();
            }
        }
        Cursor attendees = context.getContentResolver().query(CalendarContract.Attendees.CONTENT_URI,
                new String[] {"attendeeEmail"}, "event_id=?", new String[] {String.valueOf(eventId)}, null);
        if (attendees != null) {
            try {
                while (attendees.moveToNext()) {
                    addAddress(addresses, attendees.getString(0), owner);
                }
            } finally {
                attendees.close();
            }
        }
        if (addresses.isEmpty()) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", TextUtils.join(",", addresses), null));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses.toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    private static void addAddress(ArrayList<String> addresses, String address, String owner) {
        if (!TextUtils.isEmpty(address) && !address.equalsIgnoreCase(owner) && !addresses.contains(address)) {
            addresses.add(address);
        }
    }
}
