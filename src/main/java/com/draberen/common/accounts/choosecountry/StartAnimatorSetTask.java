/*
 * Runnable that starts an AnimatorSet when the handler runs it; exitSearchMode posts one with a
 * newly built collapse set on each exit.
 */
package com.draberen.common.accounts.choosecountry;

import android.animation.AnimatorSet;

/**
 * A run task for starting a animator set.
 */
class StartAnimatorSetTask implements Runnable {

    final ChooseCountryActivity activity;
    final AnimatorSet animatorSet;

    StartAnimatorSetTask(ChooseCountryActivity activity, AnimatorSet animatorSet) {
        this.activity = activity;
        this.animatorSet = animatorSet;
    }

    @Override
    public void run() {
        animatorSet.start();
    }
}
