/*
 * Carries one sync pass's outcome: calendar event ids to delete, BirthdayEntry objects to insert,
 * and a flag that makes applySyncResult delete every event in the birthday calendar instead of
 * only the listed ids.
 */
package com.android.calendar.birthday;

import java.util.ArrayList;
import java.util.List;

class BirthdaySyncResult {
    final BirthdayObserver owner;
    boolean languageChanged;
    List deletedEvents;
    private List newEvents;

    BirthdaySyncResult(BirthdayObserver birthdayobserver) {
        super();
        owner = birthdayobserver;
        deletedEvents = new ArrayList();
        newEvents = new ArrayList();
    }

    public void setLanguageChanged(boolean changed) {
        languageChanged = changed;
    }

    public List getDeletedEvents() {
        return this.deletedEvents;
    }

    public List getNewEvents() {
        return this.newEvents;
    }

    /**
     * The list is stored as passed, so later changes to it show up here.
     */
    public void setNewEvents(List list) {
        newEvents = (List) list;
    }

    public String toString()
    {
        return (new StringBuilder()).append("isLanguageChange:").append(languageChanged)
        .append("  deleteEvent Sixe:").append(deletedEvents.size())
        .append("    new Generate Size:").append(newEvents.size())
        .toString();
    }
}
