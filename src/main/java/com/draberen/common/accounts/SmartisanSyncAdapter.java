/*
 * Sync adapter that moves no data itself. For a manual or upload-requested sync of the calendar,
 * contacts or notes authority, it broadcasts a user-data-sync-changed intent to this app carrying
 * a matching task id.
 */
package com.draberen.common.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.draberen.common.sync.account.CloudSyncUtil;

public class SmartisanSyncAdapter extends AbstractThreadedSyncAdapter{
	private final AccountManager accountManager;
	private final Context context;
	public SmartisanSyncAdapter(Context context, boolean autoInit){
		super(context, autoInit);
		this.context = context;
		this.accountManager = AccountManager.get(context);
	}

	@Override
    public void onPerformSync(Account account, Bundle extras, String authority,
    		ContentProviderClient provider, SyncResult syncResult) {
		boolean force = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
		boolean eraseable = extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, false);
		// A request with neither the manual nor the upload extra set returns without effect.
		if (!force && !eraseable) {
			return;
		}
		Intent intent = new Intent("com.draberen.cloudsync.user_data_sync_changed");
		CloudSyncUtil.logDebug("SyncAdapter", "authority is " + authority);
		if ("com.android.calendar".equals(authority)) {
			// Ids 2 and 3 match those the account manager maps back to the calendar and notes
			// authorities; any other authority sends nothing.
			intent.putExtra("taskId", 2);
		} else if ("com.android.contacts".equals(authority)) {
			intent.putExtra("taskId", 1);
		} else if ("com.draberen.notes.notesinfo".equals(authority)) {
			intent.putExtra("taskId", 3);
		} else {
			return;
		}
		// Limited to this app's package, so only its receivers get the broadcast.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
        
    }
}
