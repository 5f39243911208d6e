/*
 * Handles the title bar buttons of EditLocationActivity: cancel closes without setting a result,
 * and done returns the current locationText under "location" before closing.
 */
package com.android.calendar.event;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.draberen.calendar.R;

class EditLocationClickListener implements View.OnClickListener {

    final EditLocationActivity activity;

    EditLocationClickListener(EditLocationActivity editLocationActivity) {
        this.activity = editLocationActivity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.action_cancel:
            activity.finish();
            break;

        case R.id.action_done:
            // With no location ever set or typed, done closes without a result, the same as
            // cancel.
            if (null != activity.locationText) {
                Intent data = new Intent();
                data.putExtra("location", activity.locationText);
                activity.setResult(Activity.RESULT_OK, data);
            }
            activity.finish();
            break;

        default:
            break;
        }
    }

}
