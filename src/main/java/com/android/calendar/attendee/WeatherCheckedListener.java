package com.android.calendar.attendee;

import android.view.KeyEvent;
import android.view.View;

/**
 * Delete in the empty recipient field: removes the selected chips, or selects the last chip when
 * none is selected, so a second delete removes it.
 */
class WeatherCheckedListener implements View.OnKeyListener {
    final RecipientView recipientView;

    WeatherCheckedListener(RecipientView recipientView) {
        this.recipientView = recipientView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() != KeyEvent.ACTION_DOWN
                || recipientView.editText.getText().length() > 0) {
            return false;
        }
        if (!recipientView.selectedChips.isEmpty()) {
            for (View chip : recipientView.selectedChips) {
                recipientView.beans.remove(chip.getTag());
                recipientView.removeView(chip);
            }
            recipientView.selectedChips.clear();
            return true;
        }
        // The edit field is the last child; the chip before it is the last chip.
        int count = recipientView.getChildCount();
        if (count > 1) {
            recipientView.getChildAt(count - 2).performClick();
            return true;
        }
        return false;
    }
}
