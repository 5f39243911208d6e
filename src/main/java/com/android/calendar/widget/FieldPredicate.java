/*
 * Yes-or-no test on an integer offset and a formatted string.
 */
package com.android.calendar.widget;

public interface FieldPredicate {
    boolean matches(int offset, String formatted);
}
