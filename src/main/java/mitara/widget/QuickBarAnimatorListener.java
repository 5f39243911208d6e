/*
 * Sets the QuickBar's flags around an expand animation: on start it marks the bar showing and
 * active and redraws, and on end it clears showing and finishes the expansion at once.
 */
package mitara.widget;

import android.animation.Animator;

class QuickBarAnimatorListener implements Animator.AnimatorListener {

    final QuickBar quickBar;

    QuickBarAnimatorListener(QuickBar quickBar) {
        this.quickBar = quickBar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        quickBar.showing = true;
        quickBar.active = true;
        quickBar.invalidate();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        quickBar.showing = false;
        quickBar.expandImmediately();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
