/*
 * Clears the QuickBar's second-popup target by passing null; it is run after a delay when a
 * surname press ends.
 */
package mitara.widget;

// 重置姓氏选字框的选中状态
class QuickBarTouchResetRunnable implements Runnable {

    final QuickBarPressChangeListener owner;

    QuickBarTouchResetRunnable(QuickBarPressChangeListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        QuickBar.showSecondPopupFor(owner.quickBar, null);
    }
}
