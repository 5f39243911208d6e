package com.android.calendar.event;

/**
 * What Done and the view's calendar checks ask of the edit screen (the view's
 * "WeatherCheckedListener"), by the code set before run: bit 2 saves what the view holds, bit 1
 * leaves; Done on an event being edited (1) saves it when the view can fill its model, and the
 * screen closes when its batch is done (onBatchComplete). A new event left blank is not saved.
 */
class SaveTask implements Runnable {
    final EditEventFragment fragment;
    private int doneCode;

    SaveTask(EditEventFragment fragment) {
        this.fragment = fragment;
    }

    void setDoneCode(int code) {
        doneCode = code;
    }

    @Override
    public void run() {
        EditEventFragment f = fragment;
        f.mSaveOnDetach = false;
        boolean save = (doneCode & 2) != 0 || (!f.mNewEvent && doneCode == 1);
        if (save && f.mModel != null && f.mView != null && f.mView.canSaveEvent() && !f.isEmptyNewEvent()) {
            f.saveEvent();
            if (!f.mNewEvent) {
                return;
            }
        }
        if ((doneCode & 1) != 0 && f.getActivity() != null) {
            f.getActivity().finish();
        }
    }
}
