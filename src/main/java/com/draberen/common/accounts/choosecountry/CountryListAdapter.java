package com.draberen.common.accounts.choosecountry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draberen.common.sync.R;

import java.util.List;

/**
 * Flat country list. Unlike the pinned-header adapter, every row hides its section header.
 */
public class CountryListAdapter extends BaseAdapter
{
  private List countries;
  private LayoutInflater inflater;

  public CountryListAdapter(Context paramContext, LayoutInflater paramLayoutInflater, List paramList)
  {
    this.inflater = paramLayoutInflater;
    this.countries = paramList;
  }

  public int getCount()
  {
    return this.countries.size();
  }

  public Object getItem(int paramInt)
  {
    return this.countries.get(paramInt);
  }

  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  /**
   * Rows are recycled: a null convertView is inflated once, then the name is rebound on each call.
   * A null country leaves the recycled row's old contents in place.
   */
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    if (paramView == null)
      paramView = this.inflater.inflate(R.layout.country_item, null);
    Country localCountry = (Country)this.countries.get(paramInt);
    if (localCountry != null)
    {
      View localView = paramView.findViewById(R.id.headerLayout);
      TextView localTextView1 = (TextView)paramView.findViewById(R.id.headerText);
      // 8 is View.GONE, so the initial header never shows in this list.
      localView.setVisibility(View.GONE);
      TextView localTextView2 = (TextView)paramView.findViewById(R.id.countryName);
      if (localTextView2 != null)
        localTextView2.setText(localCountry.name);
    }
    return paramView;
  }

  public boolean isEnabled(int paramInt)
  {
    return true;
  }
}
