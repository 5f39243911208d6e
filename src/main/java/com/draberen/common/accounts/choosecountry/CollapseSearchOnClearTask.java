/*
 * Runnable posted 100 ms after a mask click; it leaves search mode through its listener's
 * activity.
 */
package com.draberen.common.accounts.choosecountry;

/**
 * Task used to collapse search view.
 */
class CollapseSearchOnClearTask implements Runnable {

    final ChooseCountryClickListener owner;

    CollapseSearchOnClearTask(ChooseCountryClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.exitSearchMode();
    }

}
