/*
 * Receives the server reply to the email-binding PUT that EmailSendCallback issues, reaching the
 * fragment through that callback's fragment field.
 */
package com.draberen.common.accounts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.common.sync.http.HttpCallback;
import com.draberen.common.sync.account.CloudSyncUtil;

/**
 * Final step of email binding. errno 0 reloads account info through fetchUserAccountInfo(true);
 * otherwise status 200 and type 9 are reported.
 */
class EmailBindCallback implements HttpCallback {
    final EmailSendCallback sendCallback;

    EmailBindCallback(EmailSendCallback settingaccountinfofragment) {
        sendCallback = settingaccountinfofragment;
    }

    @Override
    public void onEnd(String response, HashMap hashmap) throws JSONException {
        // A response that is not JSON or lacks errno throws JSONException out of onEnd instead of
        // being reported as an error.
        JSONObject object = new JSONObject(response);
        if (object.getInt("errno") != 0)
            sendCallback.fragment.showNetworkErrorMsg(200, response, 9, null);
        else
            sendCallback.fragment.fetchUserAccountInfo(true);
    }

    @Override
    public void onError(int i, String message) {
        CloudSyncUtil.logDebug("SettingAccountInfoFragment", "onError()");
        // Transport failures report the HTTP code and message, while onEnd reports server-side
        // errors as 200 with the raw body; both use category 9.
        sendCallback.fragment.showNetworkErrorMsg(i, message, 9, null);
    }

    @Override
    public void onStart(String s) {
        CloudSyncUtil.logDebug("SettingAccountInfoFragment", "onStart()");
    }

}
