package com.draberen.common.accounts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.HttpCallback;

/**
 * Reply to binding a phone, as EmailBindCallback for an email: errno 0 keeps the number in the
 * saved account, if there is one, and reloads account info through fetchUserAccountInfo(true);
 * otherwise status 200 and type 9 are reported.
 */
class PhoneBindCallback implements HttpCallback {
    final SettingAccountInfoFragment fragment;
    final String phone;

    PhoneBindCallback(SettingAccountInfoFragment fragment, String phone) {
        this.fragment = fragment;
        this.phone = phone;
    }

    @Override
    public void onEnd(String response, HashMap hashmap) throws JSONException {
        JSONObject object = new JSONObject(response);
        if (object.getInt("errno") != 0)
            fragment.showNetworkErrorMsg(200, response, 9, null);
        else {
            fragment.accountManager.updatePhone(phone);
            fragment.fetchUserAccountInfo(true);
        }
    }

    @Override
    public void onError(int i, String message) {
        CloudSyncUtil.logDebug("SettingAccountInfoFragment", "onError()");
        fragment.showNetworkErrorMsg(i, message, 9, null);
    }

    @Override
    public void onStart(String s) {
        CloudSyncUtil.logDebug("SettingAccountInfoFragment", "onStart()");
    }
}
