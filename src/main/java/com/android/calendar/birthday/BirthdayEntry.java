/*
 * Models one contact event (a birthday, a lunar birthday or an anniversary) as a type code, a
 * name, a second text holding the raw date string, and the parsed DateInfo. Sorting orders entries
 * by type, then name, then date text. Equality and hashing use the same three fields but not
 * DateInfo, which lets the sync diff match contact rows against entries parsed back from calendar
 * event text.
 */
package com.android.calendar.birthday;

public class BirthdayEntry implements Comparable {

    private String primaryName;
    private String secondaryName;
    private int eventType;
    private DateInfo dateInfo;

    public int compareTo(Object entry) {
        return compareByTypeThenName((BirthdayEntry) entry);
    }

    public DateInfo getDateInfo() {
        return this.dateInfo;
    }

    public void setDateInfo(DateInfo newDateInfo) {
        this.dateInfo = newDateInfo;
    }

    public String getPrimaryName() {
        // A null name reads as an empty string, so comparisons never see null; equals compares the
        // raw fields, so there null and "" differ.
        return primaryName == null ? "" : primaryName;
    }

    public void setPrimaryName(String primaryName) {
        this.primaryName = primaryName;
    }

    public String getSecondaryName() {
        return this.secondaryName == null ? "" : secondaryName;
    }

    public void setSecondaryName(String newSecondaryName) {
        this.secondaryName = newSecondaryName;
    }

    public int getEventType() {
        return this.eventType;
    }

    public void setEventType(int newEventType) {
        this.eventType = newEventType;
    }


    /**
     * Example: types 3 and 4 give 3 - 4 = -1 before any name is looked at; equal types fall
     * through to the name, then to the date text.
     */
    public int compareByTypeThenName(BirthdayEntry other) {
        if (getEventType() != other.getEventType()) {
            return getEventType() - other.getEventType();
        }
        int result = getPrimaryName().compareTo(other.getPrimaryName());

        if (result == 0) {
            return getSecondaryName().compareTo(other.getSecondaryName());
        }
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((secondaryName == null) ? 0 : secondaryName.hashCode());
        result = prime * result + eventType;
        result = prime * result + ((primaryName == null) ? 0 : primaryName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // DateInfo is left out, so entries with the same type, name and date text are equal even
        // if their parsed dates differ.
        BirthdayEntry other = (BirthdayEntry) obj;
        if (secondaryName == null) {
            if (other.secondaryName != null) {
                return false;
            }
        } else if (!secondaryName.equals(other.secondaryName)) {
            return false;
        }
        if (eventType != other.eventType) {
            return false;
        }
        if (primaryName == null) {
            if (other.primaryName != null) {
                return false;
            }
        } else if (!primaryName.equals(other.primaryName)) {
            return false;
        }
        return true;
    }

}
