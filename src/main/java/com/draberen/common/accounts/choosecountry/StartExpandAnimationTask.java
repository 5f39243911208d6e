/*
 * Runnable posted by enterSearchMode that starts the activity's shared transitionSet on the
 * handler's thread.
 */
package com.draberen.common.accounts.choosecountry;

/**
 * A task for starting expanding animation.
 */
class StartExpandAnimationTask implements Runnable {

    final ChooseCountryActivity activity;

    StartExpandAnimationTask(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.transitionSet.start();
    }
}
