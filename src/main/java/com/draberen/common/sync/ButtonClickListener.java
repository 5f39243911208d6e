/*
 * Forwards a logout click as empty message 15 to the fragment's handler field, which is a
 * different field from the handler2 used by the sync listeners.
 */
package com.draberen.common.sync;

import android.view.View;

/**
 * Handles clicks on the logout button only.
 */
class ButtonClickListener implements View.OnClickListener {
    final SyncSettingsFragment fragment;

    ButtonClickListener(SyncSettingsFragment syncSettingsFragment) {
        this.fragment = syncSettingsFragment;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.logoutButton) {
            this.fragment.handler.sendEmptyMessage(15);
        }
    }
}
