/*
 * Answers a query by asking ChooseCountryActivity for the matching section position, then moving
 * the activity's country list view to that position.
 */
package com.draberen.common.accounts.choosecountry;

class CountryQueryListener
  implements CountryQueryCallback
{
  final ChooseCountryActivity activity;

  CountryQueryListener(ChooseCountryActivity countryActivity)
  {
    this.activity = countryActivity;
  }

  public void onCountryQuery(String query)
  {
    int position = this.activity.findSectionPosition(query);
    this.activity.countryListView.setSelection(position);
  }
}
