/*
 * Logs each checked change of the switch and, when the owning SettingItemSwitch has a listener,
 * tags the button with the row's id and forwards the change.
 */
package com.draberen.common.sync.widget;

import android.widget.CompoundButton;

import com.draberen.common.sync.account.CloudSyncUtil;

class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingItemSwitch switchView;
    
    SwitchCheckListener(SettingItemSwitch view) {
        this.switchView = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CloudSyncUtil.logDebug("SettingItemSwitch",
                "mSwitch  onCheckedChanged:" + isChecked);
        // With no listener set, the change is only logged and the tag is left as it was.
        if (switchView.listener != null) {
            buttonView.setTag(switchView.getId());
            switchView.listener.onSwitchChanged(switchView, isChecked);
        }
    }
}
