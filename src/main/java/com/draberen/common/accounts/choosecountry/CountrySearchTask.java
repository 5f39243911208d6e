package com.draberen.common.accounts.choosecountry;

import android.os.AsyncTask;

import java.util.List;

/**
 * Runs the country search on a background thread and passes the result list back to the activity
 * on the UI thread.
 */
class CountrySearchTask extends AsyncTask
{
  final ChooseCountryActivity activity;

  CountrySearchTask(ChooseCountryActivity paramChooseCountryActivity)
  {
    this.activity = paramChooseCountryActivity;
  }

  protected Object doInBackground(Object[] paramArrayOfObject)
  {
    return searchCountries((String[])paramArrayOfObject);
  }

  protected void onPostExecute(Object paramObject)
  {
    showSearchResults((List)paramObject);
  }

  protected List searchCountries(String... paramArrayOfString)
  {
    String str = paramArrayOfString[0];
    List localList = null;
    // A null or empty query yields null instead of a list. The query is upper-cased before
    // matching.
    if ((str != null) && (str.length() > 0))
      localList = this.activity.filterCountries(str.toUpperCase());
    return localList;
  }

  protected void showSearchResults(List paramList)
  {
    super.onPostExecute(paramList);
    this.activity.showSearchResults(paramList);
  }
}
