/*
 * Applies a fixed checked value to the switch when run, so a state change can be posted for later.
 */
package com.draberen.common.sync.widget;

class SetCheckedTask implements Runnable {
    final SmartisanSwitchEx switchView;
    final boolean checked;
    
    SetCheckedTask(SmartisanSwitchEx switchView, boolean checked) {
        this.switchView = switchView;
        this.checked = checked;
    }

    @Override
    public void run() {
        this.switchView.setChecked(checked);
    }
}
