/*
 * Handles the server's reply to the password submission. A transport error, or a JSON reply whose
 * errno is non-zero, goes to the fragment's showNetworkErrorMsg. When errno is 0, the returned
 * uid, the optional ticket and the submitted password are stored in userInfo, and then
 * fetchUserAccountInfo(true) runs.
 */
package com.draberen.common.accounts;

import java.util.HashMap;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

class PasswordSubmitCallback implements HttpCallback {
    final PasswordInitFragment fragment;
    final String password;
    PasswordSubmitCallback(PasswordInitFragment fragment, String password){
        this.fragment = fragment;
        this.password = password;
    }

    @Override
    public void onStart(String url) {
        CloudSyncUtil.logDebug("PasswordInitFragment", "onStart()");
    }

    @Override
    public void onError(int errCode, String errMsg) {
        CloudSyncUtil.logDebug("PasswordInitFragment", "onError()");
        fragment.showNetworkErrorMsg(errCode, errMsg, 5, null);
    }

    @Override
    public void onEnd(String result, HashMap headers) throws JSONException {
        JSONObject response = new JSONObject(result);
        // A reply without errno, or with errno 0 but no data.user.uid, throws JSONException out of
        // onEnd.
        int errno = response.getInt("errno");
        if (errno != 0) {
            // The whole reply body is passed as the message, with code 200.
            fragment.showNetworkErrorMsg(200, result, 5, null);
        } else {
            JSONObject data = response.getJSONObject("data");
            fragment.userInfo.setUserId(data.getJSONObject("user").getString("uid"));
            // isNull is true both for a missing ticket key and for JSON null, so either case
            // stores Java null.
            fragment.userInfo.setTicket(!data.isNull("ticket") ? data.getString("ticket") : null);
            fragment.userInfo.setPassword(password);
            fragment.fetchUserAccountInfo(true);
        }
    }
}
