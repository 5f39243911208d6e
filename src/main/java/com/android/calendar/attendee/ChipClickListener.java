/*
 * Handles taps on recipient chips. When the RecipientView has an edit text, each tap toggles the
 * chip's selected state and keeps selectedChips in step; the view's chipClickListener, if set, is
 * notified on every tap either way.
 */
package com.android.calendar.attendee;

import android.view.View;

class ChipClickListener implements View.OnClickListener {
    final RecipientView recipientView;

    ChipClickListener(RecipientView recipientView) {
        this.recipientView = recipientView;
    }

    @Override
    public void onClick(View v) {
        if (recipientView.editText != null) {
            if (v.isSelected()) {
                v.setSelected(false);
                recipientView.selectedChips.remove(v);
            } else {
                v.setSelected(true);
                recipientView.selectedChips.add(v);
            }
        }
        if (recipientView.chipClickListener != null) {
            recipientView.chipClickListener.onChipClicked(v);
        }
    }
}
