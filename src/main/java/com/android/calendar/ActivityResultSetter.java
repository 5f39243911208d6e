/*
 * Turns a selected value into this activity's result. The value is put in an intent under
 * "set_response" and returned with RESULT_OK, and then the activity finishes.
 */
package com.android.calendar;

import android.app.Activity;
import android.content.Intent;

import com.android.calendar.widget.ValueListener;

class ActivityResultSetter implements ValueListener {
    final AllInOneActivity activity;
    ActivityResultSetter(AllInOneActivity allInOneActivity) {
        activity = allInOneActivity;
    }

	@Override
	public void onValueSelected(int value) {
        final Intent intent = new Intent();
        intent.putExtra("set_response", value);
        // The result is set before finish() so that it is in place when the activity closes.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
	}
}
