/*
 * Callbacks the account manager fans out for account removal, sync changes, and field updates,
 * which also carry account error codes.
 */
package com.draberen.common.accounts;

import android.accounts.Account;

public abstract interface SmartisanAccountListener {

    public abstract void onAccountRemoved(Account account);

    public abstract void onAccountSyncChanged(Account account, boolean keepDate);

    public abstract void onFieldUpdated(int field, String value);
}
