package com.android.calendar;

/**
 * The contact a phone number of an event's text belongs to (ContactLinkSpan.lookupContact): its
 * name, the number as looked up and the contact's id.
 */
public class ContactMatch {
    private final String name;
    private final String number;
    private final long contactId;

    public ContactMatch(String name, String number, long contactId) {
        this.name = name;
        this.number = number;
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public long getContactId() {
        return contactId;
    }
}
