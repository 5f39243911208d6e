/*
 * Handles an HTTP reply for an AccountBaseFragment. Transport errors go to showNetworkErrorMsg
 * with action -1. A reply whose errno is non-zero is shown as error 200, with the whole body as
 * the message and action 0, where SendCodeCallback uses action 2. A body that is not JSON or lacks
 * errno makes onEnd throw JSONException to its caller.
 */
package com.draberen.common.accounts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.HttpCallback;

/**
 * Same success path as SendCodeCallback: message 19, and the fragment's loading flag cleared.
 */
class VerifyCallback implements HttpCallback {

    final AccountBaseFragment fragment;

    VerifyCallback(AccountBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart(String url) {
        CloudSyncUtil.logDebug("BaseFragment", "onStart()");
    }

    @Override
    public void onError(int errCode, String errMsg) {
        CloudSyncUtil.logDebug("BaseFragment", "onError()");
        this.fragment.showNetworkErrorMsg(errCode, errMsg, -1, null);
    }

    @Override
    public void onEnd(String response, HashMap headers) throws JSONException {
        CloudSyncUtil.logDebug("BaseFragment", "onEnd()");
        JSONObject json = new JSONObject(response);
        if (json.getInt("errno") != 0) {
            this.fragment.showNetworkErrorMsg(200, response, 0, null);
        } else {
            this.fragment.uiHandler.sendEmptyMessage(19);
            this.fragment.loading = false;
        }

    }
}
