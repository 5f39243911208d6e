/*
 * Tests that the search screen lists events whose title or description matches the query, reached
 * from the launcher's search button and from a SEARCH intent that matches nothing. setUp puts two
 * events into a local calendar and then writes a description onto one of them. found() reads
 * titles from the result list's adapter, and type() enters a query and then runs the main thread
 * until results show.
 */
package com.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.draberen.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Search from the launcher's title bar and by the SEARCH intent. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity search;

    @Before
    public void setUp() {
        TestHost.registerStandIns();
        long calendar = TestHost.addLocalCalendar("Home");
        long dentist = TestHost.addEvent(calendar, LocalDate.now().plusDays(2) + " 10:00 Dentist");
        long lunch = TestHost.addEvent(calendar, LocalDate.now().minusDays(20) + " 12:00 Lunch with Bo");
        ContentValues description = new ContentValues();
        description.put(Events.DESCRIPTION, "at the harbour");
        // The description needs its own update because addEvent writes only a date, a time and a
        // title.
        RuntimeEnvironment.getApplication().getContentResolver().update(
                android.content.ContentUris.withAppendedId(Events.CONTENT_URI, lunch), description, null, null);
    }

    private List<String> found() {
        ListView list = (ListView) search.findViewById(R.id.agenda_events_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only Cursor items count as results, so other adapter items are left out of the
            // titles.
            if (item instanceof Cursor) {
                titles.add(((Cursor) item).getString(((Cursor) item).getColumnIndexOrThrow("title")));
            }
        }
        return titles;
    }

    private void type(String text) {
        ((EditText) search.findViewById(R.id.search_query)).setText(text);
        // Runs main-thread tasks due within a second of the text change, and settle then lets the
        // background query reach the list.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TestHost.settle();
    }

    @Test
    public void findsByTitleAndByDescriptionFromTheTitleBar() {
        AllInOneActivity main = TestHost.launch(AllInOneActivity.class, new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.search_button).performClick();
        // The search screen is launched from the intent the search button asked for, as Android
        // would start it.
        search = TestHost.launch(SearchActivity.class, shadowOf(main).getNextStartedActivity());

        type("dentist");
        assertEquals(List.of("Dentist"), found());
        type("harbour");
        // "harbour" appears only in the lunch's description, and that event is twenty days past.
        assertEquals(List.of("Lunch with Bo"), found());
    }

    @Test
    public void aQueryThatMatchesNothingSaysSo() {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zebra");
        search = TestHost.launch(SearchActivity.class, intent);
        // launch idles the main thread only once, so the background query needs this extra settle
        // to finish.
        TestHost.settle();
        assertTrue(found().isEmpty());
        View empty = search.findViewById(R.id.agenda_events_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(TestHost.visibleTexts(search).contains(search.getString(R.string.agenda_no_events)));
    }
}
