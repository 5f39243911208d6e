/*
 * Builds and shows the phone number menu after any contact lookup has filled the shared title and
 * intent. Call, message and view-or-add contact entries are added in that order, each only when
 * some activity resolves its intent. The click listeners read this runnable's span and intent.
 */
package com.android.calendar;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.android.calendar.smartisanwidget.MenuAdapter;
import com.draberen.calendar.R;

import java.util.ArrayList;

/** package */class PhoneDialogRunnable implements Runnable {
    final String phoneNumber;
    final Intent intent;
    final ContactLinkSpan span;
    final StringBuilder title;
    final String url;

    PhoneDialogRunnable(ContactLinkSpan span, StringBuilder title, Intent intent, String url, String phoneNumber) {
        this.span = span;
        this.title = title;
        this.intent = intent;
        this.url = url;
        this.phoneNumber = phoneNumber;
    }

    public void run() {
        span.phoneDialog.setTitle(title);

        ArrayList<String> titles;
        ArrayList<View.OnClickListener> listeners;

        // The label follows the action the lookup left on the intent: view when a contact matched,
        // add when it did not or when no lookup ran.
        final String action = Intent.ACTION_VIEW.equals(intent.getAction()) ?
                span.context.getString(R.string.dialog_view_contact) :
                    span.context.getString(R.string.dialog_add_contact);
        final Intent call_intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
        titles = new ArrayList<String>();
        listeners = new ArrayList<View.OnClickListener>();
        if (span.isIntentResolvable(call_intent)) {
            titles.add(span.context.getString(R.string.dialog_call));
            listeners.add(new CallClickListener(this, call_intent));
        }

        final Intent message_intent = new Intent(Intent.ACTION_SENDTO);
        message_intent.setData(Uri.parse("smsto:" + phoneNumber));
        if (span.isIntentResolvable(message_intent)) {
            titles.add(span.context.getString(R.string.dialog_send_message));
            listeners.add(new MessageClickListener(this, message_intent));
        }

        // Compares string references. This holds because the lookup sets the same ACTION_VIEW
        // constant. Insert or empty intents get the number and the contact directory type.
        if (Intent.ACTION_VIEW != intent.getAction()) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            intent.setType("vnd.android.cursor.dir/contact");
        }
        if (span.isIntentResolvable(intent)) {
            titles.add(action);
            listeners.add(new ContactClickListener(this));
        }
        MenuAdapter adapter = new MenuAdapter(span.context, titles, listeners);
        span.phoneDialog.showList(adapter);
        // The adapter is set even when empty, but the dialog is shown only with at least one entry
        // and when it is not already on screen.
        if (titles.size() > 0 && !span.phoneDialog.isShowing()) {
            span.phoneDialog.show();
        }
    }
}
