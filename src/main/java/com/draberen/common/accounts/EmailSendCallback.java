package com.draberen.common.accounts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.common.sync.http.AccountUrls;
import com.draberen.common.sync.http.HttpCallback;
import com.draberen.common.sync.http.SyncHttpUtils;
import com.draberen.common.sync.account.CloudSyncUtil;

/**
 * Second step of email binding. After the code-to-token exchange, it stores the verify result and
 * puts the new email.
 */
class EmailSendCallback implements HttpCallback {
    final SettingAccountInfoFragment fragment;
    final String email;

    EmailSendCallback(SettingAccountInfoFragment settingaccountinfofragment, String s) {
        fragment = settingaccountinfofragment;
        email = s;
    }

    @Override
    public void onEnd(String response, HashMap hashmap) throws JSONException {
        CloudSyncUtil.logDebug("SettingAccountInfoFragment", "onEnd()");
        JSONObject json = new JSONObject(response);
        if (json.getInt("errno") != 0) {
            // Failures in both steps report with type 9.
            fragment.showNetworkErrorMsg(200, response, 9, null);
        } else {
            // The token is read after setVerifyResult stores the returned data.
            fragment.userInfo.setVerifyResult(json.getString("data"));
            String url = AccountUrls.account() + "users/" + fragment.uid + "/email/";
            // Body is {"user":{"email":...},"ext":{"token":...}}, sent with the user's ticket.
            JSONObject object = new JSONObject();
            JSONObject object2 = new JSONObject();
            JSONObject object3 = new JSONObject();
            object2.put("email",email);
            object.put("user", object2);
            object3.put("token", fragment.userInfo.getToken());
            object.put("ext", object3);
            SyncHttpUtils.putJson(url, object, new EmailBindCallback(this), fragment.userInfo.getTicket(), null);
        }
    }

    @Override
    public void onError(int i, String message) {
        fragment.showNetworkErrorMsg(i, message, 9, null);
    }

    @Override
    public void onStart(String s) {
    }
}
