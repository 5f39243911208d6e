/*
 * Contract for adapters that compute a pinned header state for a list position and set up the
 * header view for that state.
 */
package com.draberen.common.accounts.choosecountry;

import android.view.View;
import android.widget.AbsListView;

public abstract interface PinnedHeaderAdapter
{
  public abstract void configurePinnedHeader(View header, int position, int state);

  public abstract int getPinnedHeaderState(AbsListView listView, int position);
}
