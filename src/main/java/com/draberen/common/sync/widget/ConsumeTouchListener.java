/*
 * Returns true for every touch event, so the view it is attached to reports each touch as
 * consumed.
 */
package com.draberen.common.sync.widget;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
    final SettingItemSwitch switchView;
    
    ConsumeTouchListener(SettingItemSwitch view) {
        this.switchView = view;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
