/*
 * Click handler for the transfer choice that starts a DataTransferThread with the flag fixed at
 * construction.
 */
package com.android.calendar.setting;

import android.view.View;

class TransferDataClickListener implements View.OnClickListener {
    final EditCalendarAcitivity activity;
    final boolean transferData;

    TransferDataClickListener(EditCalendarAcitivity activity, boolean transferData) {
        this.activity = activity;
        this.transferData = transferData;
    }

    @Override
    public void onClick(View v) {
        // While transferTask is non-null, further clicks are ignored, so only one thread starts
        // per activity.
        if (this.activity.transferTask == null) {
            this.activity.transferTask = new DataTransferThread(this.activity, this.transferData);
            this.activity.transferTask.start();
        }
    }
}
