/*
 * Posted when the expand animation ends; it makes the mask clickable and shows the keyboard for
 * the search field, which setSearchState has already focused.
 */
package com.draberen.common.accounts.choosecountry;

/**
 * Some cleanup actions when animation ended.
 */
class ExpandEndTask implements Runnable {

    final ExpandAnimatorListener expandListener;

    ExpandEndTask(ExpandAnimatorListener expandListener) {
        this.expandListener = expandListener;
    }

    @Override
    public void run() {
        expandListener.activity.searchMask.setClickable(true);
        expandListener.activity.showKeyboard(expandListener.activity.searchEdit);
    }
}
