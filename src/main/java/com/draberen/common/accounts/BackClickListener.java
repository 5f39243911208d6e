/*
 * Sends a tap on the password screen's title-bar back button to the hosting activity's back(null)
 * call.
 */
package com.draberen.common.accounts;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final PasswordInitFragment fragment;
    BackClickListener(PasswordInitFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.back(null);
    }
}
