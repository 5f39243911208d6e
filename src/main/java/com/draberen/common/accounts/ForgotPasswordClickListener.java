/*
 * Hides the login fragment's keyboard and opens the forgot-password web page with ACTION_VIEW.
 * Flag 268435456 is FLAG_ACTIVITY_NEW_TASK, so the page opens in its own task.
 */
package com.draberen.common.accounts;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener {
    final LoginFragment loginFragment;

    ForgotPasswordClickListener(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onClick(View v) {
        this.loginFragment.hideKeyboard();
        Uri uri = Uri.parse("https://account.vendor.example/#/forgotPassword");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.setFlags(268435456);
        this.loginFragment.startActivity(intent);
    }
}
