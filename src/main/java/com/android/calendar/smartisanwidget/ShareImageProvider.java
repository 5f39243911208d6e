package com.android.calendar.smartisanwidget;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends the share image (ShareAdapter.prepareShareImage) to the app it is shared with: Android
 * refuses file:// Uris between apps, so the image goes out as
 * content://com.draberen.calendar.share, readable by the receiver of the share intent
 * (FLAG_GRANT_READ_URI_PERMISSION).
 */
public class ShareImageProvider extends ContentProvider {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.draberen.calendar.share/calendar_weibo_share.jpg");

    /** Where the image is kept: the app's own files. */
    static File getFile(Context context) {
        return new File(context.getFilesDir(), "calendar_weibo_share.jpg");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(getContext()),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
