/*
 * Wraps a Runnable as the obj of a Message with what 1000 and sends it to a shared static
 * UiHandler with a 16 ms delay.
 */
package com.draberen.common.sync.widget;

import android.os.Handler;
import android.os.Message;

public class UiPoster {
    private static final Handler handler = new UiHandler();

    public static void post(Runnable command) {
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = command;
        handler.sendMessageDelayed(msg, 16L);
    }

}
