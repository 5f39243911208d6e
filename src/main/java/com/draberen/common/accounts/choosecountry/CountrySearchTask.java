/*
 * Runs a country search off the UI thread. doInBackground upper-cases the first query string and
 * asks the activity to filter countries, and onPostExecute passes the resulting list back to the
 * activity for display. A null or empty query yields a null result.
 */
package com.draberen.common.accounts.choosecountry;

import android.os.AsyncTask;

import java.util.List;

class CountrySearchTask extends AsyncTask
{
  final ChooseCountryActivity activity;

  CountrySearchTask(ChooseCountryActivity countryActivity)
  {
    this.activity = countryActivity;
  }

  protected Object doInBackground(Object[] params)
  {
    return searchCountries((String[])params);
  }

  protected void onPostExecute(Object result)
  {
    showSearchResults((List)result);
  }

  protected List searchCountries(String... queries)
  {
    String query = queries[0];
    List matches = null;
    if ((query != null) && (query.length() > 0))
      matches = this.activity.filterCountries(query.toUpperCase());
    return matches;
  }

  protected void showSearchResults(List results)
  {
    super.onPostExecute(results);
    this.activity.showSearchResults(results);
  }
}
