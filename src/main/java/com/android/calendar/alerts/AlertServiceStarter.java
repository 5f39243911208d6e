package com.android.calendar.alerts;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Starts the alert service while holding a shared wake lock so the device stays awake until the
 * service takes over. The lock is created lazily and is not reference counted, so repeated
 * acquires need only one release. Creation, acquire and startService all happen under
 * AlertReceiver.wakeLockSync, so concurrent runs cannot create two locks.
 */
final class AlertServiceStarter implements Runnable {
    final Context context;
    final Intent intent;

    AlertServiceStarter(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override // java.lang.Runnable
    public void run() {
        synchronized (AlertReceiver.wakeLockSync) {
            if (AlertReceiver.wakeLock == null) {
                PowerManager pm = (PowerManager) this.context.getSystemService("power");
                AlertReceiver.wakeLock = pm.newWakeLock(1, "StartingAlertService");
                AlertReceiver.wakeLock.setReferenceCounted(false);
            }
            AlertReceiver.wakeLock.acquire();
            this.context.startService(this.intent);
        }
    }
}
