/*
 * Handles consent for the user-experience plan: whether the choice has been uploaded, the consent
 * dialog, and the report request. checkUserAgreement is the entry point and acts only while the
 * whether_user_choice_uploaded preference is false; it then either shows the dialog or reports at
 * once. Confirming the dialog stores the checkbox state and calls reportUserAgreement, which runs
 * ActionCheckTask on a new thread with a GET URL. httpGetSuccess turns a GET into a boolean, and
 * saveUserChoice writes the flag.
 */
package com.android.calendar.dateparse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.calendar.CalendarUtils;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.setting.ExperiencePlanContentActivity;
import com.android.calendar.setting.HttpRequest;
import com.draberen.calendar.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserAgreementUtil {
    private static boolean shown = false;

    /**
     * Defaults to false, so a fresh install counts as not uploaded.
     */
    public static boolean isUserChoiceUploaded(Context context) {
        return GeneralPreferences.getSharedPreferences(context).getBoolean("whether_user_choice_uploaded", false);
    }

    /**
     * The dialog cannot be closed by an outside touch or by cancel; the confirm button dismisses
     * it, and the back key is handled by BackKeyListener. The checkbox starts checked, so
     * confirming without touching it stores the plan as enabled.
     */
    private static void showExperienceDialog(final Activity activity) {
        CustomDialogBuilder dialogBuilder = CustomDialogBuilder.newDialog(activity);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialogBuilder.setTitleResId(R.string.setting_user_experience).setContentLayout(R.layout.user_experience_plan_view);

        final CheckBox dialogCheckBox = (CheckBox) dialogBuilder.findDialogView(R.id.user_experience_dialog_checkbox);
        dialogCheckBox.setChecked(true);

        dialogBuilder.addButton(R.string.confirm, new ExperienceConfirmListener(dialog, dialogCheckBox, activity));
        dialog.setOnKeyListener(new BackKeyListener(activity));

        TextView dialogTv = (TextView) dialogBuilder.findDialogView(R.id.user_experience_dialog_click_text);
        // If the layout has no such view, no click handler is attached and the dialog still shows.
        if (dialogTv != null) {
            dialogTv.setOnClickListener(new ActivityClickListener(activity));
        }

        dialog.show();
    }

    /**
     * Opens the plan content screen with IS_FROM_DIALOG set to true, through
     * CalendarUtils.startActivitySafely.
     */
    static void openExperiencePlan(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ExperiencePlanContentActivity.class);
        intent.putExtra("IS_FROM_DIALOG", true);
        CalendarUtils.startActivitySafely(activity, intent);
    }

    /**
     * Reads the enabled state at call time, so it reports what ExperienceConfirmListener just
     * stored. Package and version names are URL-encoded as UTF-8 and joined with '&' after a fixed
     * query prefix, ending in 1 or 0 for the choice. If the package lookup fails, the error is
     * logged and no request starts.
     */
    public static void reportUserAgreement(Context context) {
        boolean choice = CalendarUtils.isUserExperienceEnabled(context);
        try {
            final String packageName = context.getPackageName();
            final String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            final String encodedPackageName = URLEncoder.encode(packageName, "UTF-8");
            final String encodedVersionName = URLEncoder.encode(versionName, "UTF-8");
            String requestUrl = "https://stats.example/report.html?agreement&android&"
                    + encodedPackageName + "&" + encodedVersionName + "&" + (choice ? "1" : "0");
            new Thread(new ActionCheckTask(requestUrl, context)).start();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("UserAgreementDialogUtil", e.getMessage());
        }
    }

    /**
     * Sets a JSON content type and enables the request options, then returns isOk; any exception
     * from the request is logged and counts as failure.
     */
    public static boolean httpGetSuccess(String url) {
        HttpRequest httpRequest = HttpRequest.get((CharSequence) url).contentType("application/json");
        httpRequest.getOptions().setEnabled(true);
        try {
            return httpRequest.isOk();
        } catch (Exception e) {
            Log.e("UserAgreementDialogUtil", "UserAgreementDialog::httpGet get exception" + e);
            return false;
        }
    }

    static void saveUserChoice(Context context, boolean choice) {
        SharedPreferences.Editor editor = GeneralPreferences.getSharedPreferences(context).edit();
        editor.putBoolean("whether_user_choice_uploaded", choice);
        // apply writes to disk later, but the in-memory value changes at once, so
        // isUserChoiceUploaded sees it right away.
        editor.apply();
    }

    /**
     * Does nothing once the flag is true. Otherwise shouldShowExperienceDialog decides between
     * asking the user and reporting the current setting without a dialog.
     */
    public static void checkUserAgreement(Activity activity) {
        if (!UserAgreementUtil.isUserChoiceUploaded(activity)) {
            if (CalendarUtils.shouldShowExperienceDialog(activity)) {
                showExperienceDialog(activity);
            } else {
                UserAgreementUtil.reportUserAgreement(activity);
            }
        }
    }
}
