/*
 * Callbacks the grant dialog calls after it has stored the user's agree or disagree choice.
 */
package com.android.calendar;

public interface GrantListener {
    public void agreeGrant();

    public void disagreeGrant();
}
