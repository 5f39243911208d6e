/*
 * Mutable holder passed between ContactsAsyncHelper and its worker handler: the caller's inputs
 * plus photo, which the worker fills with the decoded Drawable or null.
 */
package com.android.calendar;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.android.calendar.event.ContactCard;

final class ContactsAsyncRequest {
    public Context context;
    public ContactCard contact;
    public Runnable callback;
    public ImageView imageView;
    public Object photo;
    public int resourceId;
    public Uri uri;

    ContactsAsyncRequest() {
    }
}
