/*
 * Read-only List view over a list of ModificationEntry objects that returns each entry's event id
 * as a decimal string, which StatusChangeTracker uses as SQL selection arguments. It reads the
 * wrapped list on every call rather than copying it.
 */
package com.android.calendar.provider;

import java.util.AbstractList;
import java.util.List;

class ModificationIdList extends AbstractList
{
    final StatusChangeTracker tracker;
    final List modifications;

    ModificationIdList(StatusChangeTracker statusChangeTracker, List modifications)
    {
        tracker = statusChangeTracker;
        this.modifications = modifications;
    }

    @Override
    public Object get(int index)
    {
        return idAt(index);
    }

    public String idAt(int position)
    {
        final ModificationEntry entry = (ModificationEntry) modifications.get(position);
        return String.valueOf(entry.eventId);
    }

    @Override
    public int size()
    {
        return modifications.size();
    }
}
