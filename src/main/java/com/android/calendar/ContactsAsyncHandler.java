/*
 * Worker-thread side of contact photo loading. For requests with arg1 1 or 2 it opens the contact
 * photo stream for request.uri, decodes it into request.photo, and closes the stream afterwards;
 * photo is null when the stream cannot be opened. Every message, whatever its arg1, is then sent
 * back to the owning ContactsAsyncHelper with the same what, arg1 and request, so the result is
 * applied on that handler's thread.
 */
package com.android.calendar;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

class ContactsAsyncHandler extends Handler {
    final ContactsAsyncHelper owner;

    public ContactsAsyncHandler(ContactsAsyncHelper helper, Looper looper) {
        // Bound to the worker thread's looper, so the blocking photo read stays off the caller's
        // thread.
        super(looper);
        this.owner = helper;
    }

    @Override
    public void handleMessage(Message msg) {
        ContactsAsyncRequest request = (ContactsAsyncRequest) msg.obj;
        switch (msg.arg1) {
            case 1:
            case 2:
                InputStream stream;
                try {
                    // Any exception from opening, such as an unusable uri, is logged and treated
                    // as no photo.
                    stream = ContactsContract.Contacts.openContactPhotoInputStream(request.context.getContentResolver(), request.uri);
                } catch (Exception e) {
                    Log.d("ContactsAsyncHelper", "Error opening photo input stream", e);
                    stream = null;
                }
                if (stream != null) {
                    try {
                        request.photo = Drawable.createFromStream(stream, request.uri.toString());
                    } finally {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            Log.d("ContactsAsyncHelper", "Error closing photo input stream", e);
                        }
                    }
                    break;
                }
                request.photo = null;
                break;
            default:
                break;
        }
        // The request object itself carries the loaded photo back in the reply.
        Message reply = this.owner.obtainMessage(msg.what);
        reply.arg1 = msg.arg1;
        reply.obj = msg.obj;
        reply.sendToTarget();
    }
}
