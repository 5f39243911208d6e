/*
 * Updates the sync settings screen from messages whose what is a task id and whose obj, when set,
 * is a state. For tasks 2 and 3, state 1 shows progress on the primary switch and state 2 shows
 * the last sync time and item count. what 16 refreshes the avatar, and other codes are ignored.
 */
package com.draberen.common.sync;

import android.os.Handler;
import android.os.Message;

import com.draberen.common.sync.account.CloudSyncUtil;

class SyncMessageHandler extends Handler {
    final SyncSettingsFragment fragment;

    SyncMessageHandler(SyncSettingsFragment syncSettingsFragment) {
        this.fragment = syncSettingsFragment;
    }

    @Override
    public void handleMessage(Message m) {
        int taskId = m.what;
        int state = -1;
        String secondSyncCountString = "";
        String originalString = "";
        // The lookups run only when obj is set, so empty messages such as 16 leave state at -1 and
        // touch nothing.
        if (m.obj != null) {
            state = ((Integer) m.obj).intValue();
            secondSyncCountString = CloudSyncUtil.formatTimestamp(this.fragment.context, this.fragment.syncHelper.getLastSyncTime(taskId, true, this.fragment.uid));
            originalString = CloudSyncUtil.getCount(this.fragment.context, taskId);
        }
        switch (taskId) {
            case 2:
            case 3:
                if (1 == state) {
                    this.fragment.primarySwitch.showProgress();
                    return;
                } else if (2 == state) {
                    // An empty count string becomes "0" before it reaches formatSyncCount.
                    if (originalString.length() == 0) {
                        originalString = "0";
                    }
                    this.fragment.primarySwitch.showResult(secondSyncCountString, this.fragment.formatSyncCount(taskId, originalString));
                    return;
                } else {
                    return;
                }
            case 16:
                this.fragment.updateAvatar();
                return;
            default:
                return;
        }
    }
}
