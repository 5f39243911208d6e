/*
 * Static helpers that send app start, launch, activity lifecycle and exit events to a stats
 * manager fetched from the context on each call. Most reports are gated on the uploaded-choice
 * preference read through UserAgreementUtil. The exceptions are the first three send calls in
 * sendAllStats and the exit report, which run every time. Each report ends with a logEvent call
 * carrying a short key.
 */
package com.android.calendar.dateparse;

import android.content.Context;
import android.os.Bundle;

import tqt.weibo.cn.tqtsdk.log.tqt.log.manager.SmartisanManager;

public class StatsReporter {
    private static final String tag = StatsReporter.class.getSimpleName();

    public static boolean enabled = true;

    private static long lastSentTime = 0;

    public static void reportAppStart(Context context) {
        sendAllStats(context);
    }

    /**
     * The three send calls run on every invocation; the main-entry call also needs the preference
     * flag. The preference is read through the application context, while the manager gets the
     * context as passed.
     */
    public static void sendAllStats(Context context) {
        SmartisanManager.getManager(context).sendSinaStat();
        SmartisanManager.getManager(context).sendTqtStat();
        SmartisanManager.getManager(context).sendWbStat();
        if(UserAgreementUtil.isUserChoiceUploaded(context.getApplicationContext())) {
            SmartisanManager.getManager(context).enterMainKpStat();
        }
        logEvent("sendStat");
    }

    public static void logEvent(String key) {
    }

    /**
     * Only with the flag set: one Bundle with three int keys, each set to 1, is handed to each of
     * the three stat calls, followed by the same main-entry call that sendAllStats makes.
     */
    public static void reportAppLaunch(Context context) {
        if(UserAgreementUtil.isUserChoiceUploaded(context.getApplicationContext())) {
            Bundle b = new Bundle();
            b.putInt("SINA_INT_APP_ICON_INTO_TQT", 1);
            b.putInt("TQT_INT_APP_ICON_INTO_TQT", 1);
            b.putInt("WB_INT_APP_ICON_INTO_TQT", 1);
            SmartisanManager.getManager(context).someSinaStat(b);
            SmartisanManager.getManager(context).someTqtStat(b);
            SmartisanManager.getManager(context).someWbStat(b);
            SmartisanManager.getManager(context).enterMainKpStat();
            logEvent("launchByAppIcon");
        }
    }

    /**
     * Pause, resume and destroy reports share one pattern: gated on the flag, each forwards the
     * context to the matching manager call.
     */
    public static void reportPauseActivity(Context context) {
        if(UserAgreementUtil.isUserChoiceUploaded(context.getApplicationContext())) {
            SmartisanManager.getManager(context).onPauseActivityWbStat(context);
            logEvent("onPauseActivityWbStat");
        }
    }

    public static void reportResumeActivity(Context context) {
        if(UserAgreementUtil.isUserChoiceUploaded(context.getApplicationContext())) {
            SmartisanManager.getManager(context).onResumeActivityWbStat(context);
            logEvent("onResumeActivityWbStat");
        }
    }

    public static void reportDestroyActivity(Context context) {
        if(UserAgreementUtil.isUserChoiceUploaded(context.getApplicationContext())) {
            SmartisanManager.getManager(context).onDestroyActivityWbStat(context);
            logEvent("onDestroyActivityWbStat");
        }
    }

    /**
     * Not gated, so exit is reported whatever the preference flag holds.
     */
    public static void reportExit(Context context) {
        SmartisanManager.getManager(context).exitSinaStat();
        logEvent("exitSinaStat");
    }
}
