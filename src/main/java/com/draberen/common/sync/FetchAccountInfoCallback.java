/*
 * Handles the reply to the account-info request of the reset-password flow. A transport error or a
 * nonzero errno becomes a toast (message 29 carrying the mapped text), then message 8 to dismiss
 * progress and a hidden keyboard. On success the server's fields are merged into the locally
 * stored account, and a GET to the first-login path starts; FirstLoginCallback handles its reply
 * through a back reference to this object, which gives it the same activity.
 */
package com.draberen.common.sync;

import android.os.Message;
import android.text.TextUtils;

import com.draberen.common.accounts.SmartisanAccount;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.AccountUrls;
import com.draberen.common.sync.http.HttpCallback;
import com.draberen.common.sync.http.SyncHttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

class FetchAccountInfoCallback implements HttpCallback {
    final ResetPasswordDialogActivity activity;

    FetchAccountInfoCallback(ResetPasswordDialogActivity resetPasswordDialogActivity) {
        this.activity = resetPasswordDialogActivity;
    }

    @Override
    public void onStart(String result) {
        CloudSyncUtil.logDebug("ResetPasswordDialogActivity", "fetchUserAccountInfo onStart()");
    }

    @Override
    public void onError(int code, String errorString) {
        CloudSyncUtil.logDebug("ResetPasswordDialogActivity", "fetchUserAccountInfo onError()");
        // Stays 0 when errorString is not JSON or has neither errno nor code, so
        // getErrorMessage(0) supplies the text; errno wins over code when both are present.
        int errno = 0;
        try {
            JSONObject errJson = new JSONObject(errorString);
            if (!errJson.isNull("errno")) {
                errno = errJson.getInt("errno");
            } else if (!errJson.isNull("code")) {
                errno = errJson.getInt("code");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String errorMessage = this.activity.getSessionManager().getErrorMessage(errno);
        // Toast first (29), then dismiss progress (8); both go through uiHandler, so the UI work
        // runs on the handler's thread.
        Message msg = this.activity.uiHandler.obtainMessage(29);
        msg.obj = errorMessage;
        msg.sendToTarget();
        this.activity.uiHandler.sendMessage(this.activity.uiHandler.obtainMessage(8));
        this.activity.hideKeyboard();
    }

    @Override
    public void onEnd(String result, HashMap headers) {
        try {
            JSONObject json = new JSONObject(result);
            // getInt throws if errno is absent; that exception, like any other in this block, is
            // rethrown unchecked by the catch below instead of producing a toast.
            int errno = json.getInt("errno");
            if (errno != 0) {
                String errorMessage = this.activity.getSessionManager().getErrorMessage(errno);
                Message msg = this.activity.uiHandler.obtainMessage(29);
                msg.obj = errorMessage;
                msg.sendToTarget();
                this.activity.uiHandler.sendMessage(this.activity.uiHandler.obtainMessage(8));
                this.activity.hideKeyboard();
                return;
            }
            CloudSyncUtil.logDebug("ResetPasswordDialogActivity", "fetchUserAccountInfo onEnd() result =" + result);
            JSONObject data = json.getJSONObject("data");
            SmartisanAccount ac = SmartisanAccount.fromJson(data);
            if (ac != null) {
                // Only non-empty server values overwrite the stored account, so a reply with phone
                // "" keeps the current phone; the two verify flags are always copied.
                SmartisanAccount account = this.activity.mAccountManager.getSmartisanAccount(new boolean[0]);
                if (!TextUtils.isEmpty(ac.getPhone())) {
                    account.setPhone(ac.getPhone());
                }
                if (!TextUtils.isEmpty(ac.getEmail())) {
                    account.setEmail(ac.getEmail());
                }
                if (!TextUtils.isEmpty(ac.getUserId())) {
                    account.setUserId(ac.getUserId());
                }
                if (!TextUtils.isEmpty(ac.getNickname())) {
                    account.setNickname(ac.getNickname());
                }
                if (!TextUtils.isEmpty(ac.getPhotoUrl())) {
                    account.setPhotoUrl(ac.getPhotoUrl());
                }
                account.setPhoneVerify(ac.isPhoneVerify());
                account.setEmailVerify(ac.isEmailVerify());
                // The ticket sent is the one already on the stored account; for userId "42" the
                // URL is AccountUrls.sync() followed by 42/u/first-login/.
                SyncHttpUtils.get(AccountUrls.sync() + account.getUserId() + "/u/first-login/", new FirstLoginCallback(this), account.getTicket(), null, true);
                return;
            }
            // Reached only when fromJson returns null.
            throw new Exception("from server info error");
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
