package com.android.calendar.event;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.calendar.CalendarUtils;
import com.android.calendar.attendee.AttendBean;
import com.android.calendar.attendee.AttendeeManager;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The guests of the event details, one row each: the contact's photo, the name (the contacts' name
 * for the address, else the event's, else the address) and the guest's answer. Each guest's
 * address is looked up in the contacts (ContactQueryHandler), which links the row to the contact
 * and loads its photo; a tap on a linked row opens the contact.
 */
public class AttendeesView extends LinearLayout {
    /** Columns 0 to 2 as ContactQueryHandler reads them: contact id, lookup key, photo id. */
    private static final String[] CONTACT_PROJECTION = {Email.CONTACT_ID,
            ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.PHOTO_ID};

    final Context context;
    private final ContactQueryHandler queryHandler;
    private final ArrayList<ContactCard> cards = new ArrayList<ContactCard>();

    public AttendeesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.queryHandler = new ContactQueryHandler(this, context.getContentResolver());
    }

    public void clearAttendees() {
        removeAllViews();
        cards.clear();
    }

    public void addAttendees(List<AttendBean> attendees) {
        for (AttendBean attendee : attendees) {
            addAttendee(attendee);
        }
    }

    private void addAttendee(AttendBean attendee) {
        View row = LayoutInflater.from(context).inflate(R.layout.attendee_item, this, false);
        final ContactCard card = new ContactCard(attendee, row);
        attendee.setContactName(AttendeeManager.getInstance(context).lookupName(attendee.getEmail()));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (card.lookupUri != null) {
                    CalendarUtils.startActivitySafely(context, new Intent(Intent.ACTION_VIEW, card.lookupUri));
                }
            }
        });
        cards.add(card);
        addView(row);
        bind(card);
        if (!TextUtils.isEmpty(attendee.getEmail())) {
            Uri uri = Uri.withAppendedPath(Email.CONTENT_LOOKUP_URI, Uri.encode(attendee.getEmail()));
            queryHandler.startQuery(card.queryToken + 1, card, uri, CONTACT_PROJECTION, null, null, null);
        }
    }

    /** Draws the card's row again, after the contacts have told more of it. */
    static void updateAttendee(AttendeesView view, ContactCard card) {
        if (view.cards.contains(card)) {
            view.bind(card);
        }
    }

    private void bind(ContactCard card) {
        AttendBean attendee = card.attendee;
        String name = attendee.getContactName();
        if (TextUtils.isEmpty(name)) {
            name = !TextUtils.isEmpty(attendee.getName()) ? attendee.getName() : attendee.getEmail();
        }
        ((TextView) card.view.findViewById(R.id.name)).setText(name);
        ((TextView) card.view.findViewById(R.id.status)).setText(statusText(attendee.getStatus()));
        if (card.photo != null) {
            ((ImageView) card.view.findViewById(R.id.badge)).setImageDrawable(card.photo);
        }
    }

    private int statusText(int status) {
        switch (status) {
            case Attendees.ATTENDEE_STATUS_ACCEPTED:
                return R.string.attendee_accepted;
            case Attendees.ATTENDEE_STATUS_DECLINED:
                return R.string.attendee_declined;
            case Attendees.ATTENDEE_STATUS_TENTATIVE:
                return R.string.attendee_tentative;
            default:
                return R.string.attendee_needs_action;
        }
    }
}
