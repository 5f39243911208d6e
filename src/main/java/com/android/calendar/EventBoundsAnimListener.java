/*
 * Animation update listener that moves an event's rectangle from its starting bounds toward its
 * target bounds. Each edge is set to its start plus the animated fraction times its delta, and
 * then the host view is invalidated so the new bounds are drawn.
 */
package com.android.calendar;

import android.animation.ValueAnimator;
import android.view.View;

class EventBoundsAnimListener implements ValueAnimator.AnimatorUpdateListener {
    final EventLayoutHelper layoutHelper;
	final CalendarEvent event;
	final float startLeft;
	final float startTop;
	final float startRight;
	final float startBottom;
	final float leftDelta;
	final float rightDelta;
	final float topDelta;
	final float bottomDelta;
	final View targetView;
	/**
	 * The arguments come in delta-then-start pairs for each edge (left, top, right, bottom),
	 * unlike the field order. Swapping a pair would animate from the wrong place.
	 */
	EventBoundsAnimListener(EventLayoutHelper layoutHelper, CalendarEvent event, float leftDelta,
			float startLeft, float topDelta, float startTop, float rightDelta,
			float startRight, float bottomDelta, float startBottom, View targetView) {
		this.layoutHelper = layoutHelper;
		this.event = event;
		this.startLeft = startLeft;
		this.leftDelta = leftDelta;
		this.startTop = startTop;
		this.topDelta = topDelta;
		this.startRight = startRight;
		this.rightDelta = rightDelta;
		this.startBottom = startBottom;
		this.bottomDelta = bottomDelta;
		this.targetView = targetView;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator a) {
		// For example, startTop 100 and topDelta 50 at fraction 0.4 give a top of 120.
		final float pct = a.getAnimatedFraction();
		event.left = startLeft + pct * leftDelta;
		event.top = startTop + pct * topDelta;
		event.right = startRight + pct * rightDelta;
		event.bottom = startBottom + pct * bottomDelta;
		targetView.invalidate();
	}
}
