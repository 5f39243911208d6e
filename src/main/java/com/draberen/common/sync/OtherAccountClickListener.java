/*
 * Abandons the current account from the reset-password dialog: hides the keyboard, cancels the
 * dialog, clears dialogReady, removes the local account through the account manager singleton and
 * finishes the activity.
 */
package com.draberen.common.sync;

import android.content.Context;
import android.content.DialogInterface;

import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.sync.account.CloudSyncUtil;

class OtherAccountClickListener implements DialogInterface.OnClickListener {
    final ResetPasswordDialogActivity activity;

    OtherAccountClickListener(ResetPasswordDialogActivity resetPasswordDialogActivity) {
        this.activity = resetPasswordDialogActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        CloudSyncUtil.hideSoftInput(this.activity.context, this.activity.passwordInput);
        this.activity.passwordDialog.cancel();
        // Clearing dialogReady before finish matches the success path in FirstLoginCallback, which
        // also clears it before closing.
        this.activity.dialogReady = false;
        CloudSyncUtil.logDebug("ResetPasswordDialogActivity", "use other account login !!");
        SmartisanAccountManager.getInstance((Context) null).removeLocalAccount(false, null, new Object[0]);
        this.activity.finish();
    }
}
