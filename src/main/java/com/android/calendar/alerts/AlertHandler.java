package com.android.calendar.alerts;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs each message on the given looper's thread by passing it to AlertService.processMessage.
 * Once processing returns, it calls AlertReceiver.finishStartingService with the message's arg1.
 */
final class AlertHandler extends Handler {
    final AlertService service;

    public AlertHandler(AlertService s, Looper looper) {
        super(looper);
        this.service = s;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        this.service.processMessage(msg);
        AlertReceiver.finishStartingService(this.service, msg.arg1);
    }
}
