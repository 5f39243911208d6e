/*
 * Handles the sign-out response. errno 0 sends uiHandler message 0 with the uid, which removes the
 * local account. Any other errno, or an HTTP error, goes to showNetworkErrorMsg with reason -1,
 * which sets no arg1 hook.
 */
package com.draberen.common.accounts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.HttpCallback;

class LogoutCallback
    implements HttpCallback
{

	final AccountBaseFragment fragment;
    final String uid;

    LogoutCallback(AccountBaseFragment accountbasefragment, String s)
    {
        fragment = accountbasefragment;
        uid = s;
    }

    @Override
    public void onStart(String s)
    {
        CloudSyncUtil.logDebug("BaseFragment", "onStart()");
    }

    @Override
    public void onError(int i, String s)
    {
        CloudSyncUtil.logDebug("BaseFragment", "onError()");
        fragment.showNetworkErrorMsg(i, s, -1, null);
    }

    @Override
    public void onEnd(String s, HashMap hashmap)
        throws JSONException
    {
        CloudSyncUtil.logDebug("BaseFragment", "onEnd()");
        // A body that is not JSON, or has no errno, throws JSONException to the caller.
        int i = (new JSONObject(s)).getInt("errno");
        // Passing 200 sends showNetworkErrorMsg into its 2xx branch, which reads the errno from
        // s.
        if (i != 0)
            fragment.showNetworkErrorMsg(200, s, -1, null);
        else
            fragment.uiHandler.obtainMessage(0, uid).sendToTarget();
    }
}
