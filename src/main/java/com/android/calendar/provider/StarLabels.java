package com.android.calendar.provider;

import android.content.Context;
import android.util.SparseArray;

import java.util.HashMap;

/**
 * Utility class providing convenient access to calendar star labels.
 *
 */
public class StarLabels
{
	/**
	 * Id 0 is the empty title and id 1 the star. Each entry has one text, so getText returns it
	 * unchanged in every locale.
	 */
	static final LocalizedLabel[] labels =
	        new LocalizedLabel[] { new LocalizedLabel(0, TitlePrefixParser.emptyTitle),
	                new LocalizedLabel(1, "\u2605") };

	static final SparseArray labelsById = TitlePrefixParser.indexById(StarLabels.labels);
	/* package */static final HashMap idsByName = TitlePrefixParser.indexByLabel(StarLabels.labels);

	/**
	 * Get the label for given ID.
	 * @param ctx
	 * @param label the ID
	 * @return the label
	 */
	public static String getLabel(final Context ctx, final int label)
	{
		// Unlike EventLabels, id 0 is not special-cased. Unknown ids give null.
		final LocalizedLabel localizedLabel = (LocalizedLabel) StarLabels.labelsById.get(label);
		return localizedLabel != null ? localizedLabel.getText(ctx) : null;
	}
}
