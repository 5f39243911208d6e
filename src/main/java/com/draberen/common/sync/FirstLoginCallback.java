/*
 * Handles the first-login reply that completes the account refresh started by
 * FetchAccountInfoCallback, reaching the activity through that parent. Transport errors and error
 * replies produce the same toast, progress dismissal and hidden keyboard as the parent. On success
 * it records protocol_time and user_release_check on the account and in CloudSyncUtil, broadcasts
 * the account, schedules progress dismissal and, when the password dialog exists, closes it and
 * finishes the activity.
 */
package com.draberen.common.sync;

import android.content.Context;
import android.os.Message;

import com.draberen.common.accounts.SmartisanAccount;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.HttpCallback;

import java.util.HashMap;

import org.json.JSONObject;

class FirstLoginCallback implements HttpCallback {
    final FetchAccountInfoCallback parent;

    FirstLoginCallback(FetchAccountInfoCallback fetchAccountInfoCallback) {
        this.parent = fetchAccountInfoCallback;
    }

    @Override
    public void onStart(String result) {
    }

    @Override
    public void onError(int code, String errorString) {
        CloudSyncUtil.logDebug("ResetPasswordDialogActivity", "fetchUserAccountInfo onError()");
        // Stays 0 when errorString is not JSON or carries neither errno nor code; errno is
        // preferred when both exist.
        int errno = 0;
        try {
            JSONObject errJson = new JSONObject(errorString);
            if (!errJson.isNull("errno")) {
                errno = errJson.getInt("errno");
            } else if (!errJson.isNull("code")) {
                errno = errJson.getInt("code");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String errorMessage = this.parent.activity.getSessionManager().getErrorMessage(errno);
        Message msg = this.parent.activity.uiHandler.obtainMessage(29);
        msg.obj = errorMessage;
        msg.sendToTarget();
        this.parent.activity.uiHandler.sendMessage(this.parent.activity.uiHandler.obtainMessage(8));
        this.parent.activity.hideKeyboard();
    }

    @Override
    public void onEnd(String result, HashMap headers) {
        try {
            boolean userPinCheck = false;
            JSONObject json = new JSONObject(result);
            // A nonzero errno returns early after the toast, so the stored account is left
            // untouched.
            int errno = json.getInt("errno");
            if (errno != 0) {
                String errorMessage = this.parent.activity.getSessionManager().getErrorMessage(errno);
                Message msg = this.parent.activity.uiHandler.obtainMessage(29);
                msg.obj = errorMessage;
                msg.sendToTarget();
                this.parent.activity.uiHandler.sendMessage(this.parent.activity.uiHandler.obtainMessage(8));
                this.parent.activity.hideKeyboard();
                return;
            }
            SmartisanAccount account = this.parent.activity.mAccountManager.getSmartisanAccount(new boolean[0]);
            JSONObject data = json.getJSONObject("data");
            // A missing or null protocol_time stores "0" both as the agree value and through
            // setAccountId; otherwise the same string goes to both, e.g. "1500" to each.
            account.setAgree(!data.isNull("protocol_time") ? data.getString("protocol_time") : "0");
            CloudSyncUtil.setAccountId(!data.isNull("protocol_time") ? data.getString("protocol_time") : "0");
            // A missing or null user_release_check (the name the sign-in's AgreeTimeCallback reads
            // too) counts as false. The same value goes to the account and to setUserReleaseCheck.
            account.setUserPinRegistered(!data.isNull("user_release_check") ? data.getBoolean("user_release_check") : false);
            Context applicationContext = this.parent.activity.getApplicationContext();
            if (!data.isNull("user_release_check")) {
                userPinCheck = data.getBoolean("user_release_check");
            }
            CloudSyncUtil.setUserReleaseCheck(applicationContext, userPinCheck);
            // The account is broadcast whether or not passwordDialog exists; only the closing
            // steps below depend on it.
            this.parent.activity.sendAccountBroadcast(account);
            // Message 8 is delayed 1000 ms, so progress stays visible for one second after
            // success.
            this.parent.activity.uiHandler.sendMessageDelayed(this.parent.activity.uiHandler.obtainMessage(8), 1000);
            if (this.parent.activity.passwordDialog != null) {
                // dialogReady is cleared and setDialogShowing(true) is called before the dialog is
                // dismissed and the activity finished, in that order.
                this.parent.activity.dialogReady = false;
                this.parent.activity.setDialogShowing(true);
                this.parent.activity.passwordDialog.dismiss();
                this.parent.activity.finish();
            }

        } catch (Exception e) {
            // Errors in this block are printed and not rethrown. The generic error message is
            // shown and progress is dismissed, as in onError when the body is not JSON.
            e.printStackTrace();
            String errorMessage = this.parent.activity.getSessionManager().getErrorMessage(0);
            Message msg = this.parent.activity.uiHandler.obtainMessage(29);
            msg.obj = errorMessage;
            msg.sendToTarget();
            this.parent.activity.uiHandler.sendMessage(this.parent.activity.uiHandler.obtainMessage(8));
            this.parent.activity.hideKeyboard();
        }
    }
}
