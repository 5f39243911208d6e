/*
 * Sets the RQuickBar's flags around a show animation: on start it marks the bar showing and
 * pressed and redraws, and on end it clears showing and shows the grid at once.
 */
package mitara.widget;

import android.animation.Animator;

class RQuickBarAnimatorListener implements Animator.AnimatorListener {

    final RQuickBar rQuickBar;

    RQuickBarAnimatorListener(RQuickBar rQuickBar) {
        this.rQuickBar = rQuickBar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        rQuickBar.showing = true;
        rQuickBar.pressed = true;
        rQuickBar.invalidate();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        rQuickBar.showing = false;
        rQuickBar.showGridNow();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
