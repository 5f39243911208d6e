/*
 * Deletes through the application's content resolver. For target URIs the matcher maps to 6 or 8,
 * it first records the URI's trailing id in an in-memory set held by one process-wide instance.
 */
package com.android.calendar.provider;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import java.util.HashSet;

public class DeletedIdTracker {

    private static DeletedIdTracker instance;

    HashSet deletedIds = new HashSet<>();
    Context context;

    public static DeletedIdTracker getInstance(Context context){
        // The instance is created once on the application context, so the contexts of later
        // callers are ignored.
        if(instance == null){
            Context appContext = context.getApplicationContext();
            instance = new DeletedIdTracker(appContext);
        }
        return instance;
    }

    private DeletedIdTracker(Context context){
        this.context = context;
    }

    public int deleteAndTrack(Uri targetUri, String selection, String[] selectionArgs){
        if(isTrackedType(CalendarUris.matcher.match(targetUri))){
            // parseId reads the last path segment of the URI as a number.
            long id = ContentUris.parseId(targetUri);
            deletedIds.add(id);
        }
        return context.getContentResolver().delete(targetUri, selection, selectionArgs);
    }

    private boolean isTrackedType(int uriType){
        switch (uriType){
            case 6:
            case 8:
                return true;
            case 7:
            default:
                return false;
        }
    }

}
