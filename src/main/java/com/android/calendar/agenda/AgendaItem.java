/*
 * Holds the sort fields of an agenda entry and orders entries by them. The order is higher
 * priority first, then all-day before timed, then earlier start, then an empty title before a
 * present one, then titles by default-locale collation, then lower kind, then lower event id.
 * compareTo casts its argument, so comparing with anything other than an AgendaItem throws
 * ClassCastException.
 */
package com.android.calendar.agenda;

import android.text.TextUtils;

import com.android.calendar.provider.EventLabels;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class AgendaItem implements Comparable {
    protected long eventId,startTime;
    protected boolean allDay;
    protected String title;
    /**
     * New items have no label kind and priority 0 until the setters change them.
     */
    protected int kind= EventLabels.noLabelId;
    protected int priority=0;
    @Override
    public int compareTo(Object argument) {
        return compareItems((AgendaItem)argument);
    }

    public long getEventId()
    {
        return eventId;
    }

    public String getTitle()
    {
        return title;
    }
    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getKind()
    {
        return kind;
    }
    public void setKind(int kind)
    {
        this.kind=kind;
    }

    public int getPriority()
    {
        return priority;
    }
    public void setPriority(int priority)
    {
        this.priority=priority;
    }
    public void setAllDay(boolean allDay)
    {
        this.allDay=allDay;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime=startTime;
    }

    public int compareItems(final AgendaItem argument) {

        // Result starts at 1, so branches that never set it place this item after the argument.
        // Those are a timed item against an all-day one, and a titled item against an untitled
        // one.
        int result=1;
        int p1 = argument.getPriority();
        int p0 =priority;

        // This is the argument's priority minus this item's, so a higher priority sorts first. For
        // example, this 2 and argument 5 gives 3, which puts this item after.
        int diff = p1-p0;
        if(diff!=0)
            result=diff;
        else if(allDay && !argument.allDay)
            result=-1;
        else if(allDay || !argument.allDay) {
            //-ve result when current is <
            long diff1 = startTime-argument.getStartTime();
            // The long difference is reduced to its sign rather than cast to int.
            if(diff1 !=0)
            {
                if(diff1>0)
                    result=1;
                else result=-1;
            }
            else {
                boolean title0=TextUtils.isEmpty(title),title1=TextUtils.isEmpty(argument.getTitle());
                if(title0 && !title1)
                    result=-1;
                else if(title0 || !title1) {
                    boolean t0 = !title0, t1 = !title1;
                    if (t0 && t1)//proper strings
                    {
                        // Only reached when both titles are non-empty. A non-zero collation result
                        // is returned directly.
                        int compared = getCollator().compare(title, argument.getTitle());
                        if (compared != 0)
                            return compared;
                    }

                    // Reached when both titles are empty or they collate equal. The lower kind
                    // sorts first.
                    diff1 = kind-argument.getKind();
                    if (diff1 != 0)
                        result = (int) diff1;
                    else {
                        diff1 = (eventId - argument.getEventId());
                        // Gives 0 only for the same event id when every earlier key is equal.
                        result = (diff1 == 0) ? 0 : (diff1 > 0 ? 1 : -1);
                    }
                }
            }
        }

        return result;
    }

    private Comparator getCollator() {
        // A new collator is fetched on every comparison.
        return Collator.getInstance(Locale.getDefault());
    }
}
