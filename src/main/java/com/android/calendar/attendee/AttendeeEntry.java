package com.android.calendar.attendee;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key in the recipient field commits the typed addresses as chips.
 */
class AttendeeEntry implements TextView.OnEditorActionListener {
    final RecipientView recipientView;

    AttendeeEntry(RecipientView recipientView) {
        this.recipientView = recipientView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        recipientView.commitPendingText(true);
        return true;
    }
}
