/*
 * Turns broadcasts into cloud sync work. A package-data-cleared broadcast is rewritten into the
 * user-data-sync-changed action with taskId 3, first deleting task-type-3 sync logs when the
 * cleared package is the notes package. Nothing proceeds without allowed network and an account,
 * and then only when the sync option is on or the intent is marked manual. Connectivity,
 * alarm-timeout and data-changed actions start a sync task; push messages of type sync are
 * decrypted, matched against the signed-in user id and turned into a ContentResolver sync request.
 * A wake lock is taken on each path and, in the push branch, released on every exit except a
 * successful sync request.
 */
package com.draberen.common.sync.services;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.draberen.common.accounts.SmartisanAccount;
import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.account.SecretDecryptor;
import com.draberen.common.sync.calendar.SyncManager;
import com.draberen.common.sync.db.SyncLogManager;

import org.json.JSONObject;

public class CommonSyncReceiver extends BroadcastReceiver {
    private SyncManager syncManager = SyncManager.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        CloudSyncUtil.logDebug("CloudSyncReceiver", action);
        // The action is rewritten so the check below treats the cleared package as a data change,
        // and taskId 3 is put on the intent so startSyncTask reads it.
        if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
            action = "com.draberen.cloudsync.user_data_sync_changed";
            String packageName = intent.getData().getSchemeSpecificPart();
            if ("com.draberen.notes".equals(packageName)) {
                new SyncLogManager(context).deleteByTaskType(3);
            }
            intent.putExtra("taskId", 3);
        }
        if (!CloudSyncUtil.isNetworkAllowed(context, false)) {
            return;
        }
        if (!SmartisanAccountManager.getInstance(context).hasAccount()) {
            return;
        }
        // manual bypasses only the sync-option setting; the network and account checks above still
        // apply.
        boolean manual = intent.getBooleanExtra("manual", false);
        if (CloudSyncUtil.isSyncOptionEnabled(context) || manual) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) //
                    || "com.draberen.cloudsync.alarm_time_out".equals(action) //
                    || "com.draberen.cloudsync.user_data_sync_changed".equals(action)) {
                CloudSyncUtil.acquireWakeLock(context);
                // taskId defaults to 0 and isChecked to true; isChecked is passed in a one-element
                // array.
                CloudSyncUtil.startSyncTask(context, intent.getIntExtra("taskId", 0), manual, //
                        new boolean[] { intent.getBooleanExtra("isChecked", true) });
            }
            if ("com.draberen.common.push.MESSAGE_RECEIVE".equals(action)) {
                CloudSyncUtil.acquireWakeLock(context);
                try {
                    // A type such as "x/sync" gives "sync"; a null type or one without '/' throws
                    // here and the catch below releases the wake lock.
                    String type = intent.getType().split("/")[1];
                    if (!(type.equals("sync"))) {
                        CloudSyncUtil.releaseWakeLock();
                        return;
                    }

                    // The payload must parse as JSON with a uid field; a parse failure or missing
                    // uid also ends in the catch below.
                    String data = SecretDecryptor.decrypt(intent.getStringExtra("data"));
                    CloudSyncUtil.logDebug("CloudSyncReceiver", "data is " + data);
                    SmartisanAccount account = SmartisanAccountManager.getInstance(context)
                            .getSmartisanAccount();
                    String uid = account.getUserId();
                    JSONObject object = new JSONObject(data);
                    String uidIn = object.getString("uid");
                    // A push whose uid differs from the signed-in account is dropped.
                    if (!(uid.equals(uidIn))) {
                        CloudSyncUtil.releaseWakeLock();
                        CloudSyncUtil.logDebug("CloudSyncReceiver", "The push sync's account uid is illegal.");
                        return;
                    }

                    // The authority is taken from the payload; when present the wake lock stays
                    // held after the sync request is made.
                    if (!TextUtils.isEmpty(CloudSyncUtil.getAuthorityFromPush(data))) {
                        Bundle extras = new Bundle();
                        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                        extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
                        ContentResolver.requestSync(account.toAccount(), CloudSyncUtil.getAuthorityFromPush(data),
                                extras);
                    } else {
                        CloudSyncUtil.releaseWakeLock();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CloudSyncUtil.releaseWakeLock();
                }
            }
        }

    }
}
