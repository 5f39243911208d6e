package com.draberen.common.accounts.choosecountry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The country names come from the resources of the language at start, so a configuration change
 * closes the picker without a choice.
 */
class CountryConfigReceiver extends BroadcastReceiver {
    final ChooseCountryActivity activity;

    CountryConfigReceiver(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finishWithCountry(null);
    }
}
