/*
 * Turns numbered messages from the account fragments into actions on AccountActivity: switching
 * fragments, showing or dismissing the progress dialog, toasts, managed dialogs and starting other
 * activities. For fragment switches arg1 and arg2 are passed through, and obj, when used, is the
 * Bundle of arguments. Codes with no case fall to default and are ignored.
 */
package com.draberen.common.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draberen.common.sync.ResetPasswordDialogActivity;

class ActivityHandler extends Handler {
    final AccountActivity activity;

    ActivityHandler(AccountActivity accountactivity) {
        activity = accountactivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                return;

            case 0:
                Bundle args = (Bundle) message.obj;
                activity.switchFragment(message.arg1, message.arg2, args);
                return;

            case 1:
                activity.dismissProgressDialog();
                activity.switchFragment(message.arg1, message.arg2, (Bundle) message.obj);
                return;

            case 2:
                // A positive arg1 switches fragment with no arguments; otherwise a Bundle in obj
                // is shown as a toast from its message key, and any other obj is ignored.
                if (message.arg1 > 0)
                    activity.switchFragment(message.arg1, message.arg2, null);
                else
                if (message.obj instanceof Bundle) {
                    activity.dismissProgressDialog();
                    Bundle toastBundle = (Bundle) message.obj;
                    activity.showToast(toastBundle.getString("message"), 0);
                }
                return;

            // Opens the encryption screen and then finishes this activity, so going back does not
            // return to it.
            case 107: 
                activity.openEncryptionActivity();
                activity.finish();
                return;

            case 3:
                activity.dismissProgressDialog();
                // The switch uses the fixed values -1 and 2178 rather than the message's own
                // arguments.
                activity.switchFragment(-1, 2178, null);
                return;

            case 4:
                activity.back(null);
                return;

            case 5:
                activity.dismissProgressDialog();
                Bundle bundle = (Bundle) message.obj;
                // With no Bundle the fragment switches, keeping arg1 and forcing arg2 to 2179;
                // VerificationCallback sends exactly this, with arg1 set to the fragment's source
                // type. A non-null Bundle carries error text for a toast.
                if (bundle == null) {
                    activity.switchFragment(message.arg1, 2179, bundle);
                    return;
                }
                activity.showToast(bundle.getString("message"), 0);
                return;

            case 7:
                // obj must be an Integer string-resource id, as onVerifyResult sends with
                // binding_phone; anything else fails the cast.
                activity.showProgressDialog(activity.getString(((Integer) message.obj).intValue()));
                return;

            case 8:
                activity.dismissProgressDialog();
                return;

            case 11:
                activity.dismissProgressDialog();
                activity.showDialog(0);
                return;

            case 14:
                activity.showDialog(2);
                return;

            case 15:
                activity.showDialog(3);
                return;

            case 18:
                activity.showDialog(1);
                return;

            case 27:
                Intent intent = new Intent();
                intent.setClass(activity.context,
                        ResetPasswordDialogActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the context used is not
                // an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.context.startActivity(intent);
                return;
        }
    }
}
