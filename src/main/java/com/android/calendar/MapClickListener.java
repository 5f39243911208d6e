/*
 * Opens the event's location in a map app through a geo: view intent that searches for the
 * location text.
 */
package com.android.calendar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class MapClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;
    MapClickListener(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public void onClick(View v) {
        // Parentheses become spaces, and the text is then encoded into the q parameter with 0,0 as
        // the coordinates.
        String location = fragment.mWhereTextView.getText().toString().replaceAll("[()]"," ");
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:0,0" + "?q=" + Uri.encode(location)));
        try {
            // If no app can handle the intent, the click does nothing.
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

}
