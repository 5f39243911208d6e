/*
 * Handler that hides its WeatherTipView on message 10; any other message gets default handling.
 */
package com.android.calendar.widget;

import android.os.Handler;
import android.os.Message;

class TipHandler extends Handler {
    final WeatherTipView owner;

    TipHandler(WeatherTipView inscale) {
        owner = inscale;
    }

    public void handleMessage(Message msg) {
        if(10 == msg.what)
            owner.hideTip();
        else
            super.handleMessage(msg);
    }
}
