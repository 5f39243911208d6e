package com.draberen.common.accounts.choosecountry;

import android.view.View;
import android.widget.AbsListView;

/**
 * Adapter that supplies the text and state of a header pinned above a list.
 */
public abstract interface PinnedHeaderAdapter
{
  public abstract void configurePinnedHeader(View paramView, int paramInt1, int paramInt2);

  public abstract int getPinnedHeaderState(AbsListView paramAbsListView, int paramInt);
}
