/*
 * Turns task events into messages on the fragment's handler2, with what set to the task id and obj
 * to a state. Start sends state 1 at once; completion and error both send state 2, after 300 ms
 * and 1000 ms. For example, onComplete(2) makes SyncMessageHandler show task 2's result 300 ms
 * later.
 */
package com.draberen.common.sync;

import android.os.Handler;
import android.os.Message;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.calendar.TaskListener;

class TaskCallback implements TaskListener {
    final SyncSettingsFragment fragment;

    TaskCallback(SyncSettingsFragment syncSettingsFragment) {
        this.fragment = syncSettingsFragment;
    }

    @Override
    public void onComplete(int taskId) {
        CloudSyncUtil.logDebug("SettingFragment", "onComplete() taskId=" + taskId);
        Handler handler = this.fragment.handler2;
        handler.sendMessageDelayed(Message.obtain(handler, taskId, Integer.valueOf(2)), 300);
    }

    @Override
    public void onStart(int taskId) {
        CloudSyncUtil.logDebug("SettingFragment", "onStart() taskId=" + taskId);
        Message.obtain(this.fragment.handler2, taskId, Integer.valueOf(1)).sendToTarget();
    }

    @Override
    public void onError(int taskId, int errorCode) {
        CloudSyncUtil.logDebug("SettingFragment", "onError() taskId=" + taskId);
        Handler handler = this.fragment.handler2;
        handler.sendMessageDelayed(Message.obtain(handler, taskId, Integer.valueOf(2)), 1000);
    }
}
