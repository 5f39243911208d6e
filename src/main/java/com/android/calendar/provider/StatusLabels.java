/*
 * Reads a row status id from an event title, where 0 means none and 1 is the achieved label, by
 * looking up the title's prefixes in an index built from two LocalizedLabel entries.
 * StatusChangeTracker calls it on each title it writes.
 */
package com.android.calendar.provider;

import android.content.Context;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.List;

/**
 * Utility class providing convenient access to calendar row status labels.
 * 
 */
public class StatusLabels
{
    static final LocalizedLabel[] labels;

    /**
     * labels is assigned here so that it is set before the index initializers below run in textual
     * order.
     */
    static
    {
        labels = new LocalizedLabel[] {
                new LocalizedLabel(0, TitlePrefixParser.emptyTitle),
                new LocalizedLabel(1, "#Achieved#", "【已完成】",
                        "#已完成#") };
    }

    static final SparseArray labelsById = TitlePrefixParser.indexById(StatusLabels.labels);
    /* package */static final HashMap idsByName = TitlePrefixParser.indexByLabel(StatusLabels.labels);

    /**
     * Get the label for given ID.
     * 
     * @param ctx
     * @param label the ID
     * @return the label
     */
    public static String getLabel(final Context ctx, final int label)
    {
        final LocalizedLabel localizedLabel = (LocalizedLabel) StatusLabels.labelsById.get(label);
        return localizedLabel != null ? localizedLabel.getText(ctx) : null;
    }

    static int lookupId(String prefix)
    {
        // -1 marks an unknown prefix, because 0 is already the id of a real entry.
        int result = -1;
        if (StatusLabels.idsByName.containsKey(prefix))
        {
            Integer id = (Integer) StatusLabels.idsByName.get(prefix);
            if (id != null)
            {
                result = id.intValue();
            }
        }
        return result;
    }

    public static int getIdFromNames(String text)
    {
        // Prefixes are tried in the order extractPrefixes returns them and the first known one
        // wins; a title with no known prefix gives 0.
        List<String> prefixes = TitlePrefixParser.extractPrefixes(text);
        for (String prefix : prefixes)
        {
            int tmpId = lookupId(prefix);
            if (-1 != tmpId)
            {
                return tmpId;
            }
        }
        return 0;
    }
}
