/*
 * Handles taps on both the country list and the search results by finishing the activity with the
 * tapped Country.
 */
package com.draberen.common.accounts.choosecountry;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener for country list.
 */
class CountryItemClickListener implements AdapterView.OnItemClickListener {

    final ChooseCountryActivity activity;

    CountryItemClickListener(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView listView, View view, int position, long id) {
        // The header count comes from the country list for either list; a tap that lands on a
        // header shifts below 0 and is ignored.
        position = position - activity.countryListView.getHeaderViewsCount();
        if (position > -1 && position < listView.getCount()) {
            Country country;
            activity.searchMode = false;
            country = (Country) listView.getItemAtPosition(position);
            activity.finishWithCountry(country);
        }
    }
}
