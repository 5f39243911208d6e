/*
 * Single-method callback that passes a country query string to its implementer.
 */
package com.draberen.common.accounts.choosecountry;

public abstract interface CountryQueryCallback
{
  public abstract void onCountryQuery(String query);
}
