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

/**
 * Country list grouped by initial. It is also the list's scroll listener, so the pinned header
 * follows the section at the top; other scroll events go to the wrapped listener.
 */
public class PinnedHeaderCountryAdapter extends BaseAdapter
  implements AbsListView.OnScrollListener, ListAdapter, PinnedHeaderAdapter
{
  protected final LayoutInflater inflater;
  private List countries;
  private TextView sectionHeader;
  private AbsListView.OnScrollListener scrollListener;

  public PinnedHeaderCountryAdapter(List paramList, LayoutInflater paramLayoutInflater)
  {
    this.countries = paramList;
    this.inflater = paramLayoutInflater;
  }

  /**
   * State 0 leaves the header untouched. Any other state writes the initial at the given position
   * into the header, and caches that TextView for getPinnedHeaderState.
   */
  public void configurePinnedHeader(View paramView, int paramInt1, int paramInt2)
  {
    if (paramInt2 != 0)
    {
      String str = ((Country)this.countries.get(paramInt1)).initial;
      this.sectionHeader = ((TextView)paramView.findViewById(R.id.pinnedHeaderText));
      this.sectionHeader.setText(str);
    }
  }

  public int getCount()
  {
    return this.countries == null ? 0 : this.countries.size();
  }

  public Object getItem(int paramInt)
  {
    return this.countries == null ? null : (Country)this.countries.get(paramInt);
  }

  public long getItemId(int paramInt)
  {
    return 0L;
  }

  /**
   * Returns 0 with no data. Returns 1 at position 0 or below, at the first visible row, or on a
   * row without a section header. Otherwise it returns 2 or 3.
   */
  public int getPinnedHeaderState(AbsListView paramAbsListView, int paramInt)
  {
    int i;
    if (this.countries == null)
      i = 0;
    else if (paramInt <= 0)
      i = 1;
    else
    {
      Country localCountry = (Country)this.countries.get(paramInt);
      int j = paramAbsListView.getFirstVisiblePosition();
      if ((j != paramInt) && (localCountry.showHeader))
      {
        // Compares only first characters, so the header must already hold non-empty text from
        // configurePinnedHeader. A later initial gives 2, and an equal or earlier one gives 3.
        if (((Country)this.countries.get(paramInt)).initial.toCharArray()[0] > this.sectionHeader.getText().toString().toCharArray()[0])
          i = 2;
        else
          i = 3;
      }
      else
        i = 1;
    }
    return i;
  }

  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    if (paramView == null)
      paramView = this.inflater.inflate(R.layout.country_item, null);
    Country localCountry = (Country)this.countries.get(paramInt);
    if (localCountry != null)
    {
      View localView = paramView.findViewById(R.id.headerLayout);
      TextView localTextView = (TextView)paramView.findViewById(R.id.headerText);
      // Only the first row of each initial shows its header.
      if (localCountry.showHeader)
      {
        localView.setVisibility(View.VISIBLE);
        if (localTextView != null)
          localTextView.setText(localCountry.initial);
      }
      else
      {
        localView.setVisibility(View.GONE);
      }
      TextView localTextView1 = (TextView)paramView.findViewById(R.id.countryName);
      if (localTextView1 != null)
        localTextView1.setText(localCountry.name);
    }
    return paramView;
  }

  /**
   * Nothing happens on an empty list, not even forwarding to the wrapped listener.
   */
  public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
  {
    if (getCount() != 0)
    {
      if ((paramAbsListView instanceof PinnedHeaderListView))
      {
        int i;
        if (this.sectionHeader != null)
        {
          // Finds the row under the header's bottom edge at its horizontal centre. Before any
          // header exists it uses the first visible item instead.
          int j = this.sectionHeader.getHeight() + 0;
          i = paramAbsListView.pointToPosition(this.sectionHeader.getWidth() / 2, j);
        }
        else
        {
          i = paramInt1;
        }
        // -1 means no row lies at that point, so the header is left as it is.
        if (i != -1)
          ((PinnedHeaderListView)paramAbsListView).configurePinnedHeader(i);
      }
      if (this.scrollListener != null)
        this.scrollListener.onScroll(paramAbsListView, paramInt1, paramInt2, paramInt3);
    }
  }

  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
  {
    if (this.scrollListener != null)
      this.scrollListener.onScrollStateChanged(paramAbsListView, paramInt);
  }
}
