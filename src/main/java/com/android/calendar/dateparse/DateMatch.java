/*
 * Carries one matchDate result for CalendarParser: the matched text, or null when nothing matched,
 * plus whether a date was found and whether it was accepted.
 */
package com.android.calendar.dateparse;

class DateMatch {
    private String matchedText;
    private boolean dateValid = false;
    private boolean dateFound = false;

    public DateMatch(String matchedText, boolean dateValid, boolean dateFound) {
        super();
        this.matchedText = matchedText;
        this.dateValid = dateValid;
        this.dateFound = dateFound;
    }

    public String getMatchedText() {
        return matchedText;
    }

    public boolean isDateValid() {
        return dateValid;
    }

    public boolean isDateFound() {
        return dateFound;
    }
}
