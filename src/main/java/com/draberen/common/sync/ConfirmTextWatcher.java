/*
 * Re-evaluates the reset dialog's confirm button on every edit of the watched field by calling
 * updateConfirmButton from onTextChanged; the before and after hooks do nothing.
 */
package com.draberen.common.sync;

import android.text.Editable;
import android.text.TextWatcher;

class ConfirmTextWatcher implements TextWatcher {
    final ResetPasswordDialogActivity activity;

    ConfirmTextWatcher(ResetPasswordDialogActivity resetPasswordDialogActivity) {
        this.activity = resetPasswordDialogActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.activity.updateConfirmButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
