/*
 * Carries one matchTime result for CalendarParser: the first matched time text, whether a time was
 * found, and whether it was accepted as valid.
 */
package com.android.calendar.dateparse;

class TimeMatch {
    private String matchedText;
    private boolean timeValid = false;
    private boolean timeFound = false;

    public TimeMatch(String matchedText, boolean timeValid, boolean timeFound) {
        super();
        this.matchedText = matchedText;
        this.timeValid = timeValid;
        this.timeFound = timeFound;
    }

    public boolean isTimeValid() {
        return timeValid;
    }

    public boolean isTimeFound() {
        return timeFound;
    }

}
