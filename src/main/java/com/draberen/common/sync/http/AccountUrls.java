package com.draberen.common.sync.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.draberen.common.sync.SyncManager;

/**
 * Where the cloud account's servers are: the account server (sign-in, register, account info,
 * bindings) and the sync server (a user's records under its uid). Each base is a setting, kept in
 * the "cloud_server" preferences under "account_url" and "sync_url"; unset, it is the service's
 * own host. Both end with '/'.
 */
public final class AccountUrls {
    public static final String PREFS = "cloud_server";
    public static final String ACCOUNT_URL = "account_url";
    public static final String SYNC_URL = "sync_url";

    private AccountUrls() {
    }

    /** The account server's base, e.g. account() + "tickets/". */
    public static String account() {
        return prefs().getString(ACCOUNT_URL, "https://api-account.example/v2/");
    }

    /** The sync server's base, e.g. sync() + uid + "/u/first-login/". */
    public static String sync() {
        return prefs().getString(SYNC_URL, "https://api-sync-cloud.example/v2/");
    }

    private static SharedPreferences prefs() {
        Context context = SyncManager.getInstance().getContext();
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
