/*
 * Keeps the RQuickBar's hiding flag true while a hide animation runs, then clears it and calls
 * hideGridNow with the index captured at construction to finish hiding.
 */
package mitara.widget;

import android.animation.Animator;

class RQuickBarIndexAnimatorListener implements Animator.AnimatorListener {

    final RQuickBar rQuickBar;
    final int index;

    RQuickBarIndexAnimatorListener(RQuickBar rQuickBar, int index) {
        this.rQuickBar = rQuickBar;
        this.index = index;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        rQuickBar.hiding = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        rQuickBar.hiding = false;
        rQuickBar.hideGridNow(index);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
