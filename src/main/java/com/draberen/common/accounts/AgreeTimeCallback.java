/*
 * Handles the first-login response that AccountInfoCallback requests for a fresh login. It stores
 * the agreement time, the release-check value and the device id, and saves the account when the
 * manager holds none. It then sends the activity one next step: message 107 when encryption is on,
 * message 0 with 2182 when the user has agreed, or message 0 with 2181. A non-zero errno or an
 * HTTP error goes to showNetworkErrorMsg instead.
 */
package com.draberen.common.accounts;

import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.HttpCallback;

class AgreeTimeCallback
    implements HttpCallback
{

	/**
	 * Used only for its fragment field.
	 */
	final AccountInfoCallback loginCallback;

    AgreeTimeCallback(AccountInfoCallback accountInfoCallback)
    {
        loginCallback = accountInfoCallback;
    }

    @Override
    public void onStart(String s)
    {
    }

    @Override
    public void onError(int code, String response)
    {
        if (!loginCallback.fragment.viewDestroyed)
            loginCallback.fragment.showNetworkErrorMsg(code, response, 5, null);
    }

    @Override
    public void onEnd(String response, HashMap headers)
    {
        if (!loginCallback.fragment.viewDestroyed)
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("errno") != 0) {
                    CloudSyncUtil.logDebug("BaseFragment", "Get agree time errno " + jsonObject.getInt("errno") + ", user can not login.");
                    // Code -1 takes the non-2xx branch, so the user sees NETWORK_ERROR whatever
                    // errno the server sent. Reason 6 leaves arg1 at 0.
                    loginCallback.fragment.showNetworkErrorMsg(-1, response, 6, null);
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("data");
                // A missing or null protocol_time is stored as the string 0.
                loginCallback.fragment.userInfo.setAgree(!data.isNull("protocol_time") ? data.getString("protocol_time") : "0");
                String accountid = !data.isNull("protocol_time") ? data.getString("protocol_time") : "0";
                CloudSyncUtil.setAccountId(accountid);
                // This copy of user_release_check is forced to false when user_android_id is
                // present but empty or 0, and it feeds only setUserPinRegistered. The raw value is
                // read again below for setUserReleaseCheck. Example: release check true with
                // android id 0 stores pin registered as false but release check as true.
                boolean releaseCheck = !data.isNull("user_release_check") ? data.getBoolean("user_release_check") : false;
                if (!data.isNull("user_android_id")) {
                    accountid = data.getString("user_android_id");
                    if (!TextUtils.isEmpty(accountid) && !TextUtils.equals(accountid, "0"))
                        CloudSyncUtil.setSmartisanAndroidId(loginCallback.fragment.context, accountid);
                    else
                        releaseCheck = false;
                }
                loginCallback.fragment.userInfo.setUserPinRegistered(releaseCheck);
                releaseCheck = !data.isNull("user_release_check") ? data.getBoolean("user_release_check") : false;
                CloudSyncUtil.setUserReleaseCheck(loginCallback.fragment.context, releaseCheck);
                // Saves only when the manager holds no account. The avatar downloads on its own
                // thread.
                if (!loginCallback.fragment.accountManager.hasAccount())
                {
                    loginCallback.fragment.updateAvatarAsync(loginCallback.fragment.userInfo.getPhotoUrl());
                    loginCallback.fragment.accountManager.saveSmartisanAccount(loginCallback.fragment.userInfo);
                }
                // Message 8 is sent here and again by each sendLoginMessage below.
                loginCallback.fragment.handler.sendEmptyMessage(8);
                // Encryption is checked before agreement, so message 107 is chosen even for a user
                // who has agreed.
                if (loginCallback.fragment.activity.encryptionEnabled)
                {
                    Message message = Message.obtain(loginCallback.fragment.handler, 107);
                    loginCallback.fragment.sendLoginMessage(message, true);
                } else
                if (loginCallback.fragment.userInfo.hasAgreed())
                {
                    loginCallback.fragment.accountManager.setSyncEnabled(loginCallback.fragment.activity.getTaskId(), true);
                    loginCallback.fragment.sendSyncChangedBroadcast(loginCallback.fragment.activity.getTaskId());
                    Message message = Message.obtain(loginCallback.fragment.handler, 0, loginCallback.fragment.getSourceType(), 2182);
                    loginCallback.fragment.sendLoginMessage(message, true);
                } else
                {
                    Message message = Message.obtain(loginCallback.fragment.handler, 0, loginCallback.fragment.getSourceType(), 2181);
                    loginCallback.fragment.sendLoginMessage(message, true);
                }
            }
            catch (Exception e)
            {
                // A parse failure sends only message 8 and no next-step message.
                loginCallback.fragment.sendLoginMessage(null, true);
                e.printStackTrace();
            }
    }
}
