/*
 * Handles the relogin reply of the reset-password flow. Failures go to the activity's
 * handleResponse with type 6 and hide the keyboard. Success stores the new user id and ticket on
 * the account and in the manager, then calls the activity's fetchUserAccountInfo.
 */
package com.draberen.common.sync;

import com.draberen.common.accounts.SmartisanAccount;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class ReloginCallback implements HttpCallback {
    final ResetPasswordDialogActivity activity;

    ReloginCallback(ResetPasswordDialogActivity resetPasswordDialogActivity) {
        this.activity = resetPasswordDialogActivity;
    }

    @Override
    public void onStart(String result) {
        CloudSyncUtil.logDebug("ResetPasswordDialogActivity", "relogin onStart()");
    }

    @Override
    public void onError(int code, String errorString) {
        CloudSyncUtil.logDebug("ResetPasswordDialogActivity", "relogin onError()");
        this.activity.handleResponse(code, errorString, 6);
        this.activity.hideKeyboard();
    }

    @Override
    public void onEnd(String result, HashMap headers) throws JSONException {
        // A body that is not JSON or lacks errno throws JSONException out to the HTTP layer.
        JSONObject object = new JSONObject(result);
        if (object.getInt("errno") != 0) {
            // An API-level error arrives inside a successful response, so it is handed over as
            // code 200 with the whole body, the same way onError passes a transport error.
            this.activity.handleResponse(200, result, 6);
            this.activity.hideKeyboard();
            return;
        }
        CloudSyncUtil.logDebug("ResetPasswordDialogActivity", "onEnd()");
        SmartisanAccount account = this.activity.mAccountManager.getSmartisanAccount(new boolean[0]);
        account.setRegisterType(0);
        JSONObject data = object.getJSONObject("data");
        account.setUserId(data.getJSONObject("user").getString("uid"));
        // A missing or null ticket stores null on both the account and the manager.
        String tickect = null;
        if (!data.isNull("ticket")) {
            tickect = data.getString("ticket");
        }
        account.setTicket(tickect);
        this.activity.mAccountManager.updateTicket(tickect);
        this.activity.fetchUserAccountInfo();
    }
}
