/*
 * ScrollView with an elastic edge: when scrolled to the top or bottom, move events shift the first
 * child's own scroll by half the finger travel while that offset is within 400 px either way. On
 * release a nonzero child offset is split into 20 steps and handed to ScrollHandler with an empty
 * message 0. lastY is recorded on the intercepted down event and updated on each move.
 */
package com.draberen.common.sync.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MoverScrollView extends ScrollView{
	View child;
	private float lastY;

	int scrollStart = 0;
	boolean needsReset = false;
	int scrollStep = 0;
	Handler handler = new ScrollHandler(this);
	Context context;

	public MoverScrollView(Context context) {
		super(context);
		this.context = context;
	}

	public MoverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MoverScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			child = getChildAt(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (child == null) {
			return super.onTouchEvent(ev);
		}
		handleTouchMove(ev);
		return super.onTouchEvent(ev);
	}

	private void handleTouchMove(MotionEvent ev) {

		switch (ev.getAction()) {

		case MotionEvent.ACTION_UP:

			if (child.getScrollY() != 0) {

				needsReset = true;
				startScrollBack();
			}

			break;

		case MotionEvent.ACTION_MOVE:

			float currentY = ev.getY();

			// dy is positive when the finger moves up.
			int dy = (int) (lastY - currentY);

			lastY = currentY;

			if (isAtScrollEdge()) {
				int mChildY = child.getScrollY();
				// The limit is checked before the move, so one large move can carry the offset
				// past 400.
				if (mChildY < 400 && mChildY > -400) {
					// A 30 px upward move at an edge gives dy 30 and scrolls the child by 15.
					child.scrollBy(0, (int) (dy * 0.5F));
					needsReset = false;
				}
			}


		}

	}

	private boolean isAtScrollEdge() {
        // offset is the largest scroll position, so the edge test matches the top or the bottom.
        int offset = child.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        return scrollY == 0 || scrollY == offset;
    }

	private void startScrollBack() {
		scrollStart = child.getScrollY();
		// Integer division: a start of 130 gives steps of 6, and a start under 20 in magnitude
		// gives 0.
		scrollStep = scrollStart / 20;
		handler.sendEmptyMessage(0);
	}

}
