/*
 * Serializes sync requests on a background HandlerThread. onStartCommand cancels the pending alarm
 * and forwards taskId, manual and isChecked as a Message to SyncServiceHandler, which calls back
 * into runSyncTask or removeTask and then stopIfIdle. runSyncTask builds tasks with TaskFactory
 * and adds them to the calendar SyncManager while holding CloudSyncUtil.syncLock, the same lock
 * removal takes. An account listener is registered in onCreate and removed in onDestroy.
 */
package com.draberen.common.sync.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.draberen.common.accounts.SmartisanAccountListener;
import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.sync.SyncManager;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.calendar.CloudSyncBaseTask;
import com.draberen.common.sync.calendar.TaskFactory;

public class CommonSyncService extends Service {

    Context context;

    com.draberen.common.sync.calendar.SyncManager syncManager = com.draberen.common.sync.calendar.SyncManager.getInstance();

    private Looper looper;

    private SyncServiceHandler handler;

    private SmartisanAccountListener accountListener = new SyncAccountListener(this);

    /**
     * Only releases the shared wake lock when no task is queued; the service itself keeps running.
     */
    final void stopIfIdle() {
        if (syncManager.getTaskCount() == 0) {
            CloudSyncUtil.releaseWakeLock();
        }
    }

    final void runSyncTask(final int taskId, final boolean manual) {
        CloudSyncUtil.logDebug("CommonSyncService", "begin synchronizing in service and task id is " + taskId);
        CloudSyncBaseTask task = null;
        if (!SmartisanAccountManager.getInstance(this).hasAccount()) {
            CloudSyncUtil.logDebug("CommonSyncService", "There is no smartisan account.");
            return;
        }

        // Task 7 is queued whenever the account lacks multiple agreement, independent of the
        // requested taskId and before the checks below.
        if (!SmartisanAccountManager.getInstance(this).getSmartisanAccount().hasMultipleAgree()) {
            CloudSyncUtil.logDebug("CommonSyncService", "Synchronizing in service and task id is 7 ......");
            task = TaskFactory.create(this, 7);
            task.setManual(manual);
            enqueueTask(task);
        }

        // The id is compared with the sync.SyncManager singleton, not the calendar one held in
        // syncManager; for example taskId 2 while that reports 3 queues nothing beyond a possible
        // task 7.
        if (taskId != SyncManager.getInstance().getTaskId()) {
            return;
        }

        // The account's per-task sync setting must also be on.
        if (!SmartisanAccountManager.getInstance(this).isSyncEnabled(taskId)) {
            return;
        }
        CloudSyncUtil.logDebug("CommonSyncService", "Synchronizing in service and task id is " + taskId + " ......");
        task = TaskFactory.create(this, taskId);
        task.setManual(manual);
        enqueueTask(task);
    }

    private void enqueueTask(CloudSyncBaseTask task) {
        synchronized (CloudSyncUtil.syncLock) {
            syncManager.addTask(task);
        }
    }

    void removeTask(int taskId) {
        synchronized (CloudSyncUtil.syncLock) {
            syncManager.removeTask(taskId);
        }
    }

    @Override
    public void onCreate() {
        CloudSyncUtil.logDebug("CommonSyncService", "onCreate()");
        // handleMessage runs on this background-priority thread, so task setup happens off the
        // main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        if (CloudSyncUtil.getImei() == null) {
            CloudSyncUtil.resolveImei(this);
        }
        looper = thread.getLooper();
        handler = new SyncServiceHandler(this, looper);
        context = this;
        SmartisanAccountManager.getInstance(context).addListener(accountListener);
        initSync();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CloudSyncUtil.logDebug("CommonSyncService", "onStartCommand()");
        // Each start cancels the pending alarm before any work is queued.
        CloudSyncUtil.cancelAlarm();
        Message msg = handler.obtainMessage();

        // Intents without a taskId, including the null intent of a sticky restart, send no
        // message.
        if (intent != null && intent.getIntExtra("taskId", -1) != -1) {
            msg.arg1 = intent.getIntExtra("taskId", 0);
            // manual travels boxed in obj because the handler casts it back to Boolean; arg2 is 1
            // or 0 for isChecked, and 0 means removal.
            msg.obj = intent.getBooleanExtra("manual", false);
            msg.arg2 = intent.getBooleanExtra("isChecked", true) ? 1 : 0;
            handler.sendMessage(msg);
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        CloudSyncUtil.logDebug("CommonSyncService", "onBind()");
        return null;
    }

    @Override
    public void onDestroy() {
        CloudSyncUtil.logDebug("CommonSyncService", "onDestroy()");
        // Pending messages are dropped before the looper quits, so no queued request runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        looper.quit();
        SmartisanAccountManager.getInstance(this).removeListener(accountListener);
    }

    private void initSync() {
        CloudSyncUtil.resolveImei(this);
    }
}
