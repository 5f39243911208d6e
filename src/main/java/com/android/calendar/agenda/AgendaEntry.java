package com.android.calendar.agenda;

/**
 * An event of the agenda list (AgendaListAdapter.findEntry): its instance's times, its event id
 * (-1 for a day's header) and the Julian day it is listed under or starts on.
 */
public class AgendaEntry {
    public long begin;
    public long end;
    public long id;
    public boolean allDay;
    public int startDay;
}
