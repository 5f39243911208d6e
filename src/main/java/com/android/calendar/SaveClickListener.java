/*
 * Dialog button listener that runs the fragment's save for whichever button it is attached to,
 * ignoring the button index.
 */
package com.android.calendar;

import android.content.DialogInterface;

class SaveClickListener implements DialogInterface.OnClickListener {
    final EventInfoFragment fragment;
    SaveClickListener(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.handleSave();
	}
}
