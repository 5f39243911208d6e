/*
 * Tests whether one Calendar field equals a fixed value plus an offset. The field is read from a
 * Calendar snapshot taken when the predicate is built, and the formatted text is not used.
 */
package com.android.calendar.widget;

import java.util.Calendar;

public class CalendarFieldPredicate implements FieldPredicate {
    private Calendar calendar = Calendar.getInstance();
    private int field;
    private int value;

    public CalendarFieldPredicate(int f, int v) {
        this.field = f;
        this.value = v;
    }

    @Override
    public boolean matches(int offset, String formatted) {
        // With value 10 and offset 2, this matches only while the field reads 12.
        return this.calendar.get(this.field) == this.value + offset;
    }
}
