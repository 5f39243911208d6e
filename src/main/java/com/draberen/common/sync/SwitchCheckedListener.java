/*
 * Reacts to the two switches on the sync settings screen. The secondary switch only saves its
 * state as config 8. The primary switch enables or disables sync for the task id held in its mode,
 * then broadcasts the change. Turning it on before the user has agreed opens another fragment
 * instead of broadcasting.
 */
package com.draberen.common.sync;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.widget.OnSwitchChangedListener;
import com.draberen.common.sync.widget.SettingItemSwitch;

class SwitchCheckedListener implements OnSwitchChangedListener {
    final SyncSettingsFragment fragment;

    SwitchCheckedListener(SyncSettingsFragment syncSettingsFragment) {
        this.fragment = syncSettingsFragment;
    }

    @Override
    public void onSwitchChanged(SettingItemSwitch setting, boolean state) {
        CloudSyncUtil.logDebug("SettingFragment", "onCheckedChanged() isChecked=" + state);
        int id = setting.getId();
        if (id == R.id.secondarySwitch) {
            CloudSyncUtil.saveConfigBoolean(this.fragment.context, Integer.valueOf(8), state);
        } else if (id == R.id.primarySwitch) {
            int taskId = setting.getMode();
            this.fragment.accountManager.setSyncEnabled(taskId, state);
            if (!state) {
                // Off passes the state in a one-element array; on passes an empty array.
                this.fragment.sendSyncChangedBroadcast(taskId, new boolean[]{state});
            } else if (!this.fragment.userInfo.hasAgreed()) {
                this.fragment.activity.switchFragment(2182, 2181, null);
            } else {
                this.fragment.sendSyncChangedBroadcast(taskId, new boolean[0]);
            }
        }
    }
}
