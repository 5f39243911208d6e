package com.draberen.common.accounts.choosecountry;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Switches the activity between the full country list and search results whenever the query text
 * changes.
 */
class CountrySearchWatcher
  implements TextWatcher
{
  final ChooseCountryActivity activity;

  CountrySearchWatcher(ChooseCountryActivity paramChooseCountryActivity)
  {
    this.activity = paramChooseCountryActivity;
  }

  public void afterTextChanged(Editable paramEditable)
  {
    String str = paramEditable.toString();
    // A non-empty query cancels any running search before starting a new one, so a stale query's
    // results are not delivered. Empty text restores the full list.
    if (!TextUtils.isEmpty(str))
    {
      this.activity.showSearchList();
      if (this.activity.filterAdapter != null)
      {
        this.activity.filterAdapter.cancel(true);
        this.activity.filterAdapter = null;
      }
      this.activity.filterAdapter = new CountrySearchTask(this.activity);
      this.activity.filterAdapter.execute(new String[] { str });
      return;
    }
    this.activity.showCountryList();
  }

  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }
}
