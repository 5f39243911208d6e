/*
 * Handles the account-info response for fetchUserAccountInfo. For a fresh login it builds the
 * account from the data object and copies password, id and ticket between it and the activity's
 * prompt account. It then either asks the activity to collect an email or fetches first-login data
 * through AgreeTimeCallback. For a refresh it only turns on the email and phone verified flags,
 * and it ignores responses once the fragment's view is destroyed.
 */
package com.draberen.common.accounts;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.draberen.common.sync.account.AvatarHelper;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.AccountUrls;
import com.draberen.common.sync.http.HttpCallback;
import com.draberen.common.sync.http.SyncHttpUtils;

class AccountInfoCallback implements HttpCallback {
    final AccountBaseFragment fragment;
    /**
     * Holds the same value that fetchUserAccountInfo passes to SyncHttpUtils as its current-thread
     * flag.
     */
    final boolean isNewAccount;
    /**
     * The ticket captured when the request was made. It is set on the newly built account.
     */
    final String ticket;

    AccountInfoCallback(AccountBaseFragment accountbasefragment, boolean isNewAccount, String ticket) {
        fragment = accountbasefragment;
        this.isNewAccount = isNewAccount;
        this.ticket = ticket;
    }

    @Override
    public void onStart(String s) {
        CloudSyncUtil.logDebug("BaseFragment", "onStart()");
    }

    @Override
    public void onError(int i, String s) {
        CloudSyncUtil.logDebug("BaseFragment", "onError()");
        if (!fragment.viewDestroyed)
            fragment.showNetworkErrorMsg(i, s, 5, null);
    }

    @Override
    public void onEnd(String s, HashMap hashmap) {
        try {
            CloudSyncUtil.logDebug("BaseFragment", "onEnd()");
            if (fragment.viewDestroyed)
                return;

            JSONObject jsonObject = new JSONObject(s);
            int i = jsonObject.getInt("errno");
            if (i != 0) {
                // 200 sends showNetworkErrorMsg into its 2xx branch, which reads the errno from
                // the body.
                fragment.showNetworkErrorMsg(200, s, 5, null);
                return;

            }
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            if (isNewAccount) {
                CloudSyncUtil.logDebug("BaseFragment", "onEnd() result =" + jsonObject1);
                fragment.userInfo = SmartisanAccount.fromJson(jsonObject1);
                if (fragment.userInfo == null)
                    throw new Exception("from server info error");
                fragment.userInfo.setTicket(ticket);
                fragment.userInfo.setPassword(fragment.activity.getPromptHelper().getPassword());
                fragment.activity.getPromptHelper().setUserId(fragment.userInfo.getUserId());
                fragment.activity.getPromptHelper().setTicket(fragment.userInfo.getTicket());

                if (TextUtils.isEmpty(fragment.userInfo.getEmail())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("modify_flag", "modify_email");
                    // Uses arg1 for the source type and arg2 2183, and the bundle marks an email
                    // edit. Message 8 goes out first.
                    Message message = Message.obtain(fragment.handler, 0, fragment.getSourceType(), 2183, bundle);
                    fragment.sendLoginMessage(message, true);
                    return;
                } else {
                    SyncHttpUtils.get(AccountUrls.sync() + fragment.uid + "/u/first-login/",
                            new AgreeTimeCallback(this), fragment.userInfo.getTicket(), null, true);
                    return;
                }
            } else {
                // active is a bit set: bit 1 means email verified and bit 2 means phone verified,
                // so 3 sets both and 2 sets only phone. A clear bit leaves the stored flag as it
                // is.
                if ((jsonObject1.getInt("active") & 1) == 1) {
                    AvatarHelper.getAccount(fragment.context).updateEmailVerify(true);
                }
                if ((jsonObject1.getInt("active") & 2) == 2) {
                    AvatarHelper.getAccount(fragment.context).updatePhoneVerify(true);
                }
            }
        } catch (Throwable throwable) {
            // Because sneakyThrow returns a RuntimeException, this line can be a throw statement
            // and the compiler sees the block end here. The original throwable, a JSONException
            // included, escapes without being wrapped.
            throw sneakyThrow(throwable);
        }

    }

    // 原样抛出受检异常，无需在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased, so nothing is checked at run time and any throwable passes
        // through.
        throw (T) throwable;
    }
}
