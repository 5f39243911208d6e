package com.android.calendar.recurrence;

import android.content.DialogInterface;

/**
 * Done of the custom repeat's dialog: the custom repeat becomes the screen's choice, the last row.
 */
class RepeatItemClickListener implements DialogInterface.OnClickListener {
    final RepeatActivity activity;

    RepeatItemClickListener(RepeatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.customRepeat = activity.repeatDialog.getCustomRepeat();
        activity.editSelection = true;
        activity.selectedValue = activity.possibleValues.size() - 1;
        ((RepeatItemAdapter) activity.adapter).setSelectedPosition(activity.selectedValue);
        activity.updateEndText();
    }
}
