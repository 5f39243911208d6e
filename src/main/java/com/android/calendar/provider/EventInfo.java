/*
 * Mutable holder for one event's type, label id, name, count and priority; no setter checks its
 * argument.
 */
package com.android.calendar.provider;

public class EventInfo
{

    private int type = 0;
    /**
     * Defaults to EventLabels.noLabelId, the reserved "none" id, whose value is read when each
     * instance is created.
     */
    private int labelId = EventLabels.noLabelId;
    private String name;
    private int count = 0;
    private int priority = 0;

    public int getLabelId()
    {
        return labelId;
    }

    public void setLabelId(int labelId)
    {
        this.labelId = labelId;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }
}
