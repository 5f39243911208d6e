/*
 * Clears the RQuickBar's touching view; it is posted with a delay when a press on the surname grid
 * ends.
 */
package mitara.widget;

// 重置姓氏选字框的选中状态
class RQuickBarTouchResetRunnable implements Runnable {

    final RQuickBarPressChangeListener owner;

    RQuickBarTouchResetRunnable(RQuickBarPressChangeListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.rQuickBar.setTouchingView(null);
    }
}
