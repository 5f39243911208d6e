/*
 * Turns drag distances into new start and end times for the event held by an EventDragLayer.
 * onDrag adds pixel offsets for the start (offsetX) and the end (offsetY). applyDragPosition
 * converts these to minutes relative to the layer's anchor event, snaps them to 15 minutes, then
 * clamps the event so it still touches the visible day. beginDrag places the drag event and the
 * anchor together and resets the offsets. measureDragSpan records the length that whole-event
 * moves keep.
 */
package com.android.calendar;

import com.android.calendar.layout.DayMinutePosition;

class EventDragController {
    final EventDragLayer layer;
    /**
     * Scratch position reused for every conversion; each use resets it with setPosition first.
     */
    private DayMinutePosition tracker;
    /**
     * The offsetX that puts the start at minute 0 of the anchor's start day. For example, at 2 px
     * per minute with a start minute of 300 it is -600.
     */
    float originX;
    /**
     * Start offset in pixels, totalled from the anchor's start rather than from the last frame.
     */
    float offsetX;
    /**
     * The offsetY whose minute delta moves the anchor's end to the minute matching
     * DayView.gridTop.
     */
    float originY;
    float offsetY;
    /**
     * Event length in minutes that whole-event moves keep; it is set only by measureDragSpan and
     * beginDrag.
     */
    float dragSpan;
    
    public EventDragController(EventDragLayer layer, CalendarEvent anchor) {
        this.layer = layer;
        this.tracker = new DayMinutePosition();
        this.originX = -layer.layoutHelper.minutesToPixels(anchor.getStartMinute());
        this.originY = DayView.gridTop - layer.layoutHelper.minutesToPixels(anchor.getEndMinute());
    }
    
    // Drag mode 3 moves the whole event, mode 1 only its start and mode 2 only its end.
    public void onDrag(float f) {
        if (!layer.locked) {
            if (layer.dragMode == 3) {
                moveBy(f);
            } else if (layer.dragMode == 1) {
                offsetX += f;
            } else if (layer.dragMode == 2) {
                offsetY += f;
            }
            
            // Past minOffset the start offset is pinned to originX, which is minute 0. Past
            // maxOffset the end offset is pinned to originY.
            layer.dragOffset += f;
            if (layer.dragOffset < layer.minOffset) {
                if (layer.dragMode == 3) {
                    // The end moves by the same amount the start is pulled back, so the length
                    // holds. For example, with originX -600 and offsetX -640, offsetY rises by 40
                    // just as offsetX does.
                    offsetY -= (offsetX - originX);
                }
                offsetX = originX;
            } else if (layer.dragOffset > layer.maxOffset) {
                if (layer.dragMode == 3) {
                    offsetX -= (offsetY - originY);
                }
                offsetY = originY;
            }
            
            applyDragPosition();
            layer.getDayView().invalidate();
        }
    }

    final void moveBy(float f) {
        offsetX += f;
        offsetY += f;
    }

    final void applyDragPosition() {
        CalendarEvent eventItem = layer.dragEvent;

        DayView dayView = layer.getDayView();
        EventLayoutHelper layoutHelper = dayView.layoutHelper;
        
        if (layer.dragMode == 3) {
            // The start is placed from offsetX and the end is rebuilt as start plus dragSpan, so
            // the end is not snapped on its own.
            stretchStart(eventItem, layoutHelper.pixelsToMinutes(offsetX));
            tracker.setPosition(eventItem.getStartDay(), eventItem.getStartMinute());
            tracker.addMinutes(dragSpan);
            tracker.writeEnd(eventItem);
        } else if (layer.dragMode == 1) {
            stretchStart(eventItem, layoutHelper.pixelsToMinutes(offsetX));
        } else if (layer.dragMode == 2) {
            stretchEnd(eventItem, layoutHelper.pixelsToMinutes(offsetY));
        }

        clampToBounds(eventItem, dayView);
    }

    private void clampToBounds(CalendarEvent eventItem, DayView dayView) {
        int vh = dayView.getVisibleDay();
        if (eventItem.getStartDay() > vh) {
            // A start pushed past the visible day is pulled back. If the anchor starts on that
            // day, the start goes to minute 1425: an anchor at 600 gets delta 825, giving 1425. If
            // the anchor starts on an earlier day, the start goes to a whole day after the
            // anchor's start.
            float f = 1425 - layer.anchor.getStartMinute();
            if (layer.anchor.getStartDay() < vh)
                f = 1440;
            
            stretchStart(eventItem, f);
            if (layer.dragMode == 3)
                stretchEnd(eventItem, f);
        }

        if (eventItem.getEndDay() < vh) {
            // An end before the visible day goes to minute 15 of the anchor's end day, or a day
            // earlier if the anchor ends later. Whole-event drags move the other edge by the same
            // delta.
            float f = 15 - layer.anchor.getEndMinute();
            if (layer.anchor.getEndDay() > vh)
                f = -1440;
            
            stretchEnd(eventItem, f);
            if (layer.dragMode == 3)
                stretchStart(eventItem, f);
        }
    }

    /**
     * Both stretch helpers work from the anchor, not from the current event, so delta is the total
     * offset; the result is snapped to 15 minutes.
     */
    private void stretchEnd(CalendarEvent eventItem, float delta) {
        tracker.setPosition(layer.anchor.getEndDay(), layer.anchor.getEndMinute());
        tracker.addMinutes(delta);
        tracker.snapToGrid(15);
        tracker.writeEnd(eventItem);
    }

    private void stretchStart(CalendarEvent eventItem, float delta) {
        tracker.setPosition(layer.anchor.getStartDay(), layer.anchor.getStartMinute());
        tracker.addMinutes(delta);
        tracker.snapToGrid(15);
        tracker.writeStart(eventItem);
    }

    public boolean startsAtNow() {
        DayView dayView = layer.getDayView();
        return layer.dragEvent.getStartDay() == dayView.getVisibleDay();
    }

    public boolean endsAtNow() {
        DayView dayView = layer.getDayView();
        int eh = layer.dragEvent.getEndDay();
        int em = layer.dragEvent.getEndMinute();
        int vh = dayView.getVisibleDay();
        // An end at minute 0 of the next day counts as ending on the visible day.
        return eh == vh || (eh == vh + 1 && em == 0);
    }

    /**
     * Records the drag event's length so whole-event moves keep it; nothing happens while the
     * layer is locked.
     */
    public void measureDragSpan() {
        if (!layer.locked) {
            DayMinutePosition tempStart = new DayMinutePosition();
            DayMinutePosition tempEnd = new DayMinutePosition();
            
            tempStart.setPosition(layer.dragEvent.getStartDay(), layer.dragEvent
                    .getStartMinute());
            tempEnd.setPosition(layer.dragEvent.getEndDay(), layer.dragEvent.getEndMinute());
            dragSpan = tempEnd.minutesSince(tempStart);
        }
    }

    public void beginDrag() {
        DayMinutePosition tempStart = new DayMinutePosition();
        DayMinutePosition tempEnd = new DayMinutePosition();
        
        // An all-day event becomes a one-hour block. A timed event uses dragSpan, so
        // measureDragSpan must run first or a stale value (0 at first) is used.
        float f = layer.dragEvent.allDay ? 60 : dragSpan;
        DayView dayView = layer.getDayView();
        // The block starts at the visible top unless it is a timed event that began before the
        // visible day, in which case the anchor's start minute is kept.
        float vt = layer.dragEvent.allDay || layer.dragEvent.getStartDay() >= dayView.getVisibleDay() ? dayView.getVisibleTop() : layer.anchor.getStartMinute();
        
        int startDay = layer.dragEvent.allDay ? dayView.getVisibleDay() : layer.dragEvent.getStartDay();
        tempStart.setPosition(startDay, vt);
        tempStart.snapToGrid(15);
        tempEnd.setPosition(startDay, vt + f);
        tempEnd.snapToGrid(15);

        tempStart.writeStart(layer.dragEvent);
        tempEnd.writeEnd(layer.dragEvent);
        // The anchor gets the same snapped bounds, so later offsets are measured from this
        // position.
        tempStart.writeStart(layer.anchor);
        tempEnd.writeEnd(layer.anchor);
        resetDrag();
        layer.updateEventLayout(dayView);

        // dragOffset starts at minus the scroll offset; onDrag compares it with minOffset and
        // maxOffset.
        layer.dragOffset = -dayView.getScrollOffset();

        // The span is taken again after snapping, since snapping may have changed the length.
        dragSpan = tempEnd.minutesSince(tempStart);
    }

    /**
     * Zeroes both offsets and recomputes the origins from the drag event's current minutes, the
     * way the constructor does from the anchor.
     */
    public void resetDrag() {
        offsetX = 0;
        offsetY = 0;
        originX = -layer.layoutHelper.minutesToPixels(layer.dragEvent.getStartMinute());
        originY = DayView.gridTop - layer.layoutHelper.minutesToPixels(layer.dragEvent.getEndMinute());
    }
}
