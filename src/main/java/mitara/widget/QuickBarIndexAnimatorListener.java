/*
 * Keeps the QuickBar's hiding flag true while a hide animation runs, then clears it and calls
 * hideImmediately with the index captured at construction to finish the hide.
 */
package mitara.widget;

import android.animation.Animator;

class QuickBarIndexAnimatorListener implements Animator.AnimatorListener {

    final QuickBar quickBar;
    final int index;

    QuickBarIndexAnimatorListener(QuickBar quickBar, int index) {
        this.quickBar = quickBar;
        this.index = index;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        quickBar.hiding = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        quickBar.hiding = false;
        quickBar.hideImmediately(index);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
