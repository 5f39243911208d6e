/*
 * Runnable that calls runSwitchAnimation on the fragment held by its DayFragmentAnimationListener.
 */
package com.android.calendar;

class SwitchAnimationRunnable implements Runnable {
    final DayFragmentAnimationListener listener;

    SwitchAnimationRunnable(DayFragmentAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.runSwitchAnimation();
    }
}
