package com.draberen.common.accounts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.HttpCallback;

class SendCodeCallback implements HttpCallback {

    final AccountBaseFragment fragment;

    SendCodeCallback(AccountBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart(String url) {
        CloudSyncUtil.logDebug("BaseFragment", "onStart()");
    }

    @Override
    public void onError(int errCode, String errMsg) {
        CloudSyncUtil.logDebug("BaseFragment", errCode + "onError()" + errMsg);
        this.fragment.showNetworkErrorMsg(errCode, errMsg, 2, null);
    }

    /**
     * A non-zero errno is shown as an error with code 200 and the whole response body as the
     * message. Only errno 0 posts message 19 to the fragment's UI handler and
     * clears loading, so the code can be confirmed.
     */
    @Override
    public void onEnd(String response, HashMap headers) throws JSONException {
        JSONObject json = new JSONObject(response);
        int errno = json.getInt("errno");
        if (errno != 0) {
            // Code 200 is passed here, not the HTTP error code, since the request itself
            // succeeded.
            this.fragment.showNetworkErrorMsg(200, response, 2, null);
        } else {
            this.fragment.uiHandler.sendEmptyMessage(19);
            this.fragment.loading = false;
        }

    }
}
