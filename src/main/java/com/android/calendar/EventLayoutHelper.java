/*
 * Computes on-screen rectangles for events in a single-day view and animates events between
 * rectangles. layoutEvent writes bounds straight into the event. It clips the times to the visible
 * day, scales minutes by the pixel rate with one gap per hour boundary crossed, holds a minimum
 * height and splits the width evenly among the event's columns. The setters must run before
 * layout, since the rate, hourGap and minHeight start at zero. pixelsToMinutes and minutesToPixels
 * use the same rate; overlaps and distanceTo compare an event's bounds with a rectangle or a
 * point.
 */
package com.android.calendar;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.android.calendar.layout.DayMinutePosition;

public class EventLayoutHelper {
	
	private int columnGap = 0;

	private float pixelsPerMinute;

	private float minHeight;

	private float hourGap;

	private DayView dayView;
	
	DayMinutePosition tracker;

	public EventLayoutHelper(DayView dayView) {
		this.dayView = dayView;
		tracker = new DayMinutePosition();
	}
    void setColumnGap(int gap) {
        columnGap = gap;
    }

	public void setHourGap(float hourGap) {
		this.hourGap = hourGap;
	}

	public void setMinHeight(float minHeight) {
		this.minHeight = minHeight;
	}

	public void setPixelsPerHour(float pixelsPerHour) {

		// The rate is stored per minute, so 120 px per hour gives 2 px per minute.
		pixelsPerMinute = pixelsPerHour / 60.0f;
	}

	public boolean layoutEvent(CalendarEvent e) {

		// Hidden events get no layout and return false, keeping whatever bounds they had.
		if (e.isHidden()) {
			return false;
		}

		final int visibleDay = dayView.getVisibleDay();
		final int gridLeft_ = dayView.getGridLeft();
		final int gridWidth_ = dayView.getGridRight() - gridLeft_;
		final float pixelsPerMinute_ = pixelsPerMinute;

		int startDay = e.getStartDay();
		int endDay = e.getEndDay();

		// Layout case 1: out of view

		if ((startDay > visibleDay) || (endDay < visibleDay)) {
			return false;
		}

		// Layout case 2: event within the visible day

		int startMinute = e.getStartMinute();
		int endMinute = e.getEndMinute();

		// An event that starts on an earlier day is drawn from minute 0, and one that ends on a
		// later day runs to minute 1440.
		if (startDay < visibleDay) {
			startMinute = 0;
		}

		if (endDay > visibleDay) {
			endMinute = 24 * 60;
		}

		final int col = e.getColumn();
		final int colCount = e.getColumns();
		final float colGap = columnGap;
		final float rowGap = hourGap;

		// endHourTrim drops one gap when the end lies exactly on an hour. For example, with start
		// 90, end 180, 2 px per minute and hourGap 1: top is 180 + 1 = 181, endHourIndex 3 is
		// trimmed to 2, and bottom is 360 + 2 = 362.
		final int startHourIndex = startMinute / 60;
		final int endHourIndex = endMinute / 60;
		final int endHourTrim = (endHourIndex * 60 == endMinute) ? (endHourIndex - 1)
				: endHourIndex;
		final float top = 0;
		// The (int) cast truncates the scaled minutes before the gaps are added.
		e.top = top + (int) (startMinute * pixelsPerMinute_)
				+ startHourIndex * rowGap;
		e.bottom = top + (int) (endMinute * pixelsPerMinute_) + endHourTrim
				* rowGap;
		if (e.bottom < e.top + minHeight) {
			e.bottom = e.top + minHeight;
		}

		// colCount + 1 gaps fit between and around the columns. For example, a width of 300 with 2
		// columns and a gap of 10 gives (300 - 30) / 2 = 135, so column 1 starts at gridLeft +
		// 145.
		final float colWidth = (gridWidth_ - ((colCount + 1) * colGap))
				/ colCount;

		e.left = gridLeft_ + col * (colWidth + colGap);
		e.right = e.left + colWidth;
        // Cleared here to mark the stored bounds as up to date.
        e.dirty = false;
		return true;
	}

	/**
	 * Like layoutEvent, but it returns a new full-width rectangle with no hour gaps, columns or
	 * truncation, and leaves the event untouched. It uses the given dayView and does not check for
	 * hidden or out-of-view events.
	 */
	public RectF computeRect(CalendarEvent event,
			DayView dayView) {

		RectF bounds = new RectF();

		final int visibleDay = dayView.getVisibleDay();

		int startDay = event.getStartDay();
		int endDay = event.getEndDay();
		int startMinute = event.getStartMinute();
		int endMinute = event.getEndMinute();

		if (startDay < visibleDay) {
			startMinute = 0;
		}

		if (endDay > visibleDay) {
			endMinute = 24 * 60;
		}

		bounds.left = dayView.getGridLeft();
		bounds.right = dayView.getGridRight();

		bounds.top = startMinute * pixelsPerMinute;
		bounds.bottom = endMinute * pixelsPerMinute;
		if (bounds.bottom < bounds.top + minHeight) {
			bounds.bottom = bounds.top + minHeight;
		}

		return bounds;
	}

	/**
	 * Animates e's bounds to match the event's target layout.
	 * 
	 * @param e
	 *            The event being animated
	 * @param v
	 *            The view containing the event
	 */
	public void animateLayout(CalendarEvent e, View v) {

		try {

			// A clone is laid out so that e keeps its current bounds, which are where the
			// animation starts.
			CalendarEvent tempEvent = (CalendarEvent) e.clone();

			// The result is ignored: if layout is skipped, the target is whatever bounds the clone
			// already held. If cloning fails, no animation runs.
			layoutEvent(tempEvent);

			RectF target = new RectF(tempEvent.left, tempEvent.top, tempEvent.right, tempEvent.bottom);

			animateTo(e, target, v);

		} catch (CloneNotSupportedException exception) {
		}
	}

	/**
	 * Animates bounds to a given target rect.
	 * 
	 * @param e
	 *            The event being animated to the target rect.
	 * @param finalBounds
	 *            The target rect
	 */
	public void animateTo(CalendarEvent e, RectF finalBounds, View v) {
		// The default duration is 250 ms.
		animateTo(e, finalBounds, v, 250);
	}

	public void animateTo(CalendarEvent e, RectF finalBounds, View v,
			long duration) {

		final float srcLeft = e.left;
		final float srcTop = e.top;
		final float srcRight = e.right;
		final float srcBottom = e.bottom;

		// Deltas are taken from e's current bounds; the listener adds the animated fraction of
		// each delta.
		final float dx0 = finalBounds.left - e.left;
		final float dy0 = finalBounds.top - e.top;
		final float dx1 = finalBounds.right - e.right;
		final float dy1 = finalBounds.bottom - e.bottom;

		ValueAnimator a = ValueAnimator.ofFloat(0.0f, 1.0f);
		a.setDuration(duration);

		a.addUpdateListener(new EventBoundsAnimListener(this, e, dx0, srcLeft, dy0, srcTop, dx1, srcRight, dy1, srcBottom, v));

		// The event is marked clean as the animation starts, not when it ends.
		e.dirty = false;

		a.start();
	}
	
	public float pixelsToMinutes(float offset) {
        return offset / pixelsPerMinute;
    }

    public float minutesToPixels(float minutes) {
        return minutes * pixelsPerMinute;
    }

    /**
     * Left and top compare strictly while right and bottom are inclusive, so an event whose right
     * edge equals r.left counts as overlapping.
     */
    public boolean overlaps(CalendarEvent ev, Rect r) {
        return ev.getLeft() < r.right && ev.getRight() >= r.left && ev.getTop() < r.bottom
                && ev.getBottom() >= r.top;
    }

    /**
     * Returns 0 inside the event and the gap along one axis beside it. Off a corner it is the
     * straight-line distance to that corner: for the event (0,0,10,10) and the point (13,14), dx 3
     * and dy 4 give 5.
     */
    float distanceTo(float x, float y, CalendarEvent event) {
        float left = event.getLeft();
        float right = event.getRight();
        float top = event.getTop();
        float bottom = event.getBottom();
        float distance = 0;
        if (x < left) {
            distance = left - x;
            if (y < top) {
                float dy = top - y;
                distance = (float) Math.sqrt(distance * distance + dy * dy);
            } else if (y > bottom) {
                float dy = y - bottom;
                distance = (float) Math.sqrt(distance * distance + dy * dy);
            }
        } else if (x > right) {
            distance = x - right;
            if (y < top) {
                float dy = top - y;
                distance = (float) Math.sqrt(distance * distance + dy * dy);
            } else if (y > bottom) {
                float dy = y - bottom;
                distance = (float) Math.sqrt(distance * distance + dy * dy);
            }
        } else {
            if (y < top) {
                distance = top - y;
            } else if (y > bottom) {
                distance = y - bottom;
            }
        }
        return distance;
    }

}
