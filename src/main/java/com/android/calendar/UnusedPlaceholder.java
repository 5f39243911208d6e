/*
 * Empty package-private class with only a no-argument constructor.
 */
package com.android.calendar;

class UnusedPlaceholder {
    UnusedPlaceholder() {
    }
}
