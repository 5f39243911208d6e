/*
 * Background thread that runs the calendar delete or transfer work off the UI thread.
 */
package com.android.calendar.setting;

class DataTransferThread extends Thread {
    final EditCalendarAcitivity activity;
    private boolean transferData;

    DataTransferThread(EditCalendarAcitivity activity, boolean transferData) {
        this.activity = activity;
        this.transferData = transferData;
        // The activity is marked busy as soon as the thread object is built, even before start is
        // called.
        activity.busy = true;
    }

    public void run() {
        // Asks the UI handler to show the progress dialog after 200 ms. The handler's finish case
        // removes this message, so work that ends sooner shows no dialog.
        this.activity.uiHandler.sendEmptyMessageDelayed(0, 200);
        // A resultCode of 1 takes the perform-transfer path. Any other value runs transferData
        // with the flag given at construction.
        if (this.activity.resultCode == 1) {
            this.activity.performTransfer();
            return;
        }
        this.activity.transferring = this.activity.transferData(this.transferData);
        this.activity.finishTransfer();
    }
}
