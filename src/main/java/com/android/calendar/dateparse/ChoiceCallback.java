package com.android.calendar.dateparse;

/**
 * The answer to RepeatEditDialog: the choice picked (1 this event, 2 this and the following, 3
 * all), or none when the dialog closes without one.
 */
public interface ChoiceCallback {
    void onChoiceSelected(int which);

    void onChoiceCancelled();
}
