/*
 * List of festival indexes that LunarCalendar creates and fills; it keeps a reference to its
 * owner.
 */
package com.android.calendar.dateparse;

import java.util.ArrayList;

class LunarSpecialDays extends ArrayList {
    final LunarCalendar owner;

    LunarSpecialDays(LunarCalendar owner) {
        this.owner = owner;
    }
}
