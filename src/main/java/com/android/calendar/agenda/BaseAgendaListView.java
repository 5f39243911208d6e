/*
 * A ListView that decides, for each touch sequence, whether touches go to an open MarkAchievedView
 * row or to list scrolling. It also draws a header drawable above rows that are being removed.
 * AgendaGestureListener, fed from handleTouchIntercept, records gestureState. Horizontal scrolls
 * and touches on an unsettled focused mark are left to the children. Other gestures use ListView's
 * own interception, which closes the focused mark when the list takes the touch.
 * dispatchTouchEvent closes an open mark on a touch outside it, swallows every event while touch
 * is locked, and drops extra pointers that land on a different row.
 */
package com.android.calendar.agenda;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.List;

/*
 list view that tracks gestures to decide whether touches go to the marks of its items
 */
public class BaseAgendaListView extends ListView {

    // gesture states set by AgendaGestureListener
    static final int GESTURE_DOWN = 0;
    static final int GESTURE_SINGLE_TAP_UP = 1;
    static final int GESTURE_HORIZONTAL_SCROLL = 2;
    static final int GESTURE_VERTICAL_SCROLL = 3;
    static final int GESTURE_LONG_PRESS = 4;
    static final int GESTURE_HORIZONTAL_FLING = 5;
    static final int GESTURE_VERTICAL_FLING = 6;

    GestureDetector gestureDetector;
    /**
     * Stays -1 until the first gesture, and is then overwritten by each detector callback.
     */
    int gestureState = -1; //see AgendaGestureListener
    final Rect hitRect = new Rect();
    /**
     * Set on a down that closed a mark. Because dispatchTouchEvent reads the old value first,
     * every later event of that sequence returns true unseen. The next down clears it.
     */
    boolean consumed; // if true, touch events are swallowed
    boolean touchLocked = false;
    /**
     * Ids of secondary pointers swallowed in the current sequence. It is cleared on each new down.
     */
    private List pointerIds = new ArrayList();
    private boolean horizontalScroll;
    /**
     * The row under the first finger of the sequence, compared against rows hit by later pointers.
     */
    private View lastView;
    private MarkAchievedView activeMark;
    private Drawable headerDrawable;//objects used by draw
    protected ListAnimator itemAnimator;
    private ViewSwapAnimator overlay;
    /**
     * Set on the down of a sequence that lands inside the unsettled focused mark. While it is set,
     * the list never intercepts.
     */
    private boolean markHit;
    private ScrollCallback scrollListener;
    private ViewGroup container; //container that holds the overlay
    private boolean scrollLocked;

    public BaseAgendaListView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }
    public BaseAgendaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BaseAgendaListView(Context context) {
        super(context);
        initialize();
    }

    protected List getHeaderPositions() {
        // While the overlay animates, its hidden positions take priority over the animator's
        // pending ones. Both can be null, which drawHeaders skips.
        if(overlay!=null && overlay.isAnimating())
            return overlay.getHiddenPositions();
       return itemAnimator.getPendingPositions();
    }

    public ListAnimator getItemAnimator()
    {
        return itemAnimator;
    }
    @Override
    public void setAdapter(ListAdapter adapter)
    {
        super.setAdapter(adapter);
    }

    @Override
    public void draw(Canvas canvas) {
        // Headers are drawn before the children so the rows paint over them. Each header sits just
        // above its row's top, shifted by the row's translationY.
        drawHeaders(canvas, getHeaderPositions());//inline headers

        // Scrolled past the top, the header ends at content y 0, which fills the gap that opens
        // above the first row.
        if (getScrollY() < 0)
            drawHeader(canvas, getHeaderDrawable(), 0);
        super.draw(canvas);

        // The shadow is drawn after the children so it stays on top of them.
        if(overlay!=null && overlay.isAnimating())
            overlay.drawShadow(canvas, getHeaderDrawable());
    }

    private void drawHeaders(Canvas canvas, List positions) {
        if (positions!=null) {
            Drawable drawable = getHeaderDrawable();
            for(Integer value:(List<Integer>)positions) {
                // Positions are adapter positions, converted to child indexes. Rows that are off
                // screen give null and are skipped.
                int index = value - getFirstVisiblePosition();
                View view = getChildAt(index);
                if (view != null) {
                    float top = view.getTop();
                    drawHeader(canvas, drawable, (int) (top + view.getTranslationY()));
                }
            }
        }
    }

    private void drawHeader(Canvas canvas, Drawable drawable, int top) {
        // The header takes its intrinsic height directly above top, across the full width. For
        // example, top 300 and height 12 give bounds 288 to 300.
        drawable.setBounds(0, top - drawable.getIntrinsicHeight(), getWidth(), top);
        drawable.draw(canvas);
    }

    private Drawable getHeaderDrawable() {
        if (headerDrawable == null)
            headerDrawable = getContext().getResources().getDrawable(R.drawable.calendar_event_list_item_header);
        return headerDrawable;
    }

    /**
     * Every constructor calls this, so itemAnimator and gestureDetector are always set before any
     * draw or touch.
     */
    protected void initialize() {
        itemAnimator = new ListAnimator(this, getContext());
        setLongClickable(true);
        setChoiceMode(CHOICE_MODE_SINGLE);
        gestureDetector = new GestureDetector(getContext(), new AgendaGestureListener(this));

    }

    /**
     * Only x >= 0 qualifies. The slope |y/x| must then be below 0.8, which is an angle under about
     * 38.7 degrees. Negating y leaves that test unchanged. For example, (10, 5) gives -0.5, so it
     * is true, while (10, 9) and (-10, 5) are false. At x 0 the ratio is infinite or NaN, so the
     * result is false.
     */
    static boolean isMostlyHorizontal(float x, float y) {
        boolean ret = false;
        y=-y;
        if (!(x < 0)) { //X>=0
            float tan = y / x;
            if (tan < 0.8 && tan > -0.8)
                ret = true;
        }

        return ret;
    }

    /**
     * Remembered so that a later ACTION_POINTER_DOWN in dispatchTouchEvent knows whether the list
     * has taken the sequence.
     */
    private boolean intercepted;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e)
    {
        // Until an AgendaListAdapter reports its data loaded, plain ListView interception applies
        // and no gestures are tracked.
        if (!isDataReady()) {
            intercepted = super.onInterceptTouchEvent(e);
            return intercepted;

        } else {
            intercepted = handleTouchIntercept(e);
            return intercepted;
        }
    }

    public void setScrollListener(ScrollCallback callback) {

        this.scrollListener = callback;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY)
    {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if(scrollListener!=null)
            scrollListener.onScrollState(getScrollState());
    }

    public boolean handleTouchIntercept(MotionEvent e) {
        // The detector runs first so that gestureState already reflects this event.
        gestureDetector.onTouchEvent(e);
        View focusedChild = getFocusedChild();
        if (gestureState == GESTURE_DOWN) {
            // Per-sequence flags are reset only on the down, and they then hold for every later
            // event of the sequence.
            markHit = false;
            horizontalScroll = false;
            if (focusedChild != null
                    && focusedChild instanceof MarkAchievedView
                    && !((MarkAchievedView) focusedChild).isSettled()) {
                focusedChild.getHitRect(hitRect);

                if (hitRect.contains((int) e.getX(), (int) e.getY()))
                    markHit = true;
            }
        }
        if (markHit || horizontalScroll)
            return false;

        // Horizontal scrolls and flings stay with the children for the rest of the sequence.
        if (gestureState == GESTURE_HORIZONTAL_SCROLL
                || gestureState == GESTURE_HORIZONTAL_FLING) {
            horizontalScroll = true;
            return false;
        }
        else {

            // Other gestures go to ListView. When it takes the touch, the focused mark is closed
            // so it doesn't stay open while the list scrolls.
            boolean ret = super.onInterceptTouchEvent(e);
            if (ret) {
                if (focusedChild != null && focusedChild instanceof MarkAchievedView)
                    ((MarkAchievedView) focusedChild).closeWithAnimation();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener!=null)
            scrollListener.onScrollState(getScrollState());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While touch is locked, Back is consumed with nothing done. Otherwise an unsettled
            // active mark is closed and forgotten.
            if (touchLocked)
                return true;
            else if (activeMark != null && !activeMark.isSettled()) {
                activeMark.closeWithAnimation();
                activeMark = null;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setActiveMark(MarkAchievedView activeMark) {
        this.activeMark = activeMark;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Locking swallows even the down, so neither the children nor ListView see anything until
        // unlockTouch.
        if (touchLocked)
            return true;

        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        int id = event.getPointerId(actionIndex);

        // This is consumed's value from before this event, so it is true only for events that
        // follow a down which closed a mark.
        boolean eventConsumed = consumed;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                consumed = false;

                ListAdapter adapter = getAdapter();

                if (adapter instanceof AgendaListAdapter)
                    ((AgendaListAdapter) adapter).onTouchStarted();
                View view = getFocusedChild();
                if (view != null
                        && view instanceof MarkAchievedView
                        && !((MarkAchievedView) view).isSettled()) {

                    view.getHitRect(hitRect);

                    // A down outside the open focused mark only closes it, and the rest of that
                    // sequence is swallowed.
                    if (!isTouchOn(view, event)) {
                        ((MarkAchievedView) view).closeWithAnimation();
                        return consumed = true;
                    }

                }
                // When no child holds focus, the mark set through setActiveMark gets the same
                // outside-touch handling.
                if (view == null && activeMark != null && !activeMark.isSettled()) {
                    if (!isTouchOn(activeMark, event)) {
                        activeMark.closeWithAnimation();
                        activeMark = null;
                        return consumed = true;
                    }
                }

                //accept starting a new sequence with touch down
                eventConsumed = false;
                pointerIds.clear();
                lastView = findTouchedChild(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Extra pointers are filtered only when getScrollState is 0. If the list hasn't
                // intercepted and the new finger lands on a row other than the first finger's, or
                // on no row, its id is recorded. Events whose action pointer is recorded are
                // swallowed. Any other new pointer clears the list.
                if(getScrollState()==0)
                {
                    if(!intercepted && lastView != findTouchedChild(event))
                        pointerIds.add(id);
                    else if(pointerIds.size()>0)
                        pointerIds.clear();
                }
                break;
        }
        // Recorded pointers are matched by the id at the action index, which is pointer 0 for move
        // events.
        return eventConsumed || pointerIds.contains(id) ? true : super.dispatchTouchEvent(event);
    }

    /*
     * 2: scrolled past the top or first child below the top, 1: first child above the top
     * and last child above the bottom, 0: otherwise
     */
    public int getScrollState() {
        int scrollY = getScrollY();
        if (scrollY < 0) {
            return 2;
        } else {
            int childCount = getChildCount();
            // With no children, and scrollY not negative, the state is 0.
            if (childCount > 0) {
                if (getChildAt(0).getTop() > 0) {
                    return 2;
                } else {
                    if (getChildAt(0).getTop() < 0
                            && getChildAt(childCount - 1).getBottom() < getHeight())
                        return 1;
                }
            }
            return 0;
        }
    }

    public boolean isDataReady() {
        ListAdapter adapter = getAdapter();
        // Adapters other than AgendaListAdapter always count as loaded.
        if (adapter instanceof AgendaListAdapter)
            return ((AgendaListAdapter) adapter).isDataLoaded(); else
            return true;
    }

    ////utility methods below
    private View findTouchedChild(MotionEvent event) {
        int childCount = getChildCount();
        // Returns the first child whose hit rect contains the action pointer, or null when no
        // child does.
        for (int i = 0; i != childCount; i++) {
            View child = getChildAt(i);
            if (isTouchOn(child, event))
                return child;
        }
        return null;
    }

    /**
     * This uses the action pointer, so on ACTION_POINTER_DOWN it tests the new finger. It
     * overwrites the shared hitRect.
     */
    private boolean isTouchOn(View view, MotionEvent event) {
        int actionIndex = event.getActionIndex();
        int x = Math.round(event.getX(actionIndex));
        int y = Math.round(event.getY(actionIndex));
        view.getHitRect(hitRect);
        return hitRect.contains(x, y);
    }

    //keeps the focused mark locked while the children are laid out
    @Override
    protected void layoutChildren() {
        View focusedChild = findFocus();
        MarkAchievedView activeMark=null;
        if(focusedChild instanceof MarkAchievedView)
            activeMark= (MarkAchievedView)focusedChild;

        if(activeMark!=null)
            activeMark.setFocusLocked(true);
        super.layoutChildren();

        if(activeMark!=null)
            activeMark.setFocusLocked(false);
    }

    public void lockTouch() {
        // Set by AgendaPresenter before an edit and cleared by RefreshRunnable.
        touchLocked = true;
    }

    public void unlockTouch() {
        touchLocked = false;
    }

    public void collapseAllMarks() {
        // Only attached children are reset. Rows off screen keep their state.
        int childCount = getChildCount();
        for (int i = 0; i != childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof MarkAchievedView)
                ((MarkAchievedView) child).reset();
        }
    }

    /*
     * collapse marks on scrolling, unless called from a touch up
     */
    public void collapseMarksOnScroll() {
        // Only stack frames 6 and 7 are checked for onTouchUp, so the result depends on the exact
        // call depth between ListView's touch handling and this method.
        StackTraceElement[] stack = Thread.getAllStackTraces().get(Thread.currentThread());
        boolean touch = false;
        if (stack != null) {
            for (int i = 6; i < 8; i++) {
                String method = stack[i].toString();
                if (method.contains("onTouchUp")) {
                    touch = true;
                    break;
                }
            }
        }
        if (!touch)
            collapseAllMarks();
    }

    public void attachScrollListener()
    {
        // This replaces any OnScrollListener already set on the list.
        setOnScrollListener(new AgendaScrollListener(this));
    }

    public View getViewForPosition(int position) {
        // The index is clamped to the attached children. For example, with first visible 10 and 5
        // children, position 20 gives 4 and position 3 gives 0. With no children it gives index
        // -1, so the result is null.
        int index = position - getFirstVisiblePosition();
        if (index >= getChildCount()) {
            index = getChildCount() - 1;
        } else if (index < 0) {
            index = 0;
        }
        return getChildAt(index);
    }

    public void setContainer(ViewGroup viewGroup)
    {
        // The overlay reads the container only when it is created, so this must be called before
        // the first showOverlay.
        container=viewGroup;
    }

    public void showOverlay(View view, Runnable endCallback, boolean tracksContent)
    {
        showOverlay(view, endCallback, tracksContent, true);
    }

    public void showOverlay(View view, Runnable endCallback, boolean tracksContent, boolean tracksSize)
    {
        // Created on first use and reused for every later swap.
        if(overlay==null)
            overlay=new ViewSwapAnimator(this, container);
        overlay.startSwap(view, endCallback, tracksContent, tracksSize);
    }

    public void lockScroll()
    {
        scrollLocked=true;
    }

    public boolean isScrollLocked()
    {
        return scrollLocked;
    }
}
