/*
 * Callback that takes committed text; RecipientView keeps one in textCommittedListener.
 */
package com.android.calendar.attendee;

public interface OnTextCommittedListener {
    public void onTextCommitted(String text);
}
