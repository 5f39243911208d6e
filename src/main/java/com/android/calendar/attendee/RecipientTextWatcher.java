/*
 * Watches the recipient edit text of the contact activity. Each change starts a contact search,
 * newlines are flattened to spaces, and a trailing separator commits the typed text as chips.
 */
package com.android.calendar.attendee;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.draberen.calendar.R;

class RecipientTextWatcher implements TextWatcher {
    final AddAttendeeFromContactActivity activity;

    RecipientTextWatcher(AddAttendeeFromContactActivity addAttendeeFromContactActivity) {
        activity = addAttendeeFromContactActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Once the field is empty, the text returns to the normal edit color, undoing the error
        // color set for invalid recipients.
        if (s.length() == 0 && TextUtils.isEmpty(activity.recipientView.getEditableText().toString())) {
            activity.recipientView.setEditTextColor(activity.getResources().getColor(
                    R.color.recipient_edit_color));
            return;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.searchContacts(s.toString());
        if (s.toString().indexOf("\n") >= 0) {
            // setEditText fires this watcher again; the new text holds no newline, so that pass
            // takes the separator branch.
            String fixedText = s.toString().replaceAll("\r\n|\n", " ");
            if (activity.recipientView.hasFocus()) {
                activity.recipientView.setEditText(fixedText);
            }
        } else {
            int length = s.length();
            if (--length >= 0) {
                char c = s.charAt(length);
                if (c == ',' || c == ';' || c == ' ') {
                    if (activity.recipientView.hasFocus()) {
                        activity.recipientView.commitPendingText(true);
                    }
                }
            }
        }
    }
}
