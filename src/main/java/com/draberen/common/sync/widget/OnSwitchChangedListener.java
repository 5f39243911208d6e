/*
 * Callback that receives the switch row and its new checked state.
 */
package com.draberen.common.sync.widget;

public interface OnSwitchChangedListener {
    public abstract void onSwitchChanged(SettingItemSwitch switchView,
            boolean isChecked);
}
