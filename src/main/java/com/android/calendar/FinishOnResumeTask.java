/*
 * Closes the fragment's activity or defers that. While the fragment is paused it only sets
 * mDismissOnResume; otherwise it posts FinishActivityTask to run after 100 ms.
 */
package com.android.calendar;

class FinishOnResumeTask implements Runnable {
    final EventInfoFragment fragment;
    FinishOnResumeTask(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public void run() {
        if (fragment.mIsPaused) {
            fragment.mDismissOnResume = true;
        } else {
            fragment.mHandler.postDelayed(new FinishActivityTask(this), 100);
        }
    }
}
