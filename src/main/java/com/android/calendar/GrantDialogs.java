/*
 * Stores and reads a consent flag in shared preferences, and builds a non-cancelable
 * agree/disagree dialog only while consent is not granted.
 */
package com.android.calendar;

import android.app.AlertDialog;
import android.content.Context;

import com.draberen.calendar.R;

public class GrantDialogs {
    /**
     * commit writes synchronously, so a later isGranted call sees the new value.
     */
    static void setGranted(Context context, boolean granted) {
        GeneralPreferences.getSharedPreferences(context).edit()
                .putBoolean("preferences_with_grant", granted).commit();
    }

    public static boolean isGranted(Context context) {
        // Defaults to true, so consent counts as given until a false value has been stored.
        return GeneralPreferences.getSharedPreferences(context).getBoolean(
                "preferences_with_grant", true);
    }

    /**
     * Returns null when consent is already granted, so callers must check before showing the
     * dialog.
     */
    public static AlertDialog getGrantDialog(Context context, GrantListener listener) {
        if (!isGranted(context)) {
            return buildGrantDialog(context, listener);
        }
        return null;
    }

    private static AlertDialog buildGrantDialog(Context context, GrantListener listener) {
        AlertDialog mGrantedDialog;
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, 5);
        dialog.setTitle(R.string.permission_grant_title)
                .setMessage(R.string.permission_grant_text)
                .setPositiveButton(R.string.agree, new AgreeClickListener(context,listener))
                .setNegativeButton(R.string.disagree, new DisagreeClickListener(context,listener))
                .setCancelable(false)
                .setOnKeyListener(new BackKeyListener(context));

        mGrantedDialog = dialog.create();
        return mGrantedDialog;
    }

}
