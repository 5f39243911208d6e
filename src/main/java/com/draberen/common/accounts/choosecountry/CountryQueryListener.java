package com.draberen.common.accounts.choosecountry;

class CountryQueryListener
  implements CountryQueryCallback
{
  final ChooseCountryActivity activity;

  CountryQueryListener(ChooseCountryActivity paramChooseCountryActivity)
  {
    this.activity = paramChooseCountryActivity;
  }

  /**
   * Scrolls the country list to the position the activity returns for the queried string.
   */
  public void onCountryQuery(String paramString)
  {
    int i = this.activity.findSectionPosition(paramString);
    this.activity.countryListView.setSelection(i);
  }
}
