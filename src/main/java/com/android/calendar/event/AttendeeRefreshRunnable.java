/*
 * Defers the redraw of one attendee row: ContactQueryHandler gives it to the photo loader, and run
 * passes the stored view and card to AttendeesView.updateAttendee.
 */
package com.android.calendar.event;

class AttendeeRefreshRunnable implements Runnable {
    final ContactQueryHandler queryHandler;
    final ContactCard attendee;

    AttendeeRefreshRunnable(
            ContactQueryHandler contactqueryhandler,
            ContactCard attendeesrc) {
        this.queryHandler = contactqueryhandler;
        this.attendee = attendeesrc;
    }

    @Override
    public void run() {
        AttendeesView.updateAttendee(this.queryHandler.attendeesView, this.attendee);
    }
}
