package com.android.calendar.update;

import android.content.Context;
import android.widget.Toast;

import com.draberen.calendar.R;

/**
 * Stand-in for the app's update check, an outside service: the maker's update server, which can
 * never be reached here. It answers "no update"; a check the user asked for says so.
 */
public class UpdateChecker {

    public static void checkForUpdate(Context context, boolean manual) {
        if (manual) {
            Toast.makeText(context, R.string.no_update, Toast.LENGTH_SHORT).show();
        }
    }
}
