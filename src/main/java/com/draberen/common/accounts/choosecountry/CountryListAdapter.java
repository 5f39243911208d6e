/*
 * Adapts a list of Country objects to a list view by inflating the country_item row layout. Each
 * row shows only the country's name and keeps its section header hidden. Item ids are the
 * positions, and every row is enabled.
 */
package com.draberen.common.accounts.choosecountry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draberen.common.sync.R;

import java.util.List;

public class CountryListAdapter extends BaseAdapter
{
  private List countries;
  private LayoutInflater inflater;

  public CountryListAdapter(Context context, LayoutInflater layoutInflater, List countryList)
  {
    this.inflater = layoutInflater;
    this.countries = countryList;
  }

  public int getCount()
  {
    return this.countries.size();
  }

  public Object getItem(int position)
  {
    return this.countries.get(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  /**
   * A given convertView is reused rather than inflated again. A null list element leaves whatever
   * the recycled row already showed, and the header is hidden on every filled row.
   */
  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
      convertView = this.inflater.inflate(R.layout.country_item, null);
    Country country = (Country)this.countries.get(position);
    if (country != null)
    {
      View headerLayout = convertView.findViewById(R.id.headerLayout);
      TextView headerText = (TextView)convertView.findViewById(R.id.headerText);
      headerLayout.setVisibility(View.GONE);
      TextView nameText = (TextView)convertView.findViewById(R.id.countryName);
      if (nameText != null)
        nameText.setText(country.name);
    }
    return convertView;
  }

  public boolean isEnabled(int position)
  {
    return true;
  }
}
