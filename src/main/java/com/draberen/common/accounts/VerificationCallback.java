/*
 * Handles the server reply to RegisterFragment's verification-code check for the account string it
 * was built with. On errno 0 it records step 0, phone, code and email in the activity's prompt
 * helper, then sends message 5 with arg1 set to the fragment's source type and no obj, which
 * ActivityHandler answers by switching fragment. Failures report category 1.
 */
package com.draberen.common.accounts;

import android.os.Message;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.common.sync.http.HttpCallback;
import com.draberen.common.sync.account.CloudSyncUtil;

class VerificationCallback implements HttpCallback {
    final RegisterFragment fragment;
    final String account;

    VerificationCallback(RegisterFragment registerfragment, String s) {
        fragment = registerfragment;
        account = s;
    }

    @Override
    public void onEnd(String response, HashMap headers) throws JSONException {
        CloudSyncUtil.logDebug("RegisterFragment", "onEnd() checking verification is over...");
        if (new JSONObject(response).getInt("errno") != 0) {
            fragment.showNetworkErrorMsg(200, response, 1, null);
        } else {
            fragment.activity.getPromptHelper().setStep(0);
            fragment.activity.getPromptHelper().setPhone(fragment.cellphone);
            // account is the value passed at construction and is saved as the code.
            fragment.activity.getPromptHelper().setCode(account);
            fragment.activity.getPromptHelper().setEmail(fragment.email);
            Message message = fragment.handler.obtainMessage(5);
            message.arg1 = fragment.getSourceType();
            message.sendToTarget();
        }
    }

    @Override
    public void onError(int code, String response) {
        CloudSyncUtil.logDebug("RegisterFragment", "onError()");
        fragment.showNetworkErrorMsg(code, response, 1, null);
    }

    @Override
    public void onStart(String s) {
        CloudSyncUtil.logDebug("RegisterFragment", "onStart() start to check verification...");
    }
}
