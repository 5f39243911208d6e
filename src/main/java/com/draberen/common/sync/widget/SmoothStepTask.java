/*
 * Runs one animation step per pass and queues itself through UiPoster for as long as the switch's
 * animating flag stays set.
 */
package com.draberen.common.sync.widget;

final class SmoothStepTask implements Runnable {
    final SmartisanSwitchEx switchView;
    
    SmoothStepTask(SmartisanSwitchEx swtichView) {
        this.switchView = swtichView;
    }

    @Override
    public void run() {
        if (switchView.animating) {
            switchView.stepAnimation();
            UiPoster.post(this);
        }
    }
}
