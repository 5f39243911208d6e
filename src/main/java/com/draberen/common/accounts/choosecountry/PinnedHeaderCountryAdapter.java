/*
 * Adapts a sorted list of Country objects to a PinnedHeaderListView. Rows flagged showHeader draw
 * an inline header with their initial letter. On each scroll the adapter finds the row under the
 * pinned header and asks the list view to configure the header for that row. sectionHeader holds
 * the pinned header's text view once it has been configured, and getPinnedHeaderState compares
 * against its text. Scroll events are passed on to scrollListener when it is set.
 */
package com.draberen.common.accounts.choosecountry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.draberen.common.sync.R;

import java.util.List;

public class PinnedHeaderCountryAdapter extends BaseAdapter
  implements AbsListView.OnScrollListener, ListAdapter, PinnedHeaderAdapter
{
  protected final LayoutInflater inflater;
  private List countries;
  private TextView sectionHeader;
  private AbsListView.OnScrollListener scrollListener;

  public PinnedHeaderCountryAdapter(List countryList, LayoutInflater layoutInflater)
  {
    this.countries = countryList;
    this.inflater = layoutInflater;
  }

  /**
   * State 0 leaves the header untouched. Any other state writes the initial of the country at
   * position into the header's pinnedHeaderText view and keeps that view in sectionHeader for
   * later comparisons and measurements.
   */
  public void configurePinnedHeader(View header, int position, int state)
  {
    if (state != 0)
    {
      String initial = ((Country)this.countries.get(position)).initial;
      this.sectionHeader = ((TextView)header.findViewById(R.id.pinnedHeaderText));
      this.sectionHeader.setText(initial);
    }
  }

  public int getCount()
  {
    return this.countries == null ? 0 : this.countries.size();
  }

  public Object getItem(int position)
  {
    return this.countries == null ? null : (Country)this.countries.get(position);
  }

  public long getItemId(int position)
  {
    return 0L;
  }

  /**
   * Returns 0 with no list, and 1 at position 0 or below. A later row that is the first visible
   * row, or has no header, also gives 1. For any other header row the result is 2 when the first
   * character of its initial is greater than the first character of the pinned text, else 3; an
   * initial of B against a pinned A gives 2. This branch reads sectionHeader, so
   * configurePinnedHeader must first have run with a nonzero state.
   */
  public int getPinnedHeaderState(AbsListView listView, int position)
  {
    int state;
    if (this.countries == null)
      state = 0;
    else if (position <= 0)
      state = 1;
    else
    {
      Country country = (Country)this.countries.get(position);
      int firstVisible = listView.getFirstVisiblePosition();
      if ((firstVisible != position) && (country.showHeader))
      {
        if (((Country)this.countries.get(position)).initial.toCharArray()[0] > this.sectionHeader.getText().toString().toCharArray()[0])
          state = 2;
        else
          state = 3;
      }
      else
        state = 1;
    }
    return state;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
      convertView = this.inflater.inflate(R.layout.country_item, null);
    Country country = (Country)this.countries.get(position);
    if (country != null)
    {
      View headerLayout = convertView.findViewById(R.id.headerLayout);
      TextView headerText = (TextView)convertView.findViewById(R.id.headerText);
      // Only the first row of each initial shows its header.
      if (country.showHeader)
      {
        headerLayout.setVisibility(View.VISIBLE);
        if (headerText != null)
          headerText.setText(country.initial);
      }
      else
      {
        headerLayout.setVisibility(View.GONE);
      }
      TextView nameText = (TextView)convertView.findViewById(R.id.countryName);
      if (nameText != null)
        nameText.setText(country.name);
    }
    return convertView;
  }

  /**
   * With no rows nothing happens, and the event is not forwarded either. Once the header view is
   * known, pointToPosition finds the row at the header's horizontal middle, at a y equal to its
   * height. Before that, firstVisibleItem is used. A result of -1 means no row is there, and
   * configuration is skipped.
   */
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    if (getCount() != 0)
    {
      if ((view instanceof PinnedHeaderListView))
      {
        int position;
        if (this.sectionHeader != null)
        {
          int headerBottom = this.sectionHeader.getHeight() + 0;
          position = view.pointToPosition(this.sectionHeader.getWidth() / 2, headerBottom);
        }
        else
        {
          position = firstVisibleItem;
        }
        if (position != -1)
          ((PinnedHeaderListView)view).configurePinnedHeader(position);
      }
      if (this.scrollListener != null)
        this.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
  }

  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    if (this.scrollListener != null)
      this.scrollListener.onScrollStateChanged(view, scrollState);
  }
}
