package com.android.calendar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ViewSwitcher;

import com.android.calendar.dateparse.EditEventHandler;
import com.android.calendar.dateparse.EditResultListener;
import com.android.calendar.layout.DayMinutePosition;

/**
 * The day view's switcher of two DayViews, which also carries an event being dragged to a new
 * time. A long press on an event (DayView) starts the drag; the layer then takes the touches and
 * EventDragController moves a copy of the event (dragEvent) from the event as it was (anchor) on a
 * 15-minute grid: mode 1 moves its start, 2 its end and 3 the whole event. On release the event is
 * saved at the new time (EditEventHandler, which asks which events of a series to move).
 */
public class EventDragLayer extends ViewSwitcher {
    int dragMode;
    /** The finger's way since the drag began, from minus the grid's scroll then; pixels. */
    float dragOffset;
    /** The dragOffset where the event's start reaches midnight and where its end reaches the next. */
    float minOffset;
    float maxOffset;
    CalendarEvent dragEvent;
    CalendarEvent anchor;
    EventLayoutHelper layoutHelper;
    /** Set while the dropped event is being saved: the drag takes no more moves. */
    boolean locked;

    private final EditEventHandler editHandler;
    private EventDragController controller;
    /** The event of the DayView that is being dragged, hidden meanwhile. */
    private CalendarEvent original;
    private float lastY;

    public EventDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        editHandler = new EditEventHandler(context);
    }

    public DayView getDayView() {
        return (DayView) getCurrentView();
    }

    public boolean isInDrag() {
        return dragEvent != null;
    }

    /** A long press on event in view: the drag begins where the finger is (y, in view). */
    void startDrag(DayView view, CalendarEvent event, int mode, float y) {
        try {
            dragEvent = (CalendarEvent) event.clone();
            anchor = (CalendarEvent) event.clone();
        } catch (CloneNotSupportedException e) {
            return;
        }
        original = event;
        event.hidden = true;
        dragMode = mode;
        locked = false;
        lastY = y;
        layoutHelper = view.layoutHelper;
        controller = new EventDragController(this, anchor);
        controller.measureDragSpan();
        dragOffset = -view.getScrollOffset();
        minOffset = dragOffset + controller.originX;
        maxOffset = dragOffset + controller.originY;
        updateEventLayout(view);
    }

    void updateEventLayout(DayView view) {
        dragEvent.dirty = true;
        view.layoutHelper.layoutEvent(dragEvent);
        view.invalidate();
    }

    /**
     * The day view goes from one day to another (Julian days) during a drag: the dragged event
     * goes along, at the same time of day.
     */
    public void setOffsets(int currentJulianDay, int targetJulianDay) {
        if (!isInDrag() || locked) {
            return;
        }
        int days = targetJulianDay - currentJulianDay;
        DayMinutePosition position = new DayMinutePosition();
        for (CalendarEvent event : new CalendarEvent[] {dragEvent, anchor}) {
            position.setPosition(event.getStartDay() + days, event.getStartMinute());
            position.writeStart(event);
            position.setPosition(event.getEndDay() + days, event.getEndMinute());
            position.writeEnd(event);
        }
    }

    /** Ends a drag without saving it; with animate the event slides back to its place. */
    public void resetDrag(boolean animate) {
        if (!isInDrag()) {
            return;
        }
        DayView view = getDayView();
        original.hidden = false;
        if (animate && view.hasEvent(original)) {
            original.left = dragEvent.left;
            original.top = dragEvent.top;
            original.right = dragEvent.right;
            original.bottom = dragEvent.bottom;
            view.layoutHelper.animateLayout(original, view);
        }
        dragEvent = null;
        anchor = null;
        original = null;
        dragMode = 0;
        locked = false;
        view.invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isInDrag()) {
            // The move that makes the layer take the touches is the drag's first step.
            onTouchEvent(ev);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isInDrag()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                controller.onDrag(ev.getY() - lastY);
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!locked) {
                    drop();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!locked) {
                    resetDrag(true);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Saves the dragged event at its new time; an unmoved one just goes back. */
    private void drop() {
        if (dragEvent.getStartMillis() == original.getStartMillis()
                && dragEvent.getEndMillis() == original.getEndMillis()) {
            resetDrag(true);
            return;
        }
        locked = true;
        Intent intent = new Intent().putExtra("begin", dragEvent.getStartMillis())
                .putExtra("end", dragEvent.getEndMillis());
        editHandler.loadEventWithIntent(false, dragEvent.id, intent, original.getStartMillis(),
                original.getEndMillis(), new EditResultListener() {
                    @Override
                    public void onResult(int resultCode) {
                        if (resultCode != 0 || !isInDrag()) {
                            resetDrag(true);
                            return;
                        }
                        // The moved event shows at its new time until the day loads again.
                        CalendarEvent moved = dragEvent;
                        CalendarEvent old = original;
                        resetDrag(false);
                        getDayView().replaceEvent(old, moved);
                    }
                });
    }
}
