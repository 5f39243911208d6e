/*
 * Runnable that saves the given model through the fragment's helper. It passes no original model
 * and uses mModification as the scope.
 */
package com.android.calendar;

class SaveEventTask implements Runnable {
    final CalendarEventModel andTask;
    final EventInfoFragment fragment;
    SaveEventTask(EventInfoFragment eventInfoFragment, CalendarEventModel model) {
        fragment = eventInfoFragment;
        andTask = model;
    }

    @Override
    public void run() {
        // The model's cached data is dropped before the save.
        andTask.cachedData = null;
        fragment.mHelper.saveEvent(andTask, null, fragment.mModification);
    }
}
