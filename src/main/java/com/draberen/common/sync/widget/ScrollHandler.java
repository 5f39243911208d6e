/*
 * Moves a MoverScrollView's child back toward scroll position 0, one scrollStep every 5 ms, while
 * scrollStart is nonzero and needsReset is set.
 */
package com.draberen.common.sync.widget;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
    final MoverScrollView scrollView;

    ScrollHandler(MoverScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (scrollView.scrollStart == 0 || !scrollView.needsReset) {
            return;
        }
        scrollView.scrollStart = scrollView.scrollStart - scrollView.scrollStep;
        // Clamps an overshoot past zero. Example: start 7 and step 3 give 4, then 1, then -2,
        // which clamps to 0; the next message then stops.
        if ((scrollView.scrollStep < 0 && scrollView.scrollStart > 0)
                || (scrollView.scrollStep >0 && scrollView.scrollStart < 0)) {
            scrollView.scrollStart = 0;
        }
        scrollView.child.scrollTo(0, scrollView.scrollStart);
        sendEmptyMessageDelayed(0, 5);
    }
}
