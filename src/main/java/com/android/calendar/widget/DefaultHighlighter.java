package com.android.calendar.widget;

/** A wheel's highlight until one is set: no value stands out. */
class DefaultHighlighter implements FieldPredicate {
    final SmartisanNumberPicker picker;

    DefaultHighlighter(SmartisanNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public boolean matches(int value, String text) {
        return false;
    }
}
