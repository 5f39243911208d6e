/*
 * Tests of TitlePrefixParser in both directions. parseTitle splits a stored title into its name,
 * numbers and icon label, and joinTitle builds a title from a name, a status and tags that
 * parseTitle reads back. An unknown "#...#" tag stays in the name and gives no label.
 */
package com.android.calendar.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.draberen.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TitlePrefixParserTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void parseTitleDecodesStatusDoneStarAndIconPrefixes() {
        // The leading "Canceled: " stays in the name, while the "#Achieved#", star and "#Car#"
        // tags between it and "Dinner" are removed and show up as the numbers and label checked
        // below.
        EventInfo info = TitlePrefixParser.parseTitle(context, "Canceled: #Achieved# \u2605 #Car# Dinner");
        assertEquals("Canceled: Dinner", info.getName());
        assertEquals(1, info.getPriority());
        assertEquals(1, info.getType());
        assertEquals(1, info.getCount());
        assertEquals(R.drawable.ic_event_car_selector, info.getLabelId());

        EventInfo plain = TitlePrefixParser.parseTitle(context, "#Unknown# Dinner");
        assertEquals("#Unknown# Dinner", plain.getName());
        assertEquals(EventLabels.noLabelId, plain.getLabelId());
    }

    @Test
    public void joinTitleKeepsTheStatusPrefixFirstAndParsesBack() {
        String joined = TitlePrefixParser.joinTitle("Updated: Lunch", 1, "\u2605", "#Meal#");
        assertEquals("Updated: \u2605 #Meal# Lunch", joined);
        // extractPrefixes returns only the star here, not the "#Meal#" tag, though parseTitle
        // still maps that tag to the meal icon.
        assertEquals(Arrays.asList("\u2605"), TitlePrefixParser.extractPrefixes(joined));

        EventInfo info = TitlePrefixParser.parseTitle(context, joined);
        assertEquals("Updated: Lunch", info.getName());
        assertEquals(2, info.getPriority());
        assertEquals(R.drawable.ic_event_meal_selector, info.getLabelId());
        assertEquals(1, info.getCount());
    }
}
