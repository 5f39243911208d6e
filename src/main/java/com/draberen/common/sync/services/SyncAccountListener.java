/*
 * Account listener for CommonSyncService: when sync for an account is added or removed it clears
 * sync config and the service's queued tasks, logs the exit with the current time and account
 * name, and deletes the cached avatar.png file. The other callbacks do nothing.
 */
package com.draberen.common.sync.services;

import android.accounts.Account;

import com.draberen.common.accounts.SmartisanAccountListener;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.db.SyncLogManager;

class SyncAccountListener implements SmartisanAccountListener{

	final CommonSyncService service;

	SyncAccountListener( CommonSyncService s) {
		service = s;
	}

	@Override
	public void onFieldUpdated(int field, String value) {

	}

	@Override
	public void onAccountSyncChanged(Account account, boolean added) {
		CloudSyncUtil.clearConfig(service.context);
		service.syncManager.clearTasks();
		SyncLogManager logManager = new SyncLogManager(service.context);
		logManager.recordExit(added, System.currentTimeMillis(), account.name);
	    CloudSyncUtil.deleteCacheFile(service.context, "avatar.png");
	}

	@Override
	public void onAccountRemoved(Account account) {
	}

}
