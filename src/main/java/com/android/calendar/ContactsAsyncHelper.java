/*
 * Lazily created singleton that hands contact photo requests to a background HandlerThread and
 * applies the results. loadContactPhoto wraps its arguments in a ContactsAsyncRequest and queues
 * it to the worker handler. The worker loads the photo and posts the request back here, where
 * handleMessage either shows it in an ImageView (arg1 1) or stores it on the ContactCard and runs
 * the callback (arg1 2).
 */
package com.android.calendar;

import android.view.View;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.calendar.event.ContactCard;

public class ContactsAsyncHelper extends Handler {
    private static ContactsAsyncHelper instance = null;
    private static Handler workerHandler;

    /**
     * Uses Handler's no-argument constructor, so results are delivered on the looper of the thread
     * that first calls loadContactPhoto; the worker thread and its handler are created once, with
     * the instance.
     */
    private ContactsAsyncHelper() {
        HandlerThread thread = new HandlerThread("ContactsAsyncWorker");
        thread.start();
        workerHandler = new ContactsAsyncHandler(this, thread.getLooper());
    }

    public static final void loadContactPhoto(Context context, ContactCard contact, Runnable callback, Uri uri) {
        if (uri != null) {
            ContactsAsyncRequest request = new ContactsAsyncRequest();
            request.context = context;
            request.contact = contact;
            request.uri = uri;
            request.callback = callback;
            // Creating the instance is what creates workerHandler, so it must happen before the
            // message is obtained below.
            if (instance == null) {
                instance = new ContactsAsyncHelper();
            }
            // what -1 is echoed back unchanged by the worker; arg1 2 selects the ContactCard path
            // in handleMessage.
            Message msg = workerHandler.obtainMessage(-1);
            msg.arg1 = 2;
            msg.obj = request;
            workerHandler.sendMessage(msg);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        ContactsAsyncRequest request = (ContactsAsyncRequest) msg.obj;
        switch (msg.arg1) {
            case 1:
                if (request.photo != null) {
                    request.imageView.setVisibility(View.VISIBLE);
                    request.imageView.setImageDrawable((Drawable) request.photo);
                    return;
                } else if (request.resourceId != -1) {
                    request.imageView.setVisibility(View.VISIBLE);
                    request.imageView.setImageResource(request.resourceId);
                    return;
                } else {
                    return;
                }
            case 2:
                // When no photo was loaded the contact and callback are left alone, so the
                // callback runs only when a photo was decoded.
                if (request.photo != null) {
                    request.contact.photo = (Drawable) request.photo;
                    if (request.callback != null) {
                        request.callback.run();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
