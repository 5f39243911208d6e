/*
 * Wraps a JsonHttpRequestTask's callback. onStart and onError pass straight through. onEnd parses
 * the response as JSON and reads its errno. A recoverable error removes the local account and
 * stops sync. A verification error is reported to the account manager and also stops sync. In
 * every case the raw response and params are then forwarded to the caller's onEnd.
 */
package com.draberen.common.sync.http;

import android.content.Context;

import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.sync.calendar.SyncManager;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.account.ErrorMessageHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class JsonErrnoHandlingCallback implements HttpCallback {
    final JsonHttpRequestTask task;
    JsonErrnoHandlingCallback(JsonHttpRequestTask task) {
        this.task = task;
    }

    @Override
    public void onStart(String result) {
        task.callback.onStart(result);
    }

    @Override
    public void onError(int errno, String errormsg) {
        task.callback.onError(errno, errormsg);
    }

    @Override
    public void onEnd(String response, HashMap params) throws JSONException {
        int errno = 0;
        // A body that is not JSON or has no errno, or an exception from the account or sync calls,
        // is swallowed. The response still reaches the caller unchanged.
        try {
            JSONObject result = new JSONObject(response);
            errno = result.getInt("errno");

            // The recoverable check comes first, so an errno matching both checks only takes this
            // branch.
            if (ErrorMessageHelper.isRecoverableError(errno)) {
                // here is server lost all data, we should log-out and log-in again
                CloudSyncUtil.logDebug("CommonHttpUtils", "Force to log out for cleared cloud data!!! " + result);
                // The local account is removed before sync stops, and the caller's onEnd still
                // runs afterwards.
                SmartisanAccountManager.getInstance((Context) null).removeLocalAccount(false, null);
                SyncManager.getInstance().stopSync();
            } else if (ErrorMessageHelper.isVerificationError(errno)) {
                CloudSyncUtil.logDebug("CommonHttpUtils", "password reset, need re-login " + result);
                SmartisanAccountManager.getInstance((Context) null).onAccountError(errno);
                SyncManager.getInstance().stopSync();
            }
        } catch (Exception e) {
        }

        task.callback.onEnd(response, params);
    }
}
