/*
 * Shows one account, identified by the type and name extras of the launching Intent, and offers a
 * manual calendar sync and removal of the account. A sync click sends a manual sync request for
 * the account and disables the button, and when the sync manager reports state 1 the done runnable
 * is posted to the handler. Removal goes through a confirmation dialog whose positive button is
 * handled by a separate listener, and then through AccountManager with a callback that is told
 * whether this was the last local account. The sync listener is added in onCreate and removed in
 * onDestroy.
 */
package com.android.calendar.setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.calendar.AccountSyncListener;
import com.android.calendar.AccountSyncManager;
import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.CalendarUtils;
import com.android.calendar.account.AccountUtils;
import com.android.calendar.widget.TitleBarUtils;
import com.draberen.calendar.R;

public class AccountManageActivity extends CalendarBaseActivity implements View.OnClickListener,
		AccountSyncListener {
	private final View.OnClickListener backClickListener = new AccountManageCancelListener(this); // 左上获取退出操作
	private Handler handler = new Handler();
	private String accountType;
	// 账户名称
	private String accountName;
	/**
	 * Built in onCreate from the two extras; it is the target of both requestSync and
	 * removeAccount.
	 */
	Account account;
	private TextView syncButton;
	// 删除账户弹出框
	private AlertDialog deleteDialog;
	// 同步操作Runnable
	Runnable syncDoneRunnable = new AccountManageRefreshTask(this);

	// Lets the account removal callback broadcast the deletion
	static void dispatchAccountDeleted(AccountManageActivity activity, Account removedAccount) {
		activity.notifyAccountDeleted(removedAccount);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_account_activity);
		TitleBarUtils.createTitleBar(this, getString(R.string.back_label),
				getString(R.string.manage_account), "", backClickListener);
		Intent intent = getIntent();
		// These keys match the extras CalendarManagerActivity.onAccountClick puts for non-cloud
		// accounts.
		accountType = intent.getStringExtra("key_account_type");
		accountName = intent.getStringExtra("key_account_name");
		String displayTypeName = AccountUtils.getAccountTypeLabel(this, accountType);
		TextView typeTxView = (TextView) findViewById(R.id.account_type);
		TextView nameTxView = (TextView) findViewById(R.id.account_name);
		typeTxView.setText(displayTypeName);
		nameTxView.setText(accountName);
		syncButton = (TextView) findViewById(R.id.sync_account);
		syncButton.setOnClickListener(this);
		View delAccount = findViewById(R.id.delete_account);
		delAccount.setOnClickListener(this);
		AccountSyncManager.getInstance(this).addListener(this);
		// The Account constructor throws IllegalArgumentException if either extra is missing or
		// empty.
		account = new Account(accountName, accountType);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so a sync setting changed while this screen was hidden shows up.
		setSyncEnabled(AccountUtils.isAccountSyncEnabled(this, accountType, accountName));
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sync_account:
			syncAccount(v);
			break;
		case R.id.delete_account:
			AlertDialog dialog = createDeleteDialog();
			dialog.show();
			break;
		default:
			break;
		}
	}

	final void removeAccount() {
		// The last-local-account check runs before removal is requested, while the account still
		// exists, and its result travels with the callback; a null handler makes AccountManager
		// run the callback on the main thread.
		boolean isLastLocalAccount = AccountUtils.isLastLocalAccount(account);
		RemoveAccountCallback callback = new RemoveAccountCallback(this, isLastLocalAccount);
		AccountManager accountManager = AccountManager.get(this);
		accountManager.removeAccount(account, callback, null);
	}

	private AlertDialog createDeleteDialog() {
		// Built once and reused on later clicks; onDestroy dismisses it if it is still showing.
		if (deleteDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.delete_account)
					.setPositiveButton(R.string.dialog_normal_del_item,new AccountManageDialogClickListener(this))
					.setNegativeButton(R.string.cancel, null)
					.setMessage(R.string.delete_account_tips);
			deleteDialog = builder.create();
		}
		return deleteDialog;
	}

	private void notifyAccountDeleted(Account removedAccount) {
		Log.i("CAL_ManageAccountActivity", "notify account deleted:" + removedAccount.name);
		Intent intent = new Intent("action_account_deleted_with_calendar_authority");
		String delAccount = removedAccount.name;
		intent.putExtra("account_name", delAccount);
		sendBroadcast(intent);
	}

	public void requestSync() {
		Bundle extras = new Bundle();
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.requestSync(this.account, CalendarContract.AUTHORITY, extras);
	}

	public void syncAccount(View button) {
		if (!CalendarUtils.isNetworkAvailable(this)) {
			CalendarUtils.showToast(this, getString(R.string.network_unavailable_tips));
		} else {
			// The button stays disabled with the syncing label until refreshSyncState resets both.
			requestSync();
			((TextView) button).setText(getString(R.string.syncing_calendar_account));
			((TextView) button).setEnabled(false);
		}
	}

	@Override
	public void onSyncStateChanged(int state) {
		// Other states are ignored; posting moves the work onto the thread that created the
		// handler.
		if (state == 1) {
			this.handler.post(this.syncDoneRunnable);
		}
	}

	private void setSyncEnabled(boolean enabled) {
		if (enabled) {
			this.syncButton.setEnabled(true);
			this.syncButton.setAlpha(1f);
		} else {
			this.syncButton.setEnabled(false);
			// A disabled button is dimmed to 30% opacity.
			this.syncButton.setAlpha(0.3f);
		}
	}

	final void refreshSyncState() {
		this.syncButton.setText(getString(R.string.sync_account_now));
		setSyncEnabled(AccountUtils.isAccountSyncEnabled(this, this.accountType,
				this.accountName));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AccountSyncManager.getInstance(this).removeListener(this);
		// Dismissing here keeps a visible dialog from leaking its window when the activity is
		// destroyed.
		if (deleteDialog != null && deleteDialog.isShowing()) {
			deleteDialog.dismiss();
		}
	}

}
