package com.draberen.common.accounts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.common.sync.http.HttpCallback;

/**
 * Handles the reply that carries the secret. On success it passes the secret to getTokenByPhone.
 */
class SecretCallback implements HttpCallback {

    final AccountBaseFragment fragment;

    SecretCallback(AccountBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart(String url) {
    }

    @Override
    public void onError(int errCode, String errMsg) {
        // Transport errors use okAction -1, while errno failures below use 0.
        this.fragment.showNetworkErrorMsg(errCode, errMsg, -1, null);
    }

    @Override
    public void onEnd(String response, HashMap headers) throws JSONException {
        JSONObject json = new JSONObject(response);
        int errno = json.getInt("errno");
        if (errno != 0) {
            this.fragment.showNetworkErrorMsg(200, response, 0, null);
        } else {
            // getJSONObject and getString throw JSONException when "data" or "secret" is missing,
            // and onEnd lets that exception escape.
            JSONObject data = json.getJSONObject("data");
            String secret = data.getString("secret");
            this.fragment.getTokenByPhone(secret);
        }

    }
}
