/*
 * Handles the Next tap on the password screen. Only when passwordValid and confirmPasswordValid
 * are both set does it hide the keyboard, give the trimmed confirm text to the activity's prompt
 * helper and call submitPassword; otherwise it shows the invalid-password toast.
 */
package com.draberen.common.accounts;

import android.view.View;
import android.widget.Toast;

import com.draberen.common.sync.R;

class NextClickListener implements View.OnClickListener {
    final PasswordInitFragment fragment;
    NextClickListener(PasswordInitFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.confirmPasswordValid && fragment.passwordValid) {
            fragment.hideKeyboard();
            fragment.activity.getPromptHelper().setPassword(fragment.confirmPasswordInput.getText().toString().trim());
            fragment.submitPassword();
        } else {
            fragment.showToast(fragment.getString(R.string.password_invalid), Toast.LENGTH_SHORT);
        }
    }
}
