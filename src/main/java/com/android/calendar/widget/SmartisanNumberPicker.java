/*
 * Vertical wheel picker that draws five stacked rows of values around a current value and lets the
 * user change it by dragging, flinging or tapping a row above or below the middle one. Touch
 * events move a pixel offset through scrollBy, which shifts a five-value window one row at a time
 * and updates the current value. computeScroll drives two Scrollers: one for flings, single steps
 * and rollbacks, and a decelerating one that settles the rows back onto their rest position.
 * onDraw paints each row at a size and colour taken from its distance to the middle baseline.
 * Scrolling needs the row metrics that layout computes, and a scroll adjuster can veto a change
 * when scrolling stops, which rolls the wheel back to the anchored value.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.draberen.calendar.R;

import java.util.List;
import java.util.Locale;

public class SmartisanNumberPicker extends LinearLayout {
    /**
     * Formatter instance returned by getDefaultFormatter; the picker formats through its own
     * formatter field, which starts null.
     */
    private static final DefaultFormatter DEFAULT_FORMATTER;
    /**
     * Divisor applied to the platform's maximum fling velocity, so flings are capped at one eighth
     * of it.
     */
    private static final int MAXSCROLLSPEED = 8;
    private static final int SNAP_SCROLL_DURATION = 500;
    private static final String TAG;
    private static final int TEXT_COLOR_DEFAULT;
    private static final int VALUE_CHANGE_NOTIFY_DELAY_MILLIS = 30;
    /**
     * Number of rows shown; index 2 of the visible window is the selected middle row, and layout
     * splits the height into this many slots.
     */
    private static final int VISIBLE_ELEMENTS = 5;
    private final boolean customLayout;
    private List displayValues;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private int maxFlingVelocity2;
    private int minFlingVelocity;
    private int touchSlop;
    private boolean tapPending;
    private FieldPredicate highlighter;
    private int itemHeight;
    private int itemGap;
    private int anchorValue;
    private final int minHeight;
    private final int maxHeight;
    private final int minWidth;
    private int maxWidth;
    private final boolean measureWidths;
    private int currentValue;
    private int minValue;
    private int maxValue;
    private TransferChoiceListener valueChangeListener;
    private boolean hasMoved;
    /**
     * Values for the five rows, top to bottom, with the current value at index 2; out-of-range
     * entries stay in place and get empty text.
     */
    private final int[] visibleValues;
    private int minTextSize;
    private int maxTextSize;
    private int normalTextColor;
    private int focusedTextColor;
    private int highlightTextColor;
    private boolean wrapSelectorWheel;
    private final Scroller scroller;
    private int lastScrollY;
    private MillisProvider scrollStateListener;
    private DeleteConfirmListener scrollAdjuster;
    private final Scroller decelerateScroller;
    /**
     * Baseline y of the top row at rest; stays Integer.MIN_VALUE until the first changed layout
     * sets it.
     */
    private int baseOffset;
    /**
     * Baseline y of the top row as drawn; scrollBy moves it and keeps it within about one item gap
     * of baseOffset by shifting the window.
     */
    private int scrollOffset;
    /**
     * Baseline y of the middle row at rest, the point where text reaches full size and the focused
     * colour.
     */
    private int selectedOffset;
    /**
     * Largest correction correctScroll applies in one call, equal to five rows.
     */
    private int maxScrollDelta;
    /**
     * Value a running snap animation will land on; getCurrentValue reports it while only the
     * decelerating scroller is active.
     */
    private int targetValue;
    /**
     * Scroll state passed to the listener: 0 idle, 1 dragging, 2 flinging, going by where
     * setScrollState is called.
     */
    private int scrollState;
    private final Paint paint;
    /**
     * Display text keyed by value; each value's text is filled once and the cache is cleared
     * whenever the window is rebuilt.
     */
    private final SparseArray textCache;
    private LabelFormatter formatter;
    private Runnable notifyRunnable;
    private long downTime;
    private int touchTop;
    private int touchBottom;

    static {
        DEFAULT_FORMATTER = new DefaultFormatter();
        TEXT_COLOR_DEFAULT = Color.parseColor("#545454");
        TAG = SmartisanNumberPicker.class.getSimpleName();
    }

    public static final LabelFormatter getDefaultFormatter() {
        return DEFAULT_FORMATTER;
    }

    public SmartisanNumberPicker(Context context) {
        this(context, null);
    }

    public SmartisanNumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets defaults, reads the text size from resources, and builds the shared Paint and the two
     * scrollers; the fixed -1 size limits make the size checks pass and leave width measuring on.
     */
    public SmartisanNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.textCache = new SparseArray();
        this.visibleValues = new int[VISIBLE_ELEMENTS];
        this.normalTextColor = TEXT_COLOR_DEFAULT;
        this.focusedTextColor = TEXT_COLOR_DEFAULT;
        this.highlightTextColor = TEXT_COLOR_DEFAULT;
        this.baseOffset = Integer.MIN_VALUE;
        this.scrollState = 0;
        this.targetValue = -1;
        this.highlighter = new DefaultHighlighter(this);
        this.notifyRunnable =  new CalendarSelectListener(this);
        this.anchorValue = -1;
        this.customLayout = true;
        this.minTextSize = context.getResources().getDimensionPixelSize(R.dimen.date_pick_title_textsize);
        this.maxTextSize = this.minTextSize;
        this.minHeight = -1;
        this.maxHeight = -1;
        if(this.minHeight != -1 && this.maxHeight != -1 && this.minHeight > this.maxHeight) {
            throw new IllegalArgumentException("minHeight > maxHeight");
        }

        this.minWidth = -1;
        this.maxWidth = -1;
        if(this.minWidth != -1 && this.maxWidth != -1 && this.minWidth > this.maxWidth) {
            throw new IllegalArgumentException("minWidth > maxWidth");
        }

        this.measureWidths = this.maxWidth == -1;

        // Drawing must stay enabled for onDraw to run, because this LinearLayout paints its own
        // rows.
        this.setWillNotDraw(!this.customLayout);
        ViewConfiguration configuration = ViewConfiguration.get(context.getApplicationContext());
        this.touchSlop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // Fling velocity cap in pixels per second, later used by computeCurrentVelocity.
        this.maxFlingVelocity2 = configuration.getScaledMaximumFlingVelocity() / MAXSCROLLSPEED;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(this.minTextSize);
        paint.setColor(this.normalTextColor);
        this.paint = paint;
        // Flywheel mode lets a new fling add to the speed of one still running.
        this.scroller = new Scroller(this.getContext(), null, true);
        this.decelerateScroller = new Scroller(this.getContext(), new DecelerateInterpolator(2.5f));
    }

    public void setScrollAdjuster(DeleteConfirmListener adjuster) {
        this.scrollAdjuster = adjuster;
    }

    @Override 
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(!this.customLayout) {
            super.onLayout(changed, l, t, r, b);
            return;
        }

        // Metrics depend only on size, so a layout pass without a change keeps the current offsets
        // and any scroll in progress.
        if(!changed) {
            return;
        }

        this.computeLayoutMetrics();
        this.configureFadingEdge();
    }

    @Override 
    protected void onMeasure(int wms, int hms) {
        if(!this.customLayout) {
            super.onMeasure(wms, hms);
            return;
        }

        // With the -1 limits kept here, chooseMeasureSpec hands back the parent's specs and
        // resolveMaxSize keeps the measured size.
        super.onMeasure(this.chooseMeasureSpec(wms, this.maxWidth), this.chooseMeasureSpec(hms, this.maxHeight));
        this.setMeasuredDimension(this.resolveMaxSize(this.minWidth, this.getMeasuredWidth(), wms), this.resolveMaxSize(this.minHeight, this.getMeasuredHeight(), hms));
    }

    /**
     * Stops the given scroller and jumps straight to where it would have settled, rounded to the
     * nearest row. The distance it still had to cover is added to the offset, the remainder
     * against baseOffset is taken, and if it is more than half a row it is folded to the other
     * side. Example: itemHeight 40, baseOffset 10, scrollOffset 25 and nothing left to scroll
     * gives -15, so scrollBy(0, -15) brings the offset back to 10. Returns false when the rows
     * already rest on a row boundary.
     */
    private boolean correctScroll(Scroller scroller) {
        scroller.forceFinished(true);
        int delta = scroller.getFinalY() - scroller.getCurrY();
        int newScrollOffset = (this.scrollOffset + delta) % this.itemHeight;
        int observedValue = this.baseOffset - newScrollOffset;
        if(observedValue != 0) {
            if(Math.abs(observedValue) > this.itemHeight / 2) {
                if(observedValue > 0) {
                    observedValue -= this.itemHeight;
                }
                else {
                    observedValue += this.itemHeight;
                }
            }

            int calcValue = observedValue + delta;
            if(Math.abs(calcValue) > this.maxScrollDelta) {
                if(calcValue > 0) {
                    calcValue = this.maxScrollDelta;
                }
                else {
                    calcValue = -this.maxScrollDelta;
                }
            }

            // A correction beyond five rows is capped so one call never jumps further than the
            // visible wheel.
            this.scrollBy(0, calcValue);
            return true;
        }

        return false;
    }

    @Override 
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = true;
        if(!this.customLayout || !this.isEnabled()) {
            return false;
        }

        switch(event.getActionMasked()) {
            // ACTION_DOWN is the only event taken from children; later events of the gesture
            // arrive at onTouchEvent.
            case 0: {
                this.lastY = this.downY = event.getY();
                this.downTime = event.getEventTime();
                this.hasMoved = false;
                this.tapPending = false;
                // Keeps parents such as scrolling containers from taking over the vertical drag.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                // A press during a fling or step stops it where it is and reports idle; a press
                // during a snap only stops it; only a press on a still wheel within
                // touchTop..touchBottom is marked tapPending.
                if(!this.scroller.isFinished()) {
                    this.scroller.forceFinished(true);
                    this.decelerateScroller.forceFinished(true);
                    this.setScrollState(0);
                }
                else {
                    if(!this.decelerateScroller.isFinished()) {
                        this.scroller.forceFinished(true);
                        this.decelerateScroller.forceFinished(true);
                    }
                    else {
                        if(this.downY >= this.touchTop && this.downY <= this.touchBottom) {
                            this.tapPending = true;
                        }
                    }
                }

                break;
            }
            default: {
                intercepted = false;
                break;
            }
        }

        return intercepted;
    }

    @Override 
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        if(this.isEnabled() && this.customLayout) {
            if(this.velocityTracker == null) {
                this.velocityTracker = VelocityTracker.obtain();
            }

            this.velocityTracker.addMovement(event);
            switch(event.getActionMasked()) {
                // ACTION_UP: a fast release flings, a slow drag or long press snaps to the nearest
                // row, and a quick short tap outside the pending band moves one row towards the
                // tapped side.
                case 1: {
                    VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity in pixels per second, capped at maxFlingVelocity2.
                    velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity2);
                    int velocity = (int)velocityTracker.getYVelocity();
                    if(Math.abs(velocity) > this.minFlingVelocity) {
                        this.flingScroll(velocity);
                        this.setScrollState(2);
                    }
                    else {
                        int y = ((int)event.getY());
                        int deltaDown = ((int)Math.abs(y - this.downY));
                        long deltaTime = event.getEventTime() - this.downTime;
                        // Movement beyond the touch slop or a hold past the tap timeout counts as
                        // a drag, so the rows settle where they are instead of stepping.
                        if(deltaDown > this.touchSlop || deltaTime >= ViewConfiguration.getTapTimeout()) {
                            this.smoothSnapToBase();
                        }
                        else if(!this.tapPending) {
                            // rows away from the middle row that was tapped
                            int targetValue = y / this.itemHeight - 2;
                            if(targetValue > 0) {
                                this.smoothStep(true);
                            }
                            else if(targetValue < 0) {
                                this.smoothStep(false);
                            }
                        }
                        else {
                            this.tapPending = false;
                        }

                        // Reporting idle here also lets the scroll adjuster check the value and
                        // may start a rollback.
                        this.setScrollState(0);
                    }

                    // The tracker is released after each gesture and obtained again on the next
                    // event.
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                    break;
                }
                // ACTION_MOVE: the first move past the slop only switches to dragging; later moves
                // scroll by the finger's change since the last event.
                case 2: {
                    if(!this.hasMoved) {
                        float currentMoveY = event.getY();
                        if(this.scrollState != 1) {
                            int deltaMoveY = ((int)Math.abs(currentMoveY - this.downY));
                            if(deltaMoveY > this.touchSlop) {
                                this.setScrollState(1);
                            }
                        }
                        else {
                            this.scrollBy(0, ((int)(currentMoveY - this.lastY)));
                            this.invalidate();
                        }

                        this.lastY = currentMoveY;
                    }

                    break;
                }
                default: {
                    break;
                }
            }

            return handled;
        }

        return false;
    }

    @Override
    public void computeScroll() {
        // The fling/step scroller takes priority; the decelerating scroller runs only when the
        // first is idle.
        Scroller scroller = this.scroller;
        if(scroller.isFinished()) {
            scroller = this.decelerateScroller;
            if(scroller.isFinished()) {
                return;
            }
        }

        scroller.computeScrollOffset();
        int currentScrollY = scroller.getCurrY();
        // A zero lastScrollY marks a freshly started scroll, so the first frame starts from the
        // scroller's start Y; this is needed for upward flings, which start at Integer.MAX_VALUE.
        if(this.lastScrollY == 0) {
            this.lastScrollY = scroller.getStartY();
        }

        // Only the change since the last frame is applied, since scrollBy adds to the current
        // offset.
        this.scrollBy(0, currentScrollY - this.lastScrollY);
        this.lastScrollY = currentScrollY;
        if(scroller.isFinished()) {
            this.onScrollFinished(scroller);
        }
        else {
            this.invalidate();
        }
    }

    /**
     * Moves the drawn rows rather than the view's own scroll position: a positive y moves rows
     * down and brings lower values in. Without wrapping, the offset is pinned to baseOffset once
     * the middle value reaches minValue or maxValue in the scroll direction. Each time the offset
     * passes baseOffset by more than itemGap, one row's height is taken back and the window shifts
     * by one value. Example: itemGap 30, itemHeight 50, baseOffset 10 and offset 45 becomes -5,
     * the window shifts back and the current value drops by one.
     */
    @Override
    public void scrollBy(int x, int y) {
        int[] values = this.visibleValues;
        int deltaY = y;
        if(!this.wrapSelectorWheel && deltaY > 0 && values[2] <= this.minValue) {
            this.scrollOffset = this.baseOffset;
        }
        else if(!this.wrapSelectorWheel && deltaY < 0 && values[2] >= this.maxValue) {
            this.scrollOffset = this.baseOffset;
        }
        else {
            this.scrollOffset += deltaY;
            while(this.scrollOffset - this.baseOffset > this.itemGap) {
                this.scrollOffset -= this.itemHeight;
                this.scrollWindowBackward(values);
                // Each row crossed changes the value with notify set, so listeners hear every
                // intermediate value during a drag or fling.
                this.changeValue(values[2], true);
                if(!this.wrapSelectorWheel && values[2] <= this.minValue) {
                    this.scrollOffset = this.baseOffset;
                }
            }

            while(this.scrollOffset - this.baseOffset < -this.itemGap) {
                this.scrollOffset += this.itemHeight;
                this.scrollWindowForward(values);
                this.changeValue(values[2], true);
                if(!this.wrapSelectorWheel && values[2] >= this.maxValue) {
                    this.scrollOffset = this.baseOffset;
                }
            }
        }
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 0f;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0f;
    }

    public void setScrollStateListener(MillisProvider listener) {
        this.scrollStateListener = listener;
    }

    public void setValueChangeListener(TransferChoiceListener listener) {
        this.valueChangeListener = listener;
    }

    /**
     * Setting the same formatter again is skipped; a new one clears and rebuilds the cached text
     * so rows show the new format.
     */
    public void setFormatter(LabelFormatter newFormatter) {
        if(newFormatter == this.formatter) {
            return;
        }

        this.formatter = newFormatter;
        this.rebuildVisibleValues();
    }

    /**
     * Changes the value without notifying the listener; the first call also sets the anchor that a
     * vetoed scroll rolls back to.
     */
    public void setValue(int value) {
        this.changeValue(value, false);
        if(this.anchorValue == -1) {
            this.anchorValue = value;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lastPrintX;
        float currentPrintY;

        if(!this.customLayout) {
            super.onDraw(canvas);
            return;
        }

        // Rows start at the current top baseline and go down one itemHeight each, centred
        // horizontally.
        currentPrintY = this.scrollOffset;
        lastPrintX = (this.getRight() - this.getLeft()) / 2;
        int[] values = this.visibleValues;
        for(int index = 0; index < values.length; ++index) {
            int value = values[index];
            // Every visible value has been put in the cache by rebuildVisibleValues or a window
            // shift, so the lookup yields its text, empty for values outside the range.
            String format = ((String)this.textCache.get(value));
            float textSize = this.getTextSizeAt(((int)currentPrintY));
            this.paint.setTextSize(textSize);
            int textColor = this.getTextColorAt(((int)currentPrintY));
            // A highlighter match overrides the distance-based colour but keeps the interpolated
            // size.
            if(this.highlighter.matches(value, format)) {
                this.paint.setColor(this.highlightTextColor);
            }
            else {
                this.paint.setColor(textColor);
            }

            canvas.drawText(format, lastPrintX, currentPrintY, this.paint);

            currentPrintY += this.itemHeight;
        }
    }

    public void setHighlighter(FieldPredicate highlighter) {
        this.highlighter = highlighter;
    }

    @Override 
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(SmartisanNumberPicker.class.getName());
        event.setScrollable(true);
        // Reports the scroll position as (minValue + currentValue) * itemHeight.
        event.setScrollY((this.minValue + this.currentValue) * this.itemHeight);
    }

    /**
     * Returns the parent's spec when no limit is set; otherwise AT_MOST becomes EXACTLY at the
     * smaller of the two sizes, UNSPECIFIED becomes EXACTLY at the limit, and EXACTLY is kept.
     */
    private int chooseMeasureSpec(int measureSpec, int predefined) {
        int sizeSpecMode;
        int sizeSpecSize;
        if(predefined == -1) {
            return measureSpec;
        }

        sizeSpecSize = View.MeasureSpec.getSize(measureSpec);
        sizeSpecMode = View.MeasureSpec.getMode(measureSpec);
        switch(sizeSpecMode) {
            case -2147483648: {
                return View.MeasureSpec.makeMeasureSpec(Math.min(sizeSpecSize, predefined), 1073741824);
            }
            case 0: {
                return View.MeasureSpec.makeMeasureSpec(predefined, 1073741824);
            }
            case 1073741824: {
                return measureSpec;
            }
        }

        throw new IllegalArgumentException("Unknown measure mode: " + sizeSpecMode);
    }

    private int resolveMaxSize(int minSize, int defaultSize, int measureSpec) {
        // With no minimum (-1) the measured size is kept; otherwise the larger of minimum and
        // measured size is resolved against the spec.
        return minSize != -1 ? this.resolveSizeAndState(Math.max(minSize, defaultSize), measureSpec, 0) : defaultSize;
    }

    /**
     * Refills the window from the value returned by getCurrentValue, so while a snap is running it
     * centres on the value the snap will reach. Example: current 5 without wrapping gives 3, 4, 5,
     * 6, 7; with wrapping each slot is passed through wrapValue.
     */
    private void rebuildVisibleValues() {
        this.textCache.clear();
        int currentValue = this.getCurrentValue();
        int[] values = this.visibleValues;
        int index = 0;
        while(index < this.visibleValues.length) {
            int value = index - 2 + currentValue;
            if(this.wrapSelectorWheel) {
                value = this.wrapValue(value);
            }

            values[index] = value;
            this.cacheText(values[index]);
            ++index;
        }
    }

    /**
     * Wraps or clamps the value into range, stores it, and refreshes the window and drawing; the
     * early return skips all of this, notifications included, when the value is unchanged before
     * wrapping or clamping.
     */
    private void changeValue(int value, boolean notify) {
        if(this.currentValue == value) {
            return;
        }

        int oldValue = this.currentValue;
        if(this.wrapSelectorWheel) {
            value = this.wrapValue(value);
        }
        else {
            value = Math.min(Math.max(value, this.minValue), this.maxValue);
        }

        this.currentValue = value;
        if(notify) {
            // The runnable is posted after 30 ms, while the value listener is called right away
            // with the old and new values.
            this.postDelayed(this.notifyRunnable, VALUE_CHANGE_NOTIFY_DELAY_MILLIS);
            this.notifyValueChanged(oldValue, value);
        }

        this.rebuildVisibleValues();
        this.invalidate();
    }

    /**
     * Steps one row with a 300 ms animation. A scroll already running is first ended at its
     * nearest row, trying the fling scroller and then the snap scroller, so the step starts from a
     * row boundary. Forward uses a negative distance, moving rows up so the next higher value
     * reaches the middle.
     */
    private void smoothStep(boolean forward) {
        if(!this.customLayout) {
            if(forward) {
                this.changeValue(this.currentValue + 1, true);
            }
            else {
                this.changeValue(this.currentValue - 1, true);
            }
        }
        else {
            if(!this.correctScroll(this.scroller)) {
                this.correctScroll(this.decelerateScroller);
            }

            this.lastScrollY = 0;
            if(forward) {
                this.scroller.startScroll(0, 0, 0, -this.itemHeight, 300);
            }
            else {
                this.scroller.startScroll(0, 0, 0, this.itemHeight, 300);
            }

            this.invalidate();
        }
    }

    /**
     * Splits the height into five equal slots of text size plus gap and puts the middle row's
     * baseline at the vertical centre. Example: height 300 and text size 40 give gap (300 - 200) /
     * 5 = 20, itemHeight 60, baseOffset (300 + 40) / 2 - 120 = 50 and selectedOffset 170, so rows
     * rest at 50, 110, 170, 230 and 290.
     */
    private void computeLayoutMetrics() {
        this.rebuildVisibleValues();
        int remainSpace = this.minTextSize * this.visibleValues.length;
        this.itemGap = ((int)(((float)(this.getBottom() - this.getTop() - remainSpace)) / this.visibleValues.length + 0.5f));
        this.itemHeight = this.itemGap + this.minTextSize;
        this.maxScrollDelta = this.itemHeight * VISIBLE_ELEMENTS;
        int offset = (this.getHeight() + this.minTextSize) / 2 - this.itemHeight * 2;
        this.baseOffset = offset;
        this.selectedOffset = this.baseOffset + this.itemHeight * 2;
        this.scrollOffset = offset;
    }

    private void configureFadingEdge() {
        this.setVerticalFadingEdgeEnabled(true);
        // Fade length reaches from each edge to the middle row; both fade strengths are returned
        // as 0.
        this.setFadingEdgeLength((this.getBottom() - this.getTop() - this.minTextSize) / 2);
    }

    /**
     * When a fling or step ends, the rows are snapped to the nearest row boundary before reporting
     * idle; when a snap ends, idle is reported directly.
     */
    private void onScrollFinished(Scroller finishedScroller) {
        if(finishedScroller == this.scroller) {
            if(!this.smoothSnapToBase()) {
            }

            this.setScrollState(0);
        }
        else {
            if(this.scrollState != 1) {
            }

            this.setScrollState(0);
        }
    }

    /**
     * Going idle with no snap running checks the scroll adjuster: if it refuses the change the
     * wheel rolls back to anchorValue, otherwise the current value becomes the new anchor. The
     * listener hears only actual state changes, but the adjuster check runs on every idle call.
     */
    private void setScrollState(int state) {
        if(state == 0 && this.decelerateScroller.isFinished()) {
            if(this.scrollAdjuster != null && !this.scrollAdjuster.canChangeValue()) {
                this.snapToValue();
            }
            else {
                this.anchorValue = this.currentValue;
            }
        }

        if(this.scrollState == state) {
            return;
        }

        this.scrollState = state;
        if(this.scrollStateListener == null) {
            return;
        }

        this.scrollStateListener.onScrollStateChange(this, state);
    }

    /**
     * Rolls the wheel back from currentValue to anchorValue over 500 ms after ending any running
     * scroll at its nearest row. A positive delta becomes a positive scroll, which brings lower
     * values in. Only called when scrollAdjuster is set.
     */
    private void snapToValue() {
        this.lastScrollY = 0;
        this.correctScroll(this.scroller);
        this.correctScroll(this.decelerateScroller);
        int capacity = this.maxValue - this.minValue;
        int delta = this.currentValue - this.anchorValue;
        // go the shorter way around a long wheel
        if(this.wrapSelectorWheel) {
            if(Math.abs(delta) > capacity / 2) {
                if(delta > 0) {
                    delta -= capacity + 1;
                }
                else {
                    delta += capacity + 1;
                }
            }
        }

        this.scrollAdjuster.onRestoreScroll(SNAP_SCROLL_DURATION);
        this.scroller.startScroll(0, 0, 0, delta * this.itemHeight, SNAP_SCROLL_DURATION);
        this.invalidate();
    }

    /**
     * Downward flings start at 0 and upward ones at Integer.MAX_VALUE with bounds 0 to
     * Integer.MAX_VALUE, so the scroller has room to move either way; computeScroll only uses the
     * change between frames.
     */
    private void flingScroll(int velocityY) {
        this.lastScrollY = 0;
        if(velocityY > 0) {
            this.scroller.fling(0, 0, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
        }
        else {
            this.scroller.fling(0, Integer.MAX_VALUE, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
        }

        this.invalidate();
    }

    /**
     * Maps a value just past either end to the other end. Examples with min 1 and max 12: 13 gives
     * 1 + 1 % 12 - 1 = 1, and 0 gives 12 - 1 % 11 + 1 = 12; with min 0 and max 59, 60 gives 0 and
     * -1 gives 59.
     */
    private int wrapValue(int value) {
        if(value > this.maxValue) {
            value = this.minValue + (value - this.maxValue) % this.maxValue - 1;
        }
        else if(value < this.minValue) {
            value = this.maxValue - (this.minValue - value) % (this.maxValue - this.minValue) + 1;
        }

        return value;
    }

    /**
     * Shifts the window up one row and appends the value after the new fourth entry, wrapping from
     * maxValue to minValue when wrapping is on.
     */
    private void scrollWindowForward(int[] values) {
        int index = 0;
        while(index < values.length - 1) {
            values[index] = values[index + 1];
            ++index;
        }

        int value = values[values.length - 2] + 1;
        if(this.wrapSelectorWheel && value > this.maxValue) {
            value = this.minValue;
        }

        values[values.length - 1] = value;
        this.cacheText(value);
    }

    /**
     * Shifts the window down one row and puts the value before the new second entry at the top,
     * wrapping from minValue to maxValue when wrapping is on.
     */
    private void scrollWindowBackward(int[] values) {
        int index = values.length - 1;
        while(index > 0) {
            values[index] = values[index - 1];
            --index;
        }

        int value = values[1] - 1;
        if(this.wrapSelectorWheel && value < this.minValue) {
            value = this.maxValue;
        }

        values[0] = value;
        this.cacheText(value);
    }

    private void cacheText(int value) {
        String text = (String)this.textCache.get(value);
        if(text == null) {
            // Values outside the range get empty text; display strings are indexed from minValue,
            // so value minValue reads entry 0.
            text = (value < this.minValue || value > this.maxValue) ? "" : (this.displayValues == null ? this.formatValue(value) : ((String)this.displayValues.get(value - this.minValue)));
            this.textCache.put(value, text);
        }
    }

    private String formatValue(int value) {
        return this.formatter != null ? this.formatter.formatValue(value) : formatNumber(value);
    }

    private void notifyValueChanged(int oldValue, int newValue) {
        if(this.valueChangeListener == null) {
            return;
        }

        // The listener receives currentValue, which changeValue has already set to newValue.
        this.valueChangeListener.onValueChange(this, oldValue, this.currentValue);
    }

    private static String formatNumber(int value) {
        return String.format(Locale.getDefault(), "%d", new Object[]{Integer.valueOf(value)});
    }

    /**
     * Starts a 500 ms decelerating scroll that lands the rows on the nearest row boundary and
     * records the value it will land on. Example: itemHeight 60 and delta 40 is more than 30, so
     * delta becomes -20 and the target is currentValue + 1, wrapped. Returns false and leaves the
     * offset alone when it is already at rest.
     */
    private boolean smoothSnapToBase() {
        int delta = this.baseOffset - this.scrollOffset;
        if(delta != 0) {
            this.lastScrollY = 0;
            if(Math.abs(delta) > this.itemHeight / 2) {
                int direction = delta > 0 ? 1 : 0;
                delta += direction != 0 ? -this.itemHeight : this.itemHeight;
                this.targetValue = this.wrapValue(direction != 0 ? this.currentValue + 1 : this.currentValue - 1);
            }
            else {
                this.targetValue = this.currentValue;
            }

            this.decelerateScroller.startScroll(0, 0, 0, delta, 500);
            this.invalidate();
            return true;
        }

        this.targetValue = this.currentValue;
        return false;
    }

    /**
     * Grows the text linearly from minTextSize one row away to maxTextSize at the middle baseline.
     * Example: min 40, max 60, itemHeight 60 and selectedOffset 170 give 50 at y 140 and 60 at y
     * 170.
     */
    private float getTextSizeAt(int pos) {
        if(pos > this.selectedOffset - this.itemHeight && pos < this.selectedOffset + this.itemHeight) {
            float value = 0f;
            if(pos < this.selectedOffset) {
                value = (float)(this.minTextSize + (1.0 * (((double)(pos - (this.selectedOffset - this.itemHeight))) / this.itemHeight) * (this.maxTextSize - this.minTextSize)));
            }

            if(pos >= this.selectedOffset) {
                value = (float)(this.minTextSize + (1.0 * (((double)(this.selectedOffset + this.itemHeight - pos)) / this.itemHeight) * (this.maxTextSize - this.minTextSize)));
            }

            return value;
        }

        return this.minTextSize;
    }

    /**
     * Stores the sizes only; onDraw uses them on the next draw, and row spacing follows
     * minTextSize on the next changed layout.
     */
    public void setTextSize(int minSize, int maxSize) {
        if(minSize < 0 || maxSize < 0) {
            throw new IllegalArgumentException("the text size mus be >= 0 ");
        }

        this.minTextSize = minSize;
        this.maxTextSize = maxSize;
    }

    /**
     * Clamps the current value into the new range and enables wrapping only when the range spans
     * more than five rows, then rebuilds the window and remeasures text.
     */
    public void setMaxValue(int value) {
        if(this.maxValue == value) {
            return;
        }

        if(value < 0) {
            throw new IllegalArgumentException("maxValue must be >= 0");
        }

        this.maxValue = value;
        if(this.maxValue < this.currentValue) {
            this.currentValue = this.maxValue;
        }

        this.setWrapSelectorWheel(this.maxValue - this.minValue > this.visibleValues.length);
        this.rebuildVisibleValues();
        this.updateTextWidth();
        this.invalidate();
    }

    public int getCurrentValue() {
        // During a snap with no fling or step running, this reports the value the snap will land
        // on rather than the one under the middle row.
        return this.scroller.isFinished() && !this.decelerateScroller.isFinished() ? this.targetValue : this.currentValue;
    }

    /**
     * Mirrors setMaxValue for the lower bound: rejects negatives, raises the current value if
     * needed and updates wrapping.
     */
    public void setMinValue(int value) {
        if(this.minValue == value) {
            return;
        }

        if(value < 0) {
            throw new IllegalArgumentException("minValue must be >= 0");
        }

        this.minValue = value;
        if(this.minValue > this.currentValue) {
            this.currentValue = this.minValue;
        }

        this.setWrapSelectorWheel(this.maxValue - this.minValue > this.visibleValues.length);
        this.rebuildVisibleValues();
        this.updateTextWidth();
        this.invalidate();
    }

    public void setWrapSelectorWheel(boolean wrap) {
        // wrapping is only allowed when there are more values than visible rows
        boolean wrappable = this.maxValue - this.minValue >= this.visibleValues.length;
        // Turning wrapping off is always accepted; turning it on is ignored unless the range is at
        // least five values wide.
        if((!wrap || wrappable) && this.wrapSelectorWheel != wrap) {
            this.wrapSelectorWheel = wrap;
        }
    }

    /**
     * Blends each ARGB channel from the normal colour towards the focused colour by how close the
     * row is to the middle baseline. Example: itemHeight 60 and selectedOffset 170 give a weight
     * of (140 - 110) / 60 = 0.5 at y 140, so each channel lands halfway; rows a full row or more
     * away use the normal colour.
     */
    private int getTextColorAt(int pos) {
        int targetColor = 0;
        if(pos > this.selectedOffset - this.itemHeight && pos < this.selectedOffset + this.itemHeight) {
            targetColor = this.focusedTextColor;
            if(pos != this.selectedOffset) {
                float alpha = 0f;
                if(pos < this.selectedOffset) {
                    alpha = (pos - (this.selectedOffset - this.itemHeight)) * 1.0f / this.itemHeight;
                }

                if(pos >= this.selectedOffset) {
                    alpha = (this.selectedOffset + this.itemHeight - pos) * 1.0f / this.itemHeight;
                }

                // interpolate each ARGB channel from the normal towards the focused color
                int normalR = this.normalTextColor >> 16 & 255;
                int normalG = this.normalTextColor >> 8 & 255;
                int normalB = this.normalTextColor & 255;
                int normalA = this.normalTextColor >> 24;
                int finalR = (int)(((this.focusedTextColor >> 16 & 255) - normalR) * alpha + normalR);
                int finalG = (int)(((this.focusedTextColor >> 8 & 255) - normalG) * alpha + normalG);
                int finalB = (int)(((this.focusedTextColor & 255) - normalB) * alpha + normalB);
                int finalA = (int)(((this.focusedTextColor >> 24) - normalA) * alpha + normalA);
                targetColor = finalR << 16 | 0 | finalG << 8 | finalB | (finalA << 24);
            }

            return targetColor;
        }

        return this.normalTextColor;
    }

    /**
     * Colours are read on every draw, so changes show on the next invalidate.
     */
    public void setTextColors(int normalColor, int focusColor, int highlightColor) {
        this.normalTextColor = normalColor;
        this.focusedTextColor = focusColor;
        this.highlightTextColor = highlightColor;
    }

    public List getDisplayValues() {
        return this.displayValues;
    }

    /**
     * Display strings replace formatted numbers for values min to max, so the list needs at least
     * maxValue - minValue + 1 entries.
     */
    public void setDisplayValues(List values) {
        if(this.displayValues == values) {
            return;
        }

        this.displayValues = values;
        this.rebuildVisibleValues();
    }

    /**
     * Estimates the widest label: without display strings, the widest digit times the number of
     * digits in maxValue (59 gives two), otherwise the widest display string measured with the
     * current paint.
     */
    private void updateTextWidth() {
        if(!this.measureWidths) {
            return;
        }

        float maxTextWidth = 0f;
        if(this.displayValues == null) {
            int digit = 0;
            float maxDigitWidth = 0f;
            while(digit <= 9) {
                float digitWidth = this.paint.measureText(formatNumber(digit));
                if(digitWidth > maxDigitWidth) {
                    maxDigitWidth = digitWidth;
                }

                ++digit;
            }

            int numberOfDigits = 0;
            int current = this.maxValue;
            while(true) {
                if(current <= 0) {
                    break;
                }

                current /= 10;
                ++numberOfDigits;
            }

            maxTextWidth = ((int)(maxDigitWidth * numberOfDigits));
        }
        else {
            int valueCount = this.displayValues.size();
            int index = 0;
            while(index < valueCount) {
                float valueWidth = this.paint.measureText((String)this.displayValues.get(index));
                if(valueWidth > maxTextWidth) {
                    maxTextWidth = valueWidth;
                }

                ++index;
            }
        }
    }
}
