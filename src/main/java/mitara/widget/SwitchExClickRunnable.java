/*
 * Runs performClick on the SwitchEx, so a click can be queued as a Runnable.
 */
package mitara.widget;

final class SwitchExClickRunnable implements Runnable {

    final SwitchEx switchEx;

    SwitchExClickRunnable(SwitchEx switchEx) {
        this.switchEx = switchEx;
    }

    @Override
    public void run() {
        switchEx.performClick();
    }
}
