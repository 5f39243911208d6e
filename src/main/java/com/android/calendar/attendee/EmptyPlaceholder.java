/*
 * Declares an empty package-private class with no members.
 */
package com.android.calendar.attendee;

class EmptyPlaceholder {

}
