/*
 * Second step of changing the email: it handles the reply to the phone-code check, stores the
 * returned data on the fragment's userInfo, then issues a PUT that binds the new address.
 * EmailBindCallback handles that PUT's reply.
 */
package com.draberen.common.accounts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.common.sync.http.AccountUrls;
import com.draberen.common.sync.http.HttpCallback;
import com.draberen.common.sync.http.SyncHttpUtils;
import com.draberen.common.sync.account.CloudSyncUtil;

class EmailSendCallback implements HttpCallback {
    final SettingAccountInfoFragment fragment;
    final String email;

    EmailSendCallback(SettingAccountInfoFragment settingaccountinfofragment, String newEmail) {
        fragment = settingaccountinfofragment;
        email = newEmail;
    }

    @Override
    public void onEnd(String response, HashMap headers) throws JSONException {
        CloudSyncUtil.logDebug("SettingAccountInfoFragment", "onEnd()");
        JSONObject json = new JSONObject(response);
        if (json.getInt("errno") != 0) {
            fragment.showNetworkErrorMsg(200, response, 9, null);
        } else {
            // The token placed in ext is read from userInfo only after this data has been stored.
            fragment.userInfo.setVerifyResult(json.getString("data"));
            String url = AccountUrls.account() + "users/" + fragment.uid + "/email/";
            JSONObject body = new JSONObject();
            JSONObject user = new JSONObject();
            JSONObject ext = new JSONObject();
            user.put("email",email);
            body.put("user", user);
            ext.put("token", fragment.userInfo.getToken());
            body.put("ext", ext);
            // The body carries user.email with the new address and ext.token with the token, sent
            // to users/<uid>/email/ with the user's ticket.
            SyncHttpUtils.putJson(url, body, new EmailBindCallback(this), fragment.userInfo.getTicket(), null);
        }
    }

    @Override
    public void onError(int code, String message) {
        fragment.showNetworkErrorMsg(code, message, 9, null);
    }

    @Override
    public void onStart(String s) {
    }
}
