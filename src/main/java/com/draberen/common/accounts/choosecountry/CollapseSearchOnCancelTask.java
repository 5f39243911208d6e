/*
 * Runnable posted 100 ms after a cancel-view click; it leaves search mode through its listener's
 * activity.
 */
package com.draberen.common.accounts.choosecountry;

/**
 * Task used to collapse search view.
 */
class CollapseSearchOnCancelTask implements Runnable {

    final ChooseCountryClickListener owner;

    CollapseSearchOnCancelTask(ChooseCountryClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.exitSearchMode();
    }

}
