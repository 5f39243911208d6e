/*
 * Handles the login request's HTTP callbacks for LoginFragment, reading and writing that
 * fragment's account, password and userInfo fields. A success response marks the entered account
 * in the activity's prompt helper as email (register type 1) or phone (type 0). It then stores the
 * uid, ticket and password in userInfo and hands on to fetchUserAccountInfo(true).
 */
package com.draberen.common.accounts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.HttpCallback;

/**
 * Transport errors and a non-zero errno both go to showNetworkErrorMsg with 6. For the errno case
 * the type is 200 and the raw response is passed on.
 */
class LoginCallback implements HttpCallback {
    final LoginFragment loginFragment;
    LoginCallback(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onStart(String args) {
        CloudSyncUtil.logDebug("LoginFragment", "onStart()");
    }

    @Override
    public void onError(int errorType, String errorMessage) {
        CloudSyncUtil.logDebug("LoginFragment", "onError()");
        loginFragment.showNetworkErrorMsg(errorType, errorMessage, 6, null);
    }

    @Override
    public void onEnd(String response, HashMap map) throws JSONException {
        JSONObject resultJo = new JSONObject(response);
        JSONObject result = null;
        // getInt throws JSONException when errno is absent, and new JSONObject throws for a body
        // that is not a JSON object.
        if (resultJo.getInt("errno") != 0) {
            loginFragment.showNetworkErrorMsg(200, response, 6, null);
        } else {
            CloudSyncUtil.logDebug("LoginFragment", "onEnd() result =" + resultJo);                      
            // Added after the log line, so the logged result does not show it.
            resultJo.put("app_account_name", loginFragment.account);
            // An account that is neither a valid email nor a valid phone number leaves the prompt
            // helper unchanged, and login still proceeds.
            if (CloudSyncUtil.isValidEmail(loginFragment.account)) {
                loginFragment.activity.getPromptHelper().setEmail(loginFragment.account);
                loginFragment.activity.getPromptHelper().setRegisterType(1);
            } else if (CloudSyncUtil.isValidPhoneNumber(loginFragment.account)) {
                loginFragment.activity.getPromptHelper().setPhone(loginFragment.account);
                loginFragment.activity.getPromptHelper().setRegisterType(0);
            }
            result = resultJo.getJSONObject("data");
            // A missing "data", "user" or "uid" throws JSONException out of onEnd.
            loginFragment.userInfo.setUserId(result.getJSONObject("user").getString("uid"));
            // isNull is true for an absent key as well as for a JSON null, so either case stores a
            // null ticket.
            loginFragment.userInfo.setTicket(result.isNull("ticket") ? null : result.getString("ticket"));
            loginFragment.userInfo.setPassword(loginFragment.password);
            loginFragment.fetchUserAccountInfo(true);
        }
    }
}
