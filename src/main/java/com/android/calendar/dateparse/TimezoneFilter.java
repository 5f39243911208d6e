/*
 * Wheel highlighter that matches a label exactly equal to the text currently supplied by its
 * LocationDialogNegativeListener.
 */
package com.android.calendar.dateparse;

import com.android.calendar.widget.FieldPredicate;

final class TimezoneFilter implements FieldPredicate {
    final LocationDialogNegativeListener zoneSource;

    @Override
    public boolean matches(int index, String s) {
        // The text is read on every call, so the match follows any change in the source. The index
        // is ignored.
        return zoneSource.getText().equals(s);
    }

    TimezoneFilter(LocationDialogNegativeListener zoneSource_) {
        zoneSource = zoneSource_;
    }
}
