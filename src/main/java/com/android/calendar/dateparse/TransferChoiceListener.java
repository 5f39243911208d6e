package com.android.calendar.dateparse;

/**
 * Told when the user has confirmed an edit, just before EventEditorBase applies it.
 */
public interface TransferChoiceListener {
    void onEditConfirmed();
}
