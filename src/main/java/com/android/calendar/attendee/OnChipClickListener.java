/*
 * Callback that RecipientView's chip click handler notifies with the tapped chip.
 */
package com.android.calendar.attendee;

import android.view.View;

public interface OnChipClickListener {
    public void onChipClicked(View view);
}
