/*
 * Scrolls the RecipientView's scroll view to the view's measured height, its bottom; setCollapsed
 * posts this after expanding.
 */
package com.android.calendar.attendee;

class ScrollToEndRunnable implements Runnable {
    final RecipientView outer;

    ScrollToEndRunnable(RecipientView recipientView) {
        outer = recipientView;
    }

    @Override
    public void run() {
        outer.scrollView.smoothScrollTo(0, outer.getMeasuredHeight());
    }
}
