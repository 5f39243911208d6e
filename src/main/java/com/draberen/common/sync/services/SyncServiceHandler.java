/*
 * Runs on the service's background looper, turning each start message into a task removal or a
 * sync run, then releasing the wake lock once no task remains.
 */
package com.draberen.common.sync.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draberen.common.sync.SyncManager;
import com.draberen.common.sync.account.CloudSyncUtil;

final class SyncServiceHandler extends Handler {

	final CommonSyncService service;

	public SyncServiceHandler(CommonSyncService s, Looper looper) {
		super(looper);
		service = s;
	}

	@Override
	public void handleMessage(Message msg) {
		int taskId = msg.arg1;
		// obj must hold a Boolean, which onStartCommand always sets.
		boolean isManual = (Boolean) msg.obj;
		// arg2 0 comes from isChecked false and removes the task instead of running it.
		if (msg.arg2 == 0) {
			CloudSyncUtil.logDebug("CommonSyncService", "Remove task, taskId = " + taskId);
			service.removeTask(taskId);
			service.stopIfIdle();
		} else {
			CloudSyncUtil.logDebug("CommonSyncService", "handleMessage(), taskId = " + taskId);
			switch (taskId) {
			// 0 means sync whatever id SyncManager currently reports; ids other than 0, 2, 3 and 7
			// run nothing but still reach stopIfIdle.
			case 0:
				service.runSyncTask(SyncManager.getInstance().getTaskId(), isManual);
				break;
			case 2:
			case 3:
			case 7:
				service.runSyncTask(taskId, isManual);
				break;
			}
			service.stopIfIdle();
		}
	}
}
