/*
 * Last step of leaving search mode, posted by CollapseAnimatorListener; it brings back the letter
 * bar and hides the search icon, mask and cancel view. The clear button becomes INVISIBLE rather
 * than GONE, so it keeps its layout space.
 */
package com.draberen.common.accounts.choosecountry;

import android.view.View;

/**
 * A task performing some final operations after collapsing.
 */
class ResetViewsTask implements Runnable {

    final CollapseAnimatorListener collapseListener;

    ResetViewsTask(CollapseAnimatorListener collapseListener) {
        this.collapseListener = collapseListener;
    }

    @Override
    public void run() {
        collapseListener.activity.clearSearchView.setVisibility(View.INVISIBLE);
        collapseListener.activity.letterListView.setVisibility(View.VISIBLE);
        collapseListener.activity.searchIcon.setVisibility(View.GONE);
        collapseListener.activity.searchMask.setVisibility(View.GONE);
        collapseListener.activity.searchCancelView.setVisibility(View.GONE);
    }
}
