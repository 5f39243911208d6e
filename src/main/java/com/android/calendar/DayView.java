package com.android.calendar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.android.calendar.config.WeatherForecast;
import com.android.calendar.config.WeatherInfoHelper;
import com.android.calendar.layout.DayMinutePosition;
import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * One day of the day view: the day's weather when it is on, its all-day events in a band under it
 * and its timed events on an hour grid under them, which scrolls; events that overlap share the grid's width in columns
 * (EventLayoutHelper). A line marks the time now on today. A tap on an event opens it and a tap
 * on the grid selects that hour; a long press on an event drags it to another time
 * (EventDragLayer), from its top edge its start, from its bottom edge its end; a sideways fling
 * pages to the next or the previous day (DayFragment, through CalendarController). The events come
 * from EventLoader and fade in when a day's events arrive.
 */
public class DayView extends View implements GestureDetector.OnGestureListener {
    /** CalendarController's event that pages the day view: direction 1 the day before, -1 the next. */
    private static final long EVENT_PAGE = 16384L;

    /** The grid's height for a whole day, in pixels: where the day ends below the grid's top. */
    static int gridTop;

    final Context context;
    /** The day shown (its date; the time of day is 0:00). */
    final ZonedTime baseDate = new ZonedTime();
    final ZonedTime currentTime = new ZonedTime();
    final AnimState animState = new AnimState();
    final EventLayoutHelper layoutHelper;

    private final CalendarController controller;
    private final EventDragLayer layer;
    private final EventLoader eventLoader;
    private final GestureDetector gestureDetector;
    private final OverScroller scroller;
    private final Runnable tzUpdater = new TimezoneUpdateRunnable(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int hourHeight;
    private final int labelWidth;
    private final int allDayRowHeight;
    private final int padding;
    private final int gridColor;
    private final int labelColor;
    private final int nowColor;
    private final int selectionColor;

    private ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
    private ArrayList<CalendarEvent> allDayEvents = new ArrayList<CalendarEvent>();
    /** The Julian day whose events are shown, -1 for none. */
    private int loadedDay = -1;
    private boolean eventsInvalid = true;
    /** The grid's scroll in pixels; -1 until the view first shows, when it goes to the selection. */
    private int scrollOffset = -1;
    private int selectionHour;
    private long selectedEventId = -1;
    private boolean is24Hour;
    private boolean observing;
    private ValueAnimator fadeIn;
    /** The day's forecast (WeatherInfoHelper), null without one; read again after invalidateWeather. */
    private WeatherForecast weather;
    private boolean weatherRead;

    /** Now moves on each minute. */
    private final Runnable minuteUpdater = new Runnable() {
        @Override
        public void run() {
            currentTime.setToNow();
            invalidate();
            postDelayed(this, 60000 - System.currentTimeMillis() % 60000);
        }
    };

    /** The calendar's events changed: the day shown loads again. */
    private final ContentObserver eventsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            invalidateEvents();
            if (layer.getCurrentView() == DayView.this) {
                updateLoadedEvents();
            }
        }
    };

    /** How far the events have faded in, 0 to 1 (AlphaUpdateListener). */
    static class AnimState {
        float alpha = 1.0f;
    }

    public DayView(Context context, CalendarController controller, EventDragLayer layer,
            EventLoader eventLoader) {
        super(context);
        this.context = context;
        this.controller = controller;
        this.layer = layer;
        this.eventLoader = eventLoader;
        Resources res = context.getResources();
        hourHeight = res.getDimensionPixelSize(R.dimen.day_view_hour_height);
        labelWidth = res.getDimensionPixelSize(R.dimen.day_view_hour_label_width);
        allDayRowHeight = res.getDimensionPixelSize(R.dimen.day_view_allday_row_height);
        padding = res.getDimensionPixelSize(R.dimen.day_view_column_gap);
        gridColor = res.getColor(R.color.month_grid_lines);
        labelColor = res.getColor(R.color.month_week_num_color);
        nowColor = res.getColor(R.color.today_highlight_color);
        selectionColor = res.getColor(R.color.month_selected_day_bgcolor);
        textPaint.setTextSize(res.getDimension(R.dimen.day_view_event_text_size));
        gridTop = 24 * hourHeight;
        layoutHelper = new EventLayoutHelper(this);
        layoutHelper.setPixelsPerHour(hourHeight);
        layoutHelper.setMinHeight(res.getDimensionPixelSize(R.dimen.day_view_event_min_height));
        layoutHelper.setColumnGap(padding);
        gestureDetector = new GestureDetector(context, this);
        scroller = new OverScroller(context);
        is24Hour = DateFormat.is24HourFormat(context);
        baseDate.setToNow();
        tzUpdater.run();
        currentTime.setToNow();
        setFocusable(true);
    }

    /** Shows time's day; unless ignoreTime, time's hour becomes the selection. */
    public void setDay(ZonedTime time, boolean ignoreTime) {
        baseDate.set(time);
        baseDate.hour = 0;
        baseDate.minute = 0;
        baseDate.second = 0;
        baseDate.normalize(true);
        if (!ignoreTime) {
            selectionHour = time.hour;
            selectedEventId = -1;
        }
        weatherRead = false;
        invalidate();
    }

    /** The days from the day shown to time's day; on the day shown time's hour is selected. */
    public int updateDay(ZonedTime time) {
        int days = ZonedTime.toJulianDay(time.toMillis(true), time.gmtoff) - getVisibleDay();
        if (days == 0) {
            selectionHour = time.hour;
            invalidate();
        }
        return days;
    }

    public ZonedTime getFirstVisibleDay() {
        return new ZonedTime(baseDate);
    }

    /** The Julian day shown. */
    public int getVisibleDay() {
        return ZonedTime.toJulianDay(baseDate.toMillis(true), baseDate.gmtoff);
    }

    public int getGridLeft() {
        return labelWidth;
    }

    public int getGridRight() {
        return getWidth();
    }

    public int getScrollOffset() {
        return Math.max(0, scrollOffset);
    }

    /** The minute of the day at the top of the grid's visible part. */
    public float getVisibleTop() {
        return layoutHelper.pixelsToMinutes(getScrollOffset());
    }

    /** Starts watching the clock, the time zone and the calendar's events. */
    public void prepareResume() {
        tzUpdater.run();
        is24Hour = DateFormat.is24HourFormat(context);
        if (!observing) {
            context.getContentResolver().registerContentObserver(CalendarContract.CONTENT_URI, true,
                    eventsObserver);
            observing = true;
        }
        removeCallbacks(minuteUpdater);
        minuteUpdater.run();
    }

    /** Stops watching; with endAnimations the events' fade ends at once. */
    public void pause(boolean endAnimations) {
        removeCallbacks(minuteUpdater);
        if (observing) {
            context.getContentResolver().unregisterContentObserver(eventsObserver);
            observing = false;
        }
        scroller.forceFinished(true);
        if (endAnimations && fadeIn != null) {
            fadeIn.end();
        }
    }

    /** Lays the events out again and redraws. */
    public void refresh() {
        for (CalendarEvent event : events) {
            event.dirty = true;
        }
        invalidate();
    }

    /** The forecasts have changed: the weather line is read again. */
    public void invalidateWeather() {
        weatherRead = false;
    }

    /** The events shown are out of date: the next updateLoadedEvents loads them again. */
    public void invalidateEvents() {
        eventsInvalid = true;
    }

    public void clearCache() {
        events.clear();
        allDayEvents.clear();
        loadedDay = -1;
        eventsInvalid = true;
    }

    /** Loads the day's events unless they are loaded and up to date. */
    public void updateLoadedEvents() {
        final int day = getVisibleDay();
        if (!eventsInvalid && day == loadedDay) {
            return;
        }
        eventsInvalid = false;
        final ArrayList<CalendarEvent> loaded = new ArrayList<CalendarEvent>();
        eventLoader.loadEvents(1, loaded, day, new Runnable() {
            @Override
            public void run() {
                onEventsLoaded(day, loaded);
            }
        }, new Runnable() {
            @Override
            public void run() {
                eventsInvalid = true;
            }
        });
    }

    private void onEventsLoaded(int day, ArrayList<CalendarEvent> loaded) {
        if (day != getVisibleDay()) {
            return;
        }
        boolean newDay = day != loadedDay;
        loadedDay = day;
        events = new ArrayList<CalendarEvent>();
        allDayEvents = new ArrayList<CalendarEvent>();
        for (CalendarEvent event : loaded) {
            (event.allDay ? allDayEvents : events).add(event);
        }
        computeColumns(events);
        if (newDay) {
            if (fadeIn != null) {
                fadeIn.cancel();
            }
            fadeIn = ValueAnimator.ofFloat(0.0f, 1.0f);
            fadeIn.setDuration(200);
            fadeIn.addUpdateListener(new AlphaUpdateListener(this));
            fadeIn.start();
        }
        invalidate();
    }

    /**
     * Puts each event, by its start, in the first column free then; events that overlap, directly
     * or through others, share one count of columns.
     */
    private static void computeColumns(ArrayList<CalendarEvent> events) {
        Collections.sort(events, new Comparator<CalendarEvent>() {
            @Override
            public int compare(CalendarEvent a, CalendarEvent b) {
                int byStart = Long.compare(a.getStartMillis(), b.getStartMillis());
                return byStart != 0 ? byStart : Long.compare(b.getEndMillis(), a.getEndMillis());
            }
        });
        ArrayList<Long> columnEnds = new ArrayList<Long>();
        int groupStart = 0;
        long groupEnd = Long.MIN_VALUE;
        for (int i = 0; i <= events.size(); i++) {
            CalendarEvent event = i < events.size() ? events.get(i) : null;
            if (event == null || event.getStartMillis() >= groupEnd) {
                for (int j = groupStart; j < i; j++) {
                    events.get(j).columns = columnEnds.size();
                }
                groupStart = i;
                columnEnds.clear();
                if (event == null) {
                    break;
                }
            }
            int column = 0;
            while (column < columnEnds.size() && columnEnds.get(column) > event.getStartMillis()) {
                column++;
            }
            if (column == columnEnds.size()) {
                columnEnds.add(event.getEndMillis());
            } else {
                columnEnds.set(column, event.getEndMillis());
            }
            event.column = column;
            event.dirty = true;
            groupEnd = Math.max(groupEnd, event.getEndMillis());
        }
    }

    boolean hasEvent(CalendarEvent event) {
        return events.contains(event);
    }

    /** A dragged event was saved at its new time: the moved copy takes its place. */
    void replaceEvent(CalendarEvent old, CalendarEvent moved) {
        events.remove(old);
        int day = getVisibleDay();
        if (moved.getStartDay() <= day && moved.getEndDay() >= day) {
            moved.hidden = false;
            events.add(moved);
        }
        computeColumns(events);
        invalidate();
    }

    public void copyStateTo(DayView view) {
        view.scrollOffset = scrollOffset;
        view.selectionHour = selectionHour;
        view.invalidate();
    }

    public void selectEventId(long eventId) {
        selectedEventId = eventId;
        invalidate();
    }

    public long getSelectedEventId() {
        return selectedEventId;
    }

    public CalendarEvent getSelectedEvent() {
        for (ArrayList<CalendarEvent> list : new ArrayList[] {allDayEvents, events}) {
            for (CalendarEvent event : list) {
                if (event.id == selectedEventId) {
                    return event;
                }
            }
        }
        return null;
    }

    public boolean isEventSelected() {
        return getSelectedEvent() != null;
    }

    /** An hour's event at the selected hour, for a new event. */
    public CalendarEvent getNewEvent() {
        CalendarEvent event = new CalendarEvent();
        DayMinutePosition position = new DayMinutePosition();
        position.setPosition(getVisibleDay(), selectionHour * 60);
        position.writeStart(event);
        position.addMinutes(60);
        position.writeEnd(event);
        return event;
    }

    /** The selected hour of the day shown. */
    public long getSelectedTimeInMillis() {
        ZonedTime time = new ZonedTime(baseDate);
        time.hour = selectionHour;
        time.minute = 0;
        time.second = 0;
        return time.normalize(true);
    }

    /** The weather line's and the all-day band's height, over the grid. */
    private int allDayHeight() {
        return weatherHeight() + allDayEvents.size() * allDayRowHeight;
    }

    private int weatherHeight() {
        if (!weatherRead) {
            weather = WeatherInfoHelper.getInstance().getForecast(context, getVisibleDay());
            weatherRead = true;
        }
        return weather != null ? allDayRowHeight : 0;
    }

    private void setScrollOffset(int offset) {
        int max = Math.max(0, gridTop - (getHeight() - allDayHeight()));
        scrollOffset = Math.max(0, Math.min(offset, max));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // First shown, the grid scrolls to an hour before the selection; later it stays in range.
        setScrollOffset(scrollOffset < 0 ? (selectionHour - 1) * hourHeight : scrollOffset);
        int allDayHeight = allDayHeight();
        int alpha = (int) (255 * animState.alpha);
        int weatherHeight = weatherHeight();
        if (weather != null) {
            Drawable icon = context.getResources().getDrawable(weather.getIconRes());
            icon.setBounds(getGridLeft() - weatherHeight - padding, 0, getGridLeft() - padding, weatherHeight);
            icon.draw(canvas);
            textPaint.setColor(labelColor);
            canvas.drawText(weather.getSummary(context).toString(), getGridLeft(),
                    (weatherHeight + textPaint.getTextSize()) / 2, textPaint);
        }
        for (int i = 0; i < allDayEvents.size(); i++) {
            CalendarEvent event = allDayEvents.get(i);
            event.left = getGridLeft();
            event.top = weatherHeight + i * allDayRowHeight;
            event.right = getGridRight() - padding;
            event.bottom = event.top + allDayRowHeight - padding;
            drawEvent(canvas, event, alpha);
        }
        canvas.save();
        canvas.clipRect(0, allDayHeight, getWidth(), getHeight());
        canvas.translate(0, allDayHeight - getScrollOffset());
        drawGrid(canvas);
        for (CalendarEvent event : events) {
            if (event.dirty) {
                layoutHelper.layoutEvent(event);
            }
            if (!event.isHidden()) {
                drawEvent(canvas, event, alpha);
            }
        }
        if (ZonedTime.toJulianDay(currentTime.toMillis(true), currentTime.gmtoff) == getVisibleDay()) {
            float y = layoutHelper.minutesToPixels(currentTime.hour * 60 + currentTime.minute);
            paint.setColor(nowColor);
            paint.setStrokeWidth(padding);
            canvas.drawLine(getGridLeft(), y, getGridRight(), y, paint);
        }
        if (layer.isInDrag() && layer.getDayView() == this) {
            layoutHelper.layoutEvent(layer.dragEvent);
            drawEvent(canvas, layer.dragEvent, 255);
            drawFrame(canvas, layer.dragEvent, nowColor);
        }
        canvas.restore();
    }

    private void drawGrid(Canvas canvas) {
        if (selectedEventId == -1) {
            paint.setColor(selectionColor);
            canvas.drawRect(getGridLeft(), selectionHour * hourHeight, getGridRight(),
                    (selectionHour + 1) * hourHeight, paint);
        }
        String[] amPm = new DateFormatSymbols().getAmPmStrings();
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(labelColor);
        paint.setColor(gridColor);
        paint.setStrokeWidth(1);
        for (int hour = 0; hour < 24; hour++) {
            int y = hour * hourHeight;
            canvas.drawLine(getGridLeft(), y, getGridRight(), y, paint);
            String label = is24Hour ? String.format(Locale.getDefault(), "%02d:00", hour)
                    : (hour % 12 == 0 ? 12 : hour % 12) + " " + amPm[hour < 12 ? 0 : 1];
            canvas.drawText(label, getGridLeft() - padding, y + textPaint.getTextSize(), textPaint);
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawEvent(Canvas canvas, CalendarEvent event, int alpha) {
        paint.setColor(event.color);
        paint.setAlpha(alpha * 0xCC / 255);
        canvas.drawRect(event.left, event.top, event.right, event.bottom, paint);
        if (event.id == selectedEventId) {
            drawFrame(canvas, event, labelColor);
        }
        canvas.save();
        canvas.clipRect(event.left, event.top, event.right, event.bottom);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setAlpha(alpha);
        String title = TextUtils.isEmpty(event.title) ? "" : event.title;
        canvas.drawText(title, event.left + padding, event.top + padding + textPaint.getTextSize(), textPaint);
        canvas.restore();
    }

    private void drawFrame(Canvas canvas, CalendarEvent event, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(padding);
        canvas.drawRect(event.left, event.top, event.right, event.bottom, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    /** The event drawn at (x, y) of the view, or null. */
    private CalendarEvent eventAt(float x, float y) {
        int allDayHeight = allDayHeight();
        if (y < allDayHeight) {
            int row = (int) ((y - weatherHeight()) / allDayRowHeight);
            return x >= getGridLeft() && y >= weatherHeight() ? allDayEvents.get(row) : null;
        }
        float gridY = y - allDayHeight + getScrollOffset();
        for (int i = events.size() - 1; i >= 0; i--) {
            CalendarEvent event = events.get(i);
            if (event.dirty) {
                layoutHelper.layoutEvent(event);
            }
            if (!event.isHidden() && layoutHelper.distanceTo(x, gridY, event) == 0) {
                return event;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setScrollOffset(scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scroller.forceFinished(true);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        CalendarEvent event = eventAt(e.getX(), e.getY());
        if (event != null) {
            selectEventId(event.id);
            controller.sendEvent(this, CalendarController.EVENT_VIEW, event.id, event.getStartMillis(),
                    event.getEndMillis(), 0, 0, EventInfo.buildExtra(0, event.allDay));
        } else if (e.getY() >= allDayHeight()) {
            selectedEventId = -1;
            selectionHour = (int) ((e.getY() - allDayHeight() + getScrollOffset()) / hourHeight);
            invalidate();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (Math.abs(distanceY) >= Math.abs(distanceX)) {
            setScrollOffset(getScrollOffset() + (int) distanceY);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        CalendarEvent event = eventAt(e.getX(), e.getY());
        if (event == null && !layer.isInDrag() && e.getY() >= allDayHeight()) {
            // An hour without events: a new event there (the edit screen, by an INSERT).
            selectionHour = (int) ((e.getY() - allDayHeight() + getScrollOffset()) / hourHeight);
            long begin = getSelectedTimeInMillis();
            CalendarUtils.startActivitySafely(getContext(), new Intent(Intent.ACTION_INSERT,
                    CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, begin + 3600_000L));
            return;
        }
        if (layer.isInDrag() || event == null || event.allDay) {
            return;
        }
        // From an edge a quarter of an hour high the drag moves that edge, elsewhere the event.
        float y = e.getY() - allDayHeight() + getScrollOffset();
        float edge = hourHeight / 4f;
        int mode = 3;
        if (event.bottom - event.top >= 3 * edge) {
            mode = y - event.top < edge ? 1 : event.bottom - y < edge ? 2 : 3;
        }
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        layer.startDrag(this, event, mode, e.getY());
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            EventInfo info = new EventInfo();
            info.eventType = EVENT_PAGE;
            info.direction = velocityX > 0 ? 1 : -1;
            controller.sendEvent(this, info);
        } else {
            int max = Math.max(0, gridTop - (getHeight() - allDayHeight()));
            scroller.fling(0, getScrollOffset(), 0, (int) -velocityY, 0, 0, 0, max);
            postInvalidateOnAnimation();
        }
        return true;
    }
}
