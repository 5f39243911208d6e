/*
 * Progress hook for HttpRequest; NO_OP is the shared default used whenever none is set.
 */
package com.android.calendar.setting;

public interface RequestProgress {
    public static final RequestProgress NO_OP = new NoOpRequestProgress();
}
