package com.draberen.common.sync.calendar;

import android.content.Context;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.AccountUrls;
import com.draberen.common.sync.http.HttpCallback;
import com.draberen.common.sync.http.SyncHttpUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task 7 (TaskFactory, priority 1): brings the user's agreement to sync (protocol_time) and pin
 * check from the sync server's first-login record into the saved account. The service runs it
 * while the account has not agreed more than once, and the sync settings screen asks for it while
 * the agreement or the pin check is missing. It moves no user data.
 */
public class FolderSyncTask extends CloudSyncBaseTask {

    public FolderSyncTask(Context context) {
        super(context);
    }

    @Override
    protected void doSync() {
        SyncHttpUtils.get(AccountUrls.sync() + account.getUserId() + "/u/first-login/",
                new HttpCallback() {
                    @Override
                    public void onStart(String url) {
                    }

                    @Override
                    public void onError(int code, String response) {
                        parseErrorCode(response);
                        resultMessage = "first-login error " + code;
                    }

                    @Override
                    public void onEnd(String response, HashMap headers) throws JSONException {
                        JSONObject json = new JSONObject(response);
                        if (json.getInt("errno") != 0) {
                            parseErrorCode(response);
                            resultMessage = "first-login errno " + errorCode;
                            return;
                        }
                        JSONObject data = json.getJSONObject("data");
                        String agree = !data.isNull("protocol_time") ? data.getString("protocol_time") : "0";
                        CloudSyncUtil.setAccountId(agree);
                        accountManager.updateAgree(agree);
                        boolean pinRegistered = !data.isNull("user_release_check") && data.getBoolean("user_release_check");
                        accountManager.updateUserPinRegistered(pinRegistered);
                    }
                }, account.getTicket(), null, true);
    }

    @Override
    protected void release() {
    }

    @Override
    protected void reportResult(String results, String... params) {
        CloudSyncUtil.logDebug("FolderSyncTask", "result " + results);
    }

    @Override
    protected void fetchSyncList() {
    }

    @Override
    protected void downloadAll() {
    }

    @Override
    protected void uploadNotes() {
    }

    @Override
    protected void downloadNotes() {
    }

    @Override
    protected void uploadLocal() {
    }

    @Override
    public int getTaskId() {
        return 7;
    }
}
