/*
 * Receives the edit outcome: EventEditorBase passes 0 when changes apply and 1 when cancelled.
 */
package com.android.calendar.dateparse;

public interface EditResultListener {
    void onResult(int resultCode);
}
