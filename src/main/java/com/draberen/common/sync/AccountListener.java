/*
 * Turns every account field change into empty message 16 on the fragment's handler2, ignoring the
 * field and its value; SyncMessageHandler answers what 16 by refreshing the avatar.
 */
package com.draberen.common.sync;

import com.draberen.common.accounts.SmartisanAccountFieldListener;

class AccountListener implements SmartisanAccountFieldListener {
    final SyncSettingsFragment fragment;

    AccountListener(SyncSettingsFragment syncSettingsFragment) {
        this.fragment = syncSettingsFragment;
    }

    @Override
    public void onFieldChanged(int field, String newValue) {
        this.fragment.handler2.sendEmptyMessage(16);
    }
}
