/*
 * Field predicate holding a week picker; matches returns false for every field and input.
 */
package com.android.calendar.widget;

class WeekPickerFilter implements FieldPredicate {
    final SmartisanWeekPicker picker;

    WeekPickerFilter(SmartisanWeekPicker weekpicker) {
        this.picker = weekpicker;
    }

    @Override
    public boolean matches(int visibleField, String input) {
        return false;
    }
}
