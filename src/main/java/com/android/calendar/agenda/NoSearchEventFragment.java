/*
 * Event list fragment with a no-search-event empty message and supported event types that depend
 * on whether it is hidden.
 */
package com.android.calendar.agenda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draberen.calendar.R;

public class NoSearchEventFragment extends EventListFragment
{
  public NoSearchEventFragment()
  {
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // The superclass builds the view first, and only then is its empty text replaced.
    this.emptyTextView.setText(inflater.getContext().getResources().getString(R.string.no_search_event));
    return view;
  }

  public NoSearchEventFragment(long startMillis, Integer selectedItem)
  {
    super(startMillis, selectedItem);
  }

  public long getSupportedEventTypes()
  {
    long alwaysBit = 256L;
    // 256 is always set and 128 only while the fragment is visible, so a shown fragment returns
    // 384 and a hidden one 256.
    long shownBit = isHidden() ? 0L : 128L;
    return alwaysBit | shownBit;
  }
}
