/*
 * A queued load job. execute fills the event list on the loader thread, then posts onLoaded if no
 * newer request was numbered in the meantime, or onStale otherwise. cancel posts onStale without
 * loading.
 */
package com.android.calendar;

import java.util.ArrayList;

class LoadRequest implements LoaderRequest
{
    public ArrayList    eventList;
    public int          startDay;
    public int          numDays;
    public int          sequence;
    public Runnable     onLoaded;
    public Runnable     onStale;
    
    public LoadRequest(int sequence, int startDay, int numDays, 
            ArrayList events, Runnable onLoaded, Runnable onStale)
    {
        this.sequence = sequence;
        this.startDay = startDay;
        this.numDays = numDays;
        this.eventList = events;
        this.onLoaded = onLoaded;
        this.onStale = onStale;
    }
    
    @Override
    public void execute(EventLoader loader) 
    {
        CalendarEvent.loadEvents(loader.context, this.eventList, this.startDay, this.numDays, this.sequence, loader.requestCounter);
        // For example, a request with sequence 3 finds the counter at 4 after another loadEvents
        // call, so onStale runs instead of onLoaded.
        if (this.sequence == loader.requestCounter.get())
        {
            loader.handler.post(this.onLoaded);
        }
        else
        {
            loader.handler.post(this.onStale);
        }
    }

    @Override
    public void cancel(EventLoader loader) 
    {
        loader.handler.post(this.onStale);
    }
}
