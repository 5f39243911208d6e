/*
 * Calls performClick on the switch when run, so a click can be posted to the view's queue.
 */
package com.draberen.common.sync.widget;

final class PerformClickTask implements Runnable {
    final SmartisanSwitchEx switchView;

    PerformClickTask(SmartisanSwitchEx switchView) {
        this.switchView = switchView;
    }

    @Override
    public void run() {
        switchView.performClick();
    }
}
