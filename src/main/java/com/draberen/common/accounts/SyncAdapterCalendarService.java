/*
 * Holds one sync adapter per process, created under a static lock when the first instance of this
 * service is created. Every binding shares it, and onBind returns its binder. The lifecycle runs
 * onCreate before onBind, so the adapter exists by then.
 */
package com.draberen.common.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncAdapterCalendarService extends Service {
    private static final Object LOCK = new Object();
    private static SmartisanSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new SmartisanSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
