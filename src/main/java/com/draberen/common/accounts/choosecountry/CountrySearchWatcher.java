/*
 * Watches the search box text and switches the activity between its search list and its full
 * country list. Non-empty text cancels any search task still held in the activity's filterAdapter
 * field, then starts a new CountrySearchTask with the text. Empty text shows the full list.
 */
package com.draberen.common.accounts.choosecountry;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class CountrySearchWatcher
  implements TextWatcher
{
  final ChooseCountryActivity activity;

  CountrySearchWatcher(ChooseCountryActivity countryActivity)
  {
    this.activity = countryActivity;
  }

  public void afterTextChanged(Editable text)
  {
    String query = text.toString();
    if (!TextUtils.isEmpty(query))
    {
      this.activity.showSearchList();
      if (this.activity.filterAdapter != null)
      {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so an older query's
        // result never reaches showSearchResults.
        this.activity.filterAdapter.cancel(true);
        this.activity.filterAdapter = null;
      }
      this.activity.filterAdapter = new CountrySearchTask(this.activity);
      this.activity.filterAdapter.execute(new String[] { query });
      return;
    }
    this.activity.showCountryList();
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }
}
