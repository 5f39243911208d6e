/*
 * Dialog button listener that runs the fragment's delete or edit whichever button fired it, since
 * the button index is ignored.
 */
package com.android.calendar;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final EventInfoFragment fragment;
    DeleteConfirmListener(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        fragment.doDeleteOrEdit();
    }
}
