/*
 * Handles the outcome of removing an account: a failed removal shows a toast and keeps the screen
 * open, while a successful one optionally calls dispatchAccountDeleted and then finishes the
 * activity.
 */
package com.android.calendar.setting;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.widget.Toast;

import com.draberen.calendar.R;

import java.io.IOException;

class RemoveAccountCallback implements AccountManagerCallback {
    final AccountManageActivity activity;
    final boolean reloadOnSuccess;

    RemoveAccountCallback(AccountManageActivity activity, boolean reloadOnSuccess) {
        this.activity = activity;
        this.reloadOnSuccess = reloadOnSuccess;
    }

    public void run(AccountManagerFuture future) {
        // Nothing runs once the activity is finishing or destroyed, so no toast or finish touches
        // a dead screen.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Starts as failed, so a cancelled, authenticator or I/O failure shows the toast; only a
        // true result counts as success.
        boolean errored = true;
        try {
            errored = !((Boolean) future.getResult()).booleanValue();
        } catch (OperationCanceledException e) {

        } catch (IOException e) {

        } catch (AuthenticatorException e) {

        }
        if (errored) {
            Toast.makeText(activity, R.string.remove_account_failed,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // reloadOnSuccess decides whether the deletion is dispatched before the activity closes.
        if (reloadOnSuccess) {
            AccountManageActivity.dispatchAccountDeleted(activity, activity.account);
        }
        activity.finish();
    }
}
