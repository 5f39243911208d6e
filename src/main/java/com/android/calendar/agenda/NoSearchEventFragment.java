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

  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    // This must run after super.onCreateView, which is where emptyTextView is set up.
    this.emptyTextView.setText(paramLayoutInflater.getContext().getResources().getString(R.string.no_search_event));
    return localView;
  }

  public NoSearchEventFragment(long paramLong, Integer paramInteger)
  {
    super(paramLong, paramInteger);
  }

  /**
   * Bit 256 is always set; bit 128 is added only while the fragment is not hidden. Hidden gives
   * 256, shown gives 384.
   */
  public long getSupportedEventTypes()
  {
    long l1 = 256L;
    long l2 = isHidden() ? 0L : 128L;
    return l1 | l2;
  }
}
