/*
 * Finishes the fragment's activity; FinishOnResumeTask posts it with a short delay.
 */
package com.android.calendar;

class FinishActivityTask implements Runnable {
    final FinishOnResumeTask parent;
    FinishActivityTask(FinishOnResumeTask finishOnResumeTask) {
        parent = finishOnResumeTask;
    }

    @Override
    public void run() {
        parent.fragment.mActivity.finish();
    }
}
