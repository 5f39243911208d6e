package com.android.calendar.alerts;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads alert settings from SharedPreferences and caches them per instance, so one instance should
 * serve a single round of alerts. The popup setting is read once; the ringtone is handed out once
 * and is empty afterwards.
 */
class AlertPreferences {
    private Context context;
    private SharedPreferences preferences;
    boolean silent;
    private int popupState = -1;
    private int popupStateExtra = -1;
    private String ringtoneCache = null;

    AlertPreferences(Context context, SharedPreferences prefs, boolean silent) {
        this.context = context;
        this.preferences = prefs;
        this.silent = silent;
    }

    final boolean isPopupEnabled() {
        // -1 means not yet read; after the first call it holds 1 or 0. A missing key counts as
        // enabled.
        if (this.popupState < 0) {
            if (this.preferences.getBoolean("preferences_alerts_popup", true)) {
                this.popupState = 1;
            } else {
                this.popupState = 0;
            }
        }
        return this.popupState == 1;
    }

    /**
     * The first call returns the stored ringtone, null if none is set, or "" when silent. The
     * cache is then set to "", so every later call on this instance returns "".
     */
    final String getRingtone() {
        if (this.ringtoneCache == null) {
            if (this.silent) {
                this.ringtoneCache = "";
            } else {
                this.ringtoneCache = this.preferences.getString("preferences_alerts_ringtone", null);
            }
        }
        String ringTone = this.ringtoneCache;
        this.ringtoneCache = "";
        return ringTone;
    }
}
