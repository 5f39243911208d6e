package com.android.calendar.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.android.calendar.CalendarUtils;
import com.android.calendar.dateparse.LunarCalendar;
import com.android.calendar.dateparse.LunarHelper;
import com.android.calendar.holiday.HolidayCache;
import com.android.calendar.holiday.HolidayEntry;
import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

/**
 * One month of the month view: its weeks as rows of seven day cells, drawn by a ColorDayRenderer.
 * A cell shows its day, a mark when the day has events (EventCache), a holiday or lunar label and
 * a holiday's badge; today and the selected day are highlighted. Days of the weeks' other months
 * stay empty. A tap on a day selects it in the MonthByWeekFragment.
 */
public class ColorListAdapter extends View {
    /** Cells per row. */
    static final int DAYS_PER_WEEK = 7;

    /** A vertical offset of the rows, shared by the month views. */
    static int listOffset;

    /** How far the day cells are drawn in month style (1) rather than week style (0). */
    float animationFraction = 1.0f;
    /** The settled value of animationFraction after a fade between the styles. */
    float fadeFraction = 1.0f;
    /** The cell being pressed, or under a dragged event; -1 for none. */
    int selectedDayIndex = -1;
    /** The agenda shown once this view has been removed. */
    View agendaView;
    boolean isRemoving;
    boolean isAnimating;
    boolean showingMonth = true;

    private final MonthByWeekFragment fragment;
    private final ColorDayRenderer renderer;
    private final MonthDataObserver dataObserver = new MonthDataObserver(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int rowHeight;
    private final int todayColor;
    private final int selectedColor;
    private final int pressedColor;
    private final int gridColor;
    private LunarCalendar lunarCalendar;

    /** The Julian day of the first cell, of the month's first day and of its last. */
    private int firstCellDay;
    private int monthFirstDay;
    private int monthLastDay;
    private int weeks;
    private int today;
    private int selectedDay;
    private String[] secondLines = new String[0];
    private String[] badges = new String[0];

    public ColorListAdapter(Context context, MonthByWeekFragment fragment) {
        super(context);
        this.fragment = fragment;
        this.rowHeight = context.getResources().getDimensionPixelSize(R.dimen.month_row_height);
        this.todayColor = context.getResources().getColor(R.color.month_today_bgcolor);
        this.selectedColor = context.getResources().getColor(R.color.month_selected_day_bgcolor);
        this.pressedColor = context.getResources().getColor(R.color.day_clicked_background_color);
        this.gridColor = context.getResources().getColor(R.color.month_grid_lines);
        this.renderer = new ColorDayRenderer(context, CalendarUtils.isLunarEnabled(context), 0);
    }

    /**
     * Shows the month of the day given (a Julian day), its weeks starting on firstDayOfWeek (0 is
     * Sunday); today and the selected day are Julian days too.
     */
    void setMonth(int julianDay, int firstDayOfWeek, int today, int selectedDay) {
        ZonedTime time = new ZonedTime(CalendarUtils.getTimeZone(getContext(), null));
        time.setJulianDay(julianDay);
        time.monthDay = 1;
        time.normalize(true);
        monthFirstDay = ZonedTime.toJulianDay(time.toMillis(true), time.gmtoff);
        int monthLength = time.getActualMaximum(ZonedTime.MONTH_DAY);
        monthLastDay = monthFirstDay + monthLength - 1;
        firstCellDay = monthFirstDay - (time.weekDay - firstDayOfWeek + DAYS_PER_WEEK) % DAYS_PER_WEEK;
        weeks = (monthLastDay - firstCellDay) / DAYS_PER_WEEK + 1;
        this.today = today;
        this.selectedDay = selectedDay;
        refreshLayout();
    }

    /** The Julian day of the month's first day. */
    int getMonthFirstDay() {
        return monthFirstDay;
    }

    int getFirstCellDay() {
        return firstCellDay;
    }

    int getLastCellDay() {
        return firstCellDay + weeks * DAYS_PER_WEEK - 1;
    }

    int getWeekCount() {
        return weeks;
    }

    void setSelectedDay(int julianDay) {
        selectedDay = julianDay;
        invalidate();
    }

    void setToday(int julianDay) {
        today = julianDay;
        invalidate();
    }

    /**
     * Reads the labels of the month's days again (holidays and the lunar calendar may have been
     * turned on or off) and lays the rows out again.
     */
    void refreshLayout() {
        boolean lunar = CalendarUtils.isLunarEnabled(getContext());
        renderer.setLunarEnabled(lunar);
        if (lunar && lunarCalendar == null) {
            lunarCalendar = new LunarCalendar(getContext());
        }
        int cells = weeks * DAYS_PER_WEEK;
        secondLines = new String[cells];
        badges = new String[cells];
        ZonedTime time = new ZonedTime(CalendarUtils.getTimeZone(getContext(), null));
        for (int i = 0; i < cells; i++) {
            int day = firstCellDay + i;
            if (day < monthFirstDay || day > monthLastDay) {
                continue;
            }
            HolidayEntry holiday = HolidayCache.getHolidayInfoIfEnabled(getContext(), day);
            if (holiday != null) {
                secondLines[i] = holiday.name;
                badges[i] = holiday.getLabel();
            } else if (lunar) {
                time.setJulianDay(day);
                secondLines[i] = lunarCalendar.getLabel(LunarHelper.solarToLunar(time), time, 0x04 | 0x08 | 0x10);
            }
        }
        requestLayout();
        invalidate();
    }

    /** The Julian day of the month's cell at (x, y) of this view, or -1 outside the month. */
    int getDayAt(int x, int y) {
        int index = getIndexAt(x, y);
        int day = firstCellDay + index;
        return index < 0 || day < monthFirstDay || day > monthLastDay ? -1 : day;
    }

    private int getIndexAt(int x, int y) {
        y -= listOffset;
        if (getWidth() == 0 || x < 0 || y < 0 || x >= getWidth() || y >= weeks * rowHeight) {
            return -1;
        }
        return y / rowHeight * DAYS_PER_WEEK + x * DAYS_PER_WEEK / getWidth();
    }

    /** The cell of the Julian day in this view's coordinates; false when the day is not shown. */
    boolean getCellRect(int julianDay, Rect out) {
        int index = julianDay - firstCellDay;
        if (julianDay < monthFirstDay || julianDay > monthLastDay) {
            return false;
        }
        int column = index % DAYS_PER_WEEK;
        int top = index / DAYS_PER_WEEK * rowHeight + listOffset;
        out.set(column * getWidth() / DAYS_PER_WEEK, top, (column + 1) * getWidth() / DAYS_PER_WEEK, top + rowHeight);
        return true;
    }

    /** Marks the cell under (x, y), e.g. under an event being dragged; none outside the month. */
    void setHoverAt(int x, int y) {
        int index = getDayAt(x, y) < 0 ? -1 : getIndexAt(x, y);
        if (index != selectedDayIndex) {
            selectedDayIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventCache.getInstance().registerObserver(dataObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventCache.getInstance().unregisterObserver(dataObserver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), weeks * rowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        renderer.setCellWidth(width / DAYS_PER_WEEK);
        Rect cell = new Rect();
        EventCache cache = EventCache.getInstance();
        for (int i = 0; i < weeks * DAYS_PER_WEEK; i++) {
            int day = firstCellDay + i;
            if (!getCellRect(day, cell)) {
                continue;
            }
            int flags = 0;
            int background = 0;
            if (i == selectedDayIndex) {
                background = pressedColor;
            } else if (day == selectedDay) {
                background = selectedColor;
                flags |= MonthDayRenderer.FLAG_EVENT;
            } else if (day == today) {
                background = todayColor;
            }
            if (day == today) {
                flags |= MonthDayRenderer.FLAG_EXTRA;
            }
            if (background != 0) {
                paint.setColor(background);
                canvas.drawRect(cell.left + 1, cell.top + 1, cell.right - 1, cell.bottom - 1, paint);
            }
            renderer.setRow(cell.top, rowHeight);
            renderer.setBadge(badges[i]);
            int indicator = cache.getEventCount(day) > 0 ? MonthDayRenderer.FLAG_EVENT : 0;
            renderer.drawCell(cell.right, String.valueOf(day - monthFirstDay + 1),
                    secondLines[i] == null ? "" : secondLines[i], indicator, flags, canvas, animationFraction);
        }
        paint.setColor(gridColor);
        for (int row = 1; row < weeks; row++) {
            int y = row * rowHeight + listOffset;
            canvas.drawLine(0, y, width, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setHoverAt(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedDayIndex >= 0 && getIndexAt(x, y) != selectedDayIndex) {
                    setHoverAt(-1, -1);
                }
                return true;
            case MotionEvent.ACTION_UP:
                int day = selectedDayIndex < 0 ? -1 : getDayAt(x, y);
                setHoverAt(-1, -1);
                if (day >= 0) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    fragment.selectDay(day);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setHoverAt(-1, -1);
                return true;
            default:
                return true;
        }
    }
}
