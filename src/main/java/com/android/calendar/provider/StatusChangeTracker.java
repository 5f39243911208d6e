/*
 * Passes update, insert and query calls through to the ContentResolver while remembering which
 * events recently had their status changed through their title. Update and insert read the status
 * prefix of a written title and record the event id in one of two bounded, newest-first lists.
 * Query can then widen its selection with an "OR id IN (...)" clause, so those rows come back even
 * when the caller's filter would now exclude them. All state lives in one process-wide instance
 * bound to the application context.
 */
package com.android.calendar.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.android.calendar.dateparse.SqlUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class StatusChangeTracker
{
    /**
     * The first getInstance call fixes the context, and later calls ignore their argument.
     */
    private static StatusChangeTracker instance;
    private Context context;

    /**
     * Each list holds at most 10 entries, newest at the head, and no event id appears twice in the
     * same list.
     */
    private LinkedList achievedChanges = new LinkedList();
    private LinkedList revertChanges = new LinkedList();
    private static boolean debug = false; 
    private StatusChangeTracker(Context context)
    {
        this.context = context;
    }

    public static StatusChangeTracker getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new StatusChangeTracker(context.getApplicationContext());
        }
        return instance;
    }

    private LinkedList getChanges(int statusId)
    {
        // Status 0 selects the achieved list; every other value selects the revert list.
        return statusId == 0 ? achievedChanges : revertChanges;
    }

    private void recordChange(int statusId, long eventId)
    {
        LinkedList changeLists = getChanges(statusId);
        // Removing the old entry first keeps a re-recorded event from appearing twice and moves it
        // to the head with a fresh time.
        removeChange(statusId, eventId);
        changeLists.addFirst(new ModificationEntry(this, SystemClock.uptimeMillis(), eventId));
        // Adding an eleventh entry drops the oldest one.
        if (changeLists.size() > 10)
        {
            changeLists.pollLast();
        }
        // Clears the event from the list of the inverted status, so it does not stay listed under
        // both.
        removeChange(AdaptContract.invertStatus(statusId), eventId);
    }

    private void removeChange(int statusId, long eventId)
    {
        for (Iterator iterator = getChanges(statusId).iterator(); iterator.hasNext();)
        {
            ModificationEntry entry = (ModificationEntry) iterator.next();
            if (entry.eventId == eventId)
            {
                iterator.remove();
            }
        }
    }

    /**
     * The change is recorded before the update runs, whether or not any row is affected. Only a
     * uri that ends in a numeric event id records one.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // Records against the given uri, so ".../events/42" records event 42, while an update on
        // ".../events" driven by a selection records nothing.
        int uriType = CalendarUris.matcher.match(uri);
        recordChangeFromValues(uri, uriType, values);
        return context.getContentResolver().update(uri, values, selection, selectionArgs);
    }

    public Uri insert(Uri uri, ContentValues values)
    {
        // Recording has to wait for the insert because the new event's id is known only from the
        // returned uri.
        Uri eventUri = context.getContentResolver().insert(uri, values);
        if (eventUri != null)
        {
            int uriType = CalendarUris.matcher.match(eventUri);
            recordChangeFromValues(eventUri, uriType, values);
        }
        return eventUri;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Cursor query(Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder,
            Integer statusId,
            long statusLastModified)
    {
        // A null statusId or a negative statusLastModified leaves the query unchanged.
        if (statusId != null && statusLastModified >= 0)
        {
            int uriType = CalendarUris.matcher.match(uri);
            List changes = getChangesSince(statusId.intValue(), statusLastModified);

            StringBuilder selectionSb = selection == null ? new StringBuilder() : new StringBuilder(selection);
            boolean changed = appendIdSelection(uriType, selectionSb, changes);
            selection = selectionSb.toString();
            if (changed)
            {
                // Arguments are added only when placeholders were inserted, which keeps their
                // count equal to the number of ids.
                selectionArgs = SqlUtils.appendArgs(selectionArgs, wrapIds(changes));
            }
        }
        if (debug)
        {
            Log.d("StatusChanges", "query, status: " + statusId + ", statusLastModified: " + statusLastModified);
            Log.d("StatusChanges", "query, achieved: " + achievedChanges +"\n  revert:"+revertChanges);
            Log.d("StatusChanges", "query, selection: " + selection +" , args: "+ Arrays.toString(selectionArgs));            
        }
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    private List wrapIds(List ids)
    {
        return new ModificationIdList(this, ids);
    }

    /**
     * Does nothing unless the uri code is 5 to 10 and values holds a title, and values must not be
     * null. The change is filed under the inverted form of the status parsed from the title.
     */
    public void recordChangeFromValues(Uri uri, int uriType, ContentValues values)
    {
        if (!CalendarUris.isEventsRange(uriType))
        {
            return;
        }

        String title = values.getAsString("title");
        if (title != null)
        {
            int newStatus = StatusLabels.getIdFromNames(title);
            // Only a uri that ends in an event id names the changed event.
            if (uri != null && uri.getLastPathSegment() != null
                    && TextUtils.isDigitsOnly(uri.getLastPathSegment()))
            {
                // For ".../exception/5/7" the last segment, 7, is parsed.
                long eventId = ContentUris.parseId(uri);
                recordChange(AdaptContract.invertStatus(newStatus), eventId);
            }
        }
    }

    /**
     * The result is a subList view of the live list, so it must be used before another change is
     * recorded; once the list changes, the view throws ConcurrentModificationException.
     */
    public List getChangesSince(int statusId, long lastModified)
    {
        List changes = getChanges(statusId);
        Iterator iterator = changes.iterator();
        // entries are newest first; count those modified since lastModified
        int count = 0;
        // The loop stops at the first older entry: with times [500, 300, 100] and lastModified 250
        // it counts 2 and returns the first two entries.
        while (iterator.hasNext() && ((ModificationEntry) iterator.next()).modifiedTime >= lastModified)
        {
            count++;
        }
        return changes.subList(0, count);
    }

    public boolean appendIdSelection(int uriType, StringBuilder selection, List changes)
    {
        boolean changed = false;

        // With no changes or an empty selection nothing is added and false is returned, so an
        // unfiltered query stays unfiltered.
        if (!changes.isEmpty() && !TextUtils.isEmpty(selection.toString()))
        {
            boolean isInstance = CalendarUris.isInstanceUri(uriType);
            boolean isEvents = CalendarUris.isEventsUri(uriType);
            final String placeHolders = SqlUtils.makePlaceholders(changes.size());

            if (CalendarUris.isInstanceOrEventUri(uriType))
            {
                String col = null;
                if (isInstance)
                {
                    col = "event_id";
                }
                else if (isEvents)
                {
                    col = "_id";
                }
                if (col != null)
                {
                    // Wrapping the caller's clause in parentheses keeps its own ORs grouped: "a =
                    // ? OR b = ?" becomes "(a = ? OR b = ?) OR _id IN (...)" for an events uri,
                    // and instance uris use event_id instead.
                    selection.insert(0, "(").append(")").append(" OR ").append(col)
                            .append(" IN ("+ placeHolders + ")");
                    changed = true;
                }

            }

        }
        return changed;
    }
}
