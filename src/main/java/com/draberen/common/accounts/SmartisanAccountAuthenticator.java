/*
 * Authenticator the system account framework calls for this app's account type. Only adding an
 * account does anything: it returns a bundle holding an intent for this app's new-account screen
 * rather than creating the account itself, and the framework launches that screen. Every other
 * operation returns null.
 */
package com.draberen.common.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SmartisanAccountAuthenticator extends AbstractAccountAuthenticator {

    private Context context;

    public SmartisanAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options) {
        final Bundle bundle = new Bundle();
        // The intent is pinned to this app's package, so only that package's activity can receive
        // the action. It carries an origin tag naming the register/login flow.
        final Intent intent = new Intent("com.draberen.account.action.NEW_ACCOUNT");
        intent.putExtra("smartisan_origin_app_tag", "register_login");
		// This flag lets the launched screen be cleared from its task when the task is reset.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.setPackage(context.getPackageName());
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        return null;
    }
}
