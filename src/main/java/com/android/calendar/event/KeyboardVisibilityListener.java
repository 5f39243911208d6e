package com.android.calendar.event;

import android.view.ViewTreeObserver;

class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final EditEventView eventFragment;

    KeyboardVisibilityListener(
            EditEventView editeventview) {
        this.eventFragment = editeventview;
    }

    @Override
    public void onGlobalLayout() {
        // A large gap between the window and the content means the soft keyboard is shown
        int deltaHeight = eventFragment.rootView.getRootView().getHeight() - eventFragment.rootView.getHeight();
        // The gap is in pixels, and 500 or less counts as hidden. Example: a window of 1920 and
        // content of 1100 gives 820, so visible.
        if (deltaHeight > 500) {
            this.eventFragment.keyboardVisible = true;
        } else {
            this.eventFragment.keyboardVisible = false;
        }
    }
}
