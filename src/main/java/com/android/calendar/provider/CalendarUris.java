/*
 * Maps calendar content URIs to integer codes through one shared UriMatcher and groups the codes
 * into ranges that StatusChangeTracker uses to tell instance URIs from event URIs. Codes 1 and 2
 * are the time-window instance paths and 5 to 10 the event, entity and exception paths. The search
 * codes 3 and 4 fall in neither range.
 */
package com.android.calendar.provider;

import android.content.UriMatcher;

public class CalendarUris
{
    /**
     * A URI that matches no pattern yields -1, which every range check below rejects.
     */
    static UriMatcher matcher = new UriMatcher(-1);

    static
    {
        matcher.addURI("com.android.calendar", "instances/when/*/*", 1);
        matcher.addURI("com.android.calendar", "instances/whenbyday/*/*", 2);
        matcher.addURI("com.android.calendar", "instances/search/*/*/*", 3);
        matcher.addURI("com.android.calendar", "instances/searchbyday/*/*/*", 4);
        matcher.addURI("com.android.calendar", "events", 5);
        // '#' matches only a numeric segment, so ".../events/42" gives 6 while ".../events/abc"
        // gives -1.
        matcher.addURI("com.android.calendar", "events/#", 6);
        matcher.addURI("com.android.calendar", "event_entities", 7);
        matcher.addURI("com.android.calendar", "event_entities/#", 8);
        matcher.addURI("com.android.calendar", "exception/#", 9);
        matcher.addURI("com.android.calendar", "exception/#/#", 10);
    }

    static boolean isInstanceOrEventUri(int uriType)
    {
        return CalendarUris.isWhenRange(uriType) || CalendarUris.isEventsRange(uriType);
    }

    static boolean isInstanceUri(int uriType)
    {
        return CalendarUris.isWhenRange(uriType);
    }

    static boolean isEventsUri(int uriType)
    {
        return CalendarUris.isEventsRange(uriType);
    }

    static boolean isEventsRange(int uriType)
    {
        return uriType >= 5 && uriType <= 10;
    }

    private static boolean isWhenRange(int uriType)
    {
        return uriType >= 1 && uriType <= 2;
    }
}
