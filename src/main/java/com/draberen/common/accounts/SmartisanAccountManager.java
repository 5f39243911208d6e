/*
 * Single shared wrapper around the system AccountManager for the one device account of the
 * configured type. It keeps a static cached account model, reloaded from the system account's user
 * data when absent or forced. Changes are written back key by key after comparing with the stored
 * value, so only real changes reach listeners and the cache. It also saves new accounts with
 * calendar and notes syncable, toggles sync per task id, starts removal on a worker thread, and
 * reloads or drops the cache whenever the system reports account changes.
 */
package com.draberen.common.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import com.draberen.common.sync.account.AccountConfig;
import com.draberen.common.sync.account.CloudSyncUtil;

public class SmartisanAccountManager implements OnAccountsUpdateListener {

	private Context context;

	AccountManager accountManager;

	/**
	 * Copy-on-write, so listeners can be added or removed while a notification loop iterates.
	 */
	private CopyOnWriteArrayList<SmartisanAccountListener> listeners;

	private static volatile SmartisanAccountManager instance = null;

	/**
	 * Cached model shared statically; RemoveAccountTask clears and restores it directly.
	 */
	static SmartisanAccount currentAccount;

	private SmartisanAccountManager(Context context) {
		this.context = context;
		accountManager = AccountManager.get(this.context);
		listeners = new CopyOnWriteArrayList<SmartisanAccountListener>();
		// The true flag makes onAccountsUpdated run immediately with the current accounts, and the
		// null handler delivers callbacks on the main thread.
		accountManager.addOnAccountsUpdatedListener(this, null, true);
	}

	public static SmartisanAccountManager getInstance(Context context) {
		// Double-checked locking on a volatile field; only the first caller's context is kept, and
		// later arguments are ignored.
		if (instance == null) {
			synchronized (SmartisanAccountManager.class) {
				if (instance == null) {
					instance = new SmartisanAccountManager(context);
				}
			}
		}
		return instance;
	}

	private Account getLocalAccount() {
		Account[] accounts = accountManager
				.getAccountsByType(AccountConfig.accountName);
		// When several accounts of the type exist, only the first is used.
		return (accounts.length == 0) ? null : accounts[0];
	}

	/**
	 * Any argument forces a reload; with none, a cached model is returned as it is. Without a
	 * system account the method returns null but leaves the cache untouched.
	 */
	public SmartisanAccount getSmartisanAccount(boolean... force) {
		if (currentAccount != null && force.length == 0) {
			return currentAccount;
		}

		Account localAccount = getLocalAccount();
		if (localAccount == null) {
			CloudSyncUtil.logDebug("SmartisanAccountManager",
					"getLocalSmartianAccount is null");
			return null;
		}
		if (currentAccount == null) {
			// The existing model is refilled in place, so references and field listeners held on
			// it stay valid, and each setter fires those listeners.
			currentAccount = new SmartisanAccount();
		}
		currentAccount.setUserId(accountManager.getUserData(localAccount,
				"user_id"));
		currentAccount.setEmail(accountManager.getUserData(localAccount,
				"email_addr"));
		currentAccount
				.setEmailVerify("true".equals(accountManager.getUserData(
						localAccount, "email_verify")));
		currentAccount.setNickname(accountManager.getUserData(localAccount,
				"nickname"));
		currentAccount.setTicket(accountManager.getUserData(localAccount,
				"token"));
		currentAccount.setPhone(accountManager.getUserData(localAccount,
				"phone_num"));
		currentAccount
				.setPhoneVerify("true".equals(accountManager.getUserData(
						localAccount, "phone_verify")));
		currentAccount.setAgree(accountManager.getUserData(localAccount,
				"agree"));
		currentAccount
				.setUserPinRegistered(!"false".equals(accountManager.getUserData(
						localAccount, "user_pin_registered")));
		currentAccount.setPhotoUri(accountManager.getUserData(
				localAccount, "photo_uri"));
		currentAccount.setPhotoUrl(accountManager.getUserData(
				localAccount, "photo_url"));
		return currentAccount;
	}

	public synchronized boolean hasAccount() {
		Account localAccount = getLocalAccount();
		boolean hasAccount = localAccount != null;
		return hasAccount;
	}

	public synchronized void saveSmartisanAccount(SmartisanAccount smartisanAccount) {
		try {
			// Both checks throw, so saving needs a non-null model and no existing account of the
			// type.
			if (smartisanAccount == null) {
				throw new Exception("smartisanAccount is null!!!");
			}
			Account localAccount = getLocalAccount();
			if (localAccount != null) {
				throw new Exception("smartisan account exists");
			}
			// The cache is set before the system account is added, so getSmartisanAccount returns
			// this model straight away.
			currentAccount = smartisanAccount;
			smartisanAccount.logAccount();
			Account account = smartisanAccount.toAccount();
			String email = smartisanAccount.getEmail();
			boolean verifyEmail = smartisanAccount.isEmailVerify();
			String nickName = smartisanAccount.getNickname();
			String ticket = smartisanAccount.getTicket();
			String phone = smartisanAccount.getPhone();
			boolean verifyPhone = smartisanAccount.isPhoneVerify();
			String md5 = smartisanAccount.getPhotoUri();
			String photoUrl = smartisanAccount.getPhotoUrl();
			String agree = smartisanAccount.getAgree();
			boolean isUserPinRegistered = smartisanAccount.isUserPinRegistered();
			String userId = smartisanAccount.getUserId();
			// Keys match getFieldKey, so updateAccountField later reads and writes the same
			// entries; user_id and photo_url have no field type.
			Bundle userData = new Bundle();
			userData.putString("email_addr", email);
			userData.putString("email_verify", String.valueOf(verifyEmail));
			userData.putString("nickname", nickName);
			userData.putString("token", ticket);
			userData.putString("phone_num", phone);
			userData.putString("phone_verify", String.valueOf(verifyPhone));
			userData.putString("photo_uri", md5);
			userData.putString("photo_url", photoUrl);
			userData.putString("agree", agree);
			userData.putString("user_pin_registered", String.valueOf(isUserPinRegistered));
			userData.putString("user_id", userId);
			accountManager.addAccountExplicitly(account,
					smartisanAccount.getTicket(), userData);
			ContentResolver.setIsSyncable(account, "com.android.calendar", 1);
			ContentResolver.setIsSyncable(account, "com.draberen.notes.notesinfo", 1);
			// Automatic sync for both authorities is on only where CloudSyncUtil.isSupportedDevice
			// is false.
			ContentResolver.setSyncAutomatically(account,
					"com.android.calendar", !CloudSyncUtil.isSupportedDevice());
			ContentResolver.setSyncAutomatically(account,
					"com.draberen.notes.notesinfo", CloudSyncUtil.isSupportedDevice() ? false : true);

			// The model goes to SaveAccountTask after the system account exists, and listeners are
			// then notified with type 0.
			new SaveAccountTask(this).execute(smartisanAccount);
			notifyListeners(account, 0);
		} catch (Throwable thrown) {
			// the checked exceptions above reach the caller undeclared
			throw SmartisanAccountManager.<RuntimeException>rethrowUnchecked(thrown);
		}
	}

	/**
	 * T is inferred as RuntimeException and erased at run time, so the cast never fails and the
	 * original throwable propagates unchanged; the return type only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	/**
	 * On supported devices this toggles automatic sync for the task's authority; elsewhere one
	 * app-wide setting is used whatever the task id. Without an account nothing happens.
	 */
	public void setSyncEnabled(int taskId, boolean enabled) {
		Account localAccount = getLocalAccount();
		if (localAccount != null) {
			if (CloudSyncUtil.isSupportedDevice()) {
				ContentResolver.setSyncAutomatically(localAccount, getSyncAuthority(taskId), enabled);
			} else {
				CloudSyncUtil.setSyncItemEnabled(context, enabled);
			}
		}
	}
	
	public boolean isSyncEnabled(int taskId) {
		Account localAccount = getLocalAccount();
		if (localAccount == null) {
			return false;
		}
		if (CloudSyncUtil.isSupportedDevice()) {
			return ContentResolver.getSyncAutomatically(localAccount, getSyncAuthority(taskId));
		} else {
			return CloudSyncUtil.isSyncItemEnabled(context);
		}
	}
	
	/**
	 * Task id 2 maps to calendar and 3 to notes, the same ids the sync adapter broadcasts; any
	 * other id gives null.
	 */
	private String getSyncAuthority(int taskId) {
		String authority = null;
		switch (taskId) {
		case 2: {
			authority = "com.android.calendar";
		} break;
		case 3: {
			authority = "com.draberen.notes.notesinfo";
		} break;
		default: break;
		}
		return authority;
	}

	/**
	 * Unlike the other update methods, this one also ignores an empty value, not just a null one.
	 */
	public void updateTicket(String ticket) {
		CloudSyncUtil.logDebug("SmartisanAccountManager", "updateTicket " + ticket);
		if (getLocalAccount() == null || TextUtils.isEmpty(ticket)) {
			return;
		}
		updateAccountField(6, ticket);
	}
	public void updatePhone(String phone) {
		if (getLocalAccount() == null || phone == null) {
			return;
		}
		updateAccountField(0, phone);
	}

	public void updateNickname(String nickname) {
		if (getLocalAccount() == null || nickname == null) {
			return;
		}
		updateAccountField(2, nickname);
	}

	public void updateEmail(String email) {
		if (getLocalAccount() == null || email == null) {
			return;
		}
		updateAccountField(1, email);
	}

	public void updatePhotoUri(String photoUri) {
		if (getLocalAccount() == null || photoUri == null) {
			return;
		}
		updateAccountField(5, photoUri);
	}

	public void updatePhoneVerify(boolean phoneVerify) {
		if (getLocalAccount() == null) {
			return;
		}
		
		updateAccountField(4,
				String.valueOf(phoneVerify));
	}

	public void updateEmailVerify(boolean emailVerify) {
		if (getLocalAccount() == null) {
			return;
		}
		updateAccountField(3,
				String.valueOf(emailVerify));
	}

	public void updateAgree(String agree) {
		if (getLocalAccount() == null) {
			return;
		}
		updateAccountField(7, agree);
	}

	public void updateUserPinRegistered(boolean isUserPinRegistered) {
		if (getLocalAccount() == null) {
			return;
		}
		updateAccountField(8,
				String.valueOf(isUserPinRegistered));
	}

	/**
	 * Returns at once because removal runs on a new thread. Without an account it does nothing and
	 * the callback is never called. Any extra args suppress only the sync-changed notification
	 * after success.
	 */
	public synchronized void removeLocalAccount(boolean keepSyncedData,
			TextCallback callback, Object... args){
		CloudSyncUtil.logDebug("SmartisanAccountManager", "removeLocalSmartisanAccount!!!");
		Account account = getLocalAccount();
		if (account == null) {
			return;
		}
		(new Thread(new RemoveAccountTask(this, callback, keepSyncedData, account, args))).start();
		
	}

	public void addListener(SmartisanAccountListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(SmartisanAccountListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	// notifyType 0: account removed, 1: sync changed
	void notifyListeners(Account account, int notifyType, boolean... params) {
		for (SmartisanAccountListener listener : listeners) {
			switch (notifyType) {
			case 0:
				listener.onAccountRemoved(account);
				break;
			case 1:
				// params[0] is read only for type 1, so callers of that type must pass a flag.
				listener.onAccountSyncChanged(account, params[0]);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Code 1225 also sends the password_is_changed broadcast; every code then goes to listeners as
	 * a field update with the value "account_error".
	 */
	public void onAccountError(int errorCode) {
		if (errorCode == 1225) {
			final Intent passwordIntent = new Intent("com.draberen.account.password_is_changed");
			context.sendBroadcast(passwordIntent);
		}
		for (SmartisanAccountListener listener : listeners) {
			listener.onFieldUpdated(errorCode, "account_error");
		}
	}

	/**
	 * Synchronized, so the read-compare-write against the system store is one step per manager.
	 * For example, updateNickname("x") does nothing when "x" is already stored; otherwise the
	 * value is written, listeners hear field 2, and the cached model is updated.
	 */
	private synchronized void updateAccountField(int field, String value) {
		CloudSyncUtil.logDebug("SmartisanAccountManager", "preAccountsUpdate "
				+ SmartisanAccount.getFieldKey(field));
		Account account = getLocalAccount();
		if (account == null) {
			return;
		}
		String storedValue = accountManager.getUserData(account,
				SmartisanAccount.getFieldKey(field));
		if (!TextUtils.equals(storedValue, value)) {
			accountManager.setUserData(account,
					SmartisanAccount.getFieldKey(field), value);
			// Listeners are told before the cache changes, so during the callback the cached model
			// still holds the old value.
			notifyFieldUpdated(field, value);
			if (currentAccount != null) {
				currentAccount.setField(field, value);
			}
		}
	}

	private void notifyFieldUpdated(int field, String value) {
		CloudSyncUtil.logDebug("SmartisanAccountManager",
				"onAccountsUpdated and brocast "
						+ SmartisanAccount.getFieldKey(field));
		for (SmartisanAccountListener listener : listeners) {
			listener.onFieldUpdated(field, value);
		}
	}

	/**
	 * When no account of the type remains, listeners hear a sync change with false and the cache
	 * is then dropped. Otherwise the cache is force-reloaded once for each matching entry in the
	 * array.
	 */
	@Override
	public void onAccountsUpdated(Account[] accounts) {
		CloudSyncUtil.logDebug("onAccountsUpdated", "system account manager called");
		if (getLocalAccount() == null) {
			CloudSyncUtil.logDebug("onAccountsUpdated", "removed!!");
			if (currentAccount != null) {
				notifyListeners(currentAccount.toAccount(), 1, false);
				currentAccount = null;
			}
		} else {
			for (Account ac : accounts) {
				if (ac.type.equals(AccountConfig.accountName)) {
					getSmartisanAccount(true);
				}
			}
		}
	}
}
