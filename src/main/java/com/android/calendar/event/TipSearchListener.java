/*
 * Receives AMap suggestions and, on result code 0 with non-empty text, replaces the activity's
 * tips with them, puts the typed text back at index 0 and redraws the list. Other codes leave the
 * current list as is.
 */
package com.android.calendar.event;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;

import java.util.List;

class TipSearchListener implements Inputtips.InputtipsListener {

    final EditLocationActivity activity;

    TipSearchListener(EditLocationActivity editLocationActivity) {
        this.activity = editLocationActivity;
    }

    @Override
    public void onGetInputtips(List tips, int rCode) {
        if (rCode == 0 && activity.locationText.length() != 0) {
            Tip tip = new Tip();
            tip.b(activity.locationText);

            activity.tips = tips;
            activity.tips.add(0, tip);

            activity.tipAdapter.notifyDataSetChanged();
        }
    }

}
