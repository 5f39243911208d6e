/*
 * ListView that draws one extra header view over its rows and keeps it at the top while scrolling.
 * The adapter must implement PinnedHeaderAdapter. After each layout the list asks it for a state
 * for the position under the header, then hides the header, pins it at the top, or shifts it up
 * and passes an alpha. The header is measured and laid out here but never added as a child;
 * dispatchDraw paints it after the rows.
 */
package com.draberen.common.accounts.choosecountry;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {

  private PinnedHeaderAdapter pinnedAdapter;
  private View pinnedHeader;
  private int headerWidth;
  private int headerHeight;
  /**
   * Set by configurePinnedHeader; dispatchDraw paints the header only while this is true.
   */
  private boolean headerVisible;
  
  // Default header divider's height is 8px.
  private static final int DEFAULT_HEADER_DIVIDER_HEIGHT = 8;

  public PinnedHeaderListView(Context context) {
    super(context);
  }

  public PinnedHeaderListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setPinnedHeader(View view) {
    pinnedHeader = view;
    if (this.pinnedHeader != null) {
      setFadingEdgeLength(0);
    }
    requestLayout();
  }
  
  @Override
  public void setAdapter(ListAdapter adapter) {
    super.setAdapter(adapter);
    // Any adapter set here is cast to PinnedHeaderAdapter, so one that does not implement it
    // throws ClassCastException.
    pinnedAdapter = (PinnedHeaderAdapter) adapter;
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (pinnedHeader != null) {
      measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
      headerWidth = pinnedHeader.getMeasuredWidth();
      headerHeight = pinnedHeader.getMeasuredHeight();
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (pinnedHeader != null) {
      pinnedHeader.layout(0, 0, headerWidth, headerHeight);
      // Asks about the row under the middle of the header's bottom edge; pointToPosition gives -1
      // when no row is there, and configurePinnedHeader ignores that.
      configurePinnedHeader(pointToPosition(pinnedHeader.getWidth() / 2,
          pinnedHeader.getHeight()));
    }
  }

  public void configurePinnedHeader(int position) {
    if (pinnedHeader != null && position >= 0) {
      int alpha;
      View first;
      // Header state reported by the adapter.
      switch (pinnedAdapter.getPinnedHeaderState(this, position)) {
        // State 0 hides the header; state 1 pins it at y 0 with alpha 255.
        case 0:
          headerVisible = false;
          break;
        case 1:
          pinnedAdapter.configurePinnedHeader(pinnedHeader, position, 255);
          if (pinnedHeader.getTop() != 0) {
            pinnedHeader.layout(0, 0, headerWidth, headerHeight);
          }
          headerVisible = true;
          break;

        case 2:
          first = getChildAt(0);
          final int itemHeight = first.getBottom();
          // This local headerHeight shadows the field, hence this.headerHeight in the layout call
          // below. With a 40 px header and a first row ending at 20, it is 28, y becomes -12, and
          // alpha 0 is passed because 20 < 40.
          int headerHeight = DEFAULT_HEADER_DIVIDER_HEIGHT + itemHeight;
          int currentHeaderHeight = pinnedHeader.getHeight();
          int y;
          if (headerHeight < currentHeaderHeight) {
            y = headerHeight - currentHeaderHeight;
          } else {
            y = 0;
          }
          alpha = itemHeight < currentHeaderHeight ? 0 : 255;
          pinnedAdapter.configurePinnedHeader(pinnedHeader, position, alpha);
          if (pinnedHeader.getTop() != y) {
            pinnedHeader.layout(0, y, headerWidth, this.headerHeight + y);
          }
          headerVisible = true;
          break;
        // Same offset as state 2, but the header is set up for the first visible position and the
        // alpha test is reversed: 255 while the first row ends above the header's bottom.
        case 3:
          first = getChildAt(0);
          headerHeight = DEFAULT_HEADER_DIVIDER_HEIGHT + first.getBottom();
          currentHeaderHeight = pinnedHeader.getHeight();
          if (headerHeight < currentHeaderHeight) {
            y = headerHeight - currentHeaderHeight;
          } else {
            y = 0;
          }
          alpha = first.getBottom() >= currentHeaderHeight ? 0 : 255;
          pinnedAdapter.configurePinnedHeader(pinnedHeader, getFirstVisiblePosition(), alpha);
          if (pinnedHeader.getTop() != y) {
            pinnedHeader.layout(0, y, headerWidth, this.headerHeight + y);
          }
          headerVisible = true;
          break;
        default:
          break;
      }
    }
  }
  
  @Override
  protected void dispatchDraw(Canvas canvas) {
      super.dispatchDraw(canvas);
      if (headerVisible) {
          // Drawn after the rows so it covers them.
          drawChild(canvas, pinnedHeader, getDrawingTime());
      }
  }
}
