/*
 * Frame layout that hosts dragging items over the calendar view switcher. startDrag records the
 * clip data and, using the last touch seen by onInterceptTouchEvent, notifies the listeners and
 * posts a DragPositionUpdater after the longest prepare delay among them. After that, touches move
 * the dragged view and reach every DragEventListener. On release, dispatchDragEvent schedules a
 * reset if the start task never finished. onDropSuccess and onDropFail animate the view toward a
 * point supplied by the DropTarget, and finishDrop then notifies the target and removes the view.
 * dispatchDraw applies the drag transform and, during the success overlay, draws the switcher's
 * current view again inside the drop rectangle.
 */
package com.android.calendar.month.drag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.calendar.DragViewSwitcher;
import com.android.calendar.dateparse.CalendarLog;
import com.draberen.calendar.R;

import java.util.Iterator;
import java.util.Vector;

public class DragSupportLayout extends FrameLayout {
    /**
     * Copy of the latest intercepted touch. startDrag reads the start position from it and then
     * clears it, so a new drag needs a fresh intercepted touch.
     */
    private MotionEvent lastInterceptEvent;
    /**
     * Copies of a second pointer's down and up, handed to the switcher's handleSwipe; the down
     * copy stays null unless that pointer landed inside the switcher.
     */
    private MotionEvent pointerDownEvent;
    private MotionEvent pointerUpEvent;
    /**
     * Receives start, every drag touch and failure calls, in the order listeners were added.
     */
    private Vector dragListeners;
    private Handler handler;
    /**
     * Driven from 1.0 to 1.1 and back by DragAnimationController's drop animator through
     * setAnimatorValue.
     */
    float animatorValue;
    private DragAnimationController animationController;
    /**
     * Translation when the move-to-target animation begins; the straight-line Y in
     * setMCavansTranslateX is measured from this point.
     */
    private float animStartX;
    private float animStartY;
    Context context;
    public ClipData clipData;
    /**
     * Non-null from startDrag until a finish or reset clears it; while set, startDrag does not
     * begin another start sequence.
     */
    DragPositionUpdater dragStartRunnable;
    DropTarget dropListener;
    private Rect dropRect;
    /**
     * True from the start of the final drop animation until it ends, is cancelled, or a reset
     * runs.
     */
    boolean dropping;
    /**
     * X distance over Y distance from the current translation to the target.
     */
    private double slope;
    public float startX;
    public float startY;
    private Rect clipOffsetRect;
    private Rect clipRect;
    View draggingView;
    private int titleBarHeight;
    private int dragViewOffset;
    /**
     * Dragged view translation, applied by applyDragTransform on each draw.
     */
    float translateX;
    float translateY;
    float scaleXAndY;
    /**
     * A value other than 1.0 here takes precedence over scaleXAndY in applyDragTransform.
     */
    float scaleX;
    /**
     * Longest prepare delay in ms among the registered listeners; 0 when there are none.
     */
    private int prepareStartTime;
    DragViewSwitcher viewSwitcher;
    private int dragViewTopPadding;

    public DragSupportLayout(Context context, DropTarget listener) {
        super(context);
        this.dragListeners = new Vector();
        this.dropRect = new Rect();
        this.clipOffsetRect = new Rect();
        this.clipRect = new Rect();
        this.lastInterceptEvent = null;
        this.handler = new Handler();
        this.scaleXAndY = 1.0f;
        this.scaleX = 1.0f;
        this.prepareStartTime = 0;
        this.context = context;
        this.dropListener = listener;
        // The (int) cast truncates getDimension, while getDimensionPixelSize rounds.
        this.dragViewTopPadding = (int) this.context.getResources().getDimension(R.dimen.dragview_top_padding);
        this.dragViewOffset = (int) this.context.getResources().getDimension(R.dimen.drag_support_view_offset);
        this.titleBarHeight = this.context.getResources().getDimensionPixelSize(R.dimen.titlebar_statusbar_height_sum);
        this.animationController = new DragAnimationController(this);
    }

    /**
     * prepareStartTime tracks the maximum over all added listeners, so the start task waits for
     * the slowest one. Adding the same listener twice makes it receive every event twice.
     */
    public void addDragEventListener(DragEventListener dragEventListener) {
        this.dragListeners.add(dragEventListener);
        if (dragEventListener.getPrepareStartTime() > this.prepareStartTime) {
            this.prepareStartTime = dragEventListener.getPrepareStartTime();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The transform is applied before the children draw, so the dragged view shows its current
        // translation and scale in this frame.
        if (this.draggingView != null) {
            applyDragTransform();
        }
        super.dispatchDraw(canvas);
        // Looked up once by id and then cached.
        if (this.viewSwitcher == null) {
            this.viewSwitcher = (DragViewSwitcher) findViewById(R.id.viewswitcher);
        }
        if (this.animationController.overlayVisible) {
            View child = this.viewSwitcher.getCurrentView();
            canvas.save();
            Rect to = this.animationController.originRect;
            // The clip is the drop rectangle inset by 8 on the left and 6 on the other sides.
            this.clipRect.set(to.left + 8, to.top + 6, to.right - 6, to.bottom - 6);
            this.clipOffsetRect.set(0, 0, 0, 0);
            // Mapping a zero rect gives the child's top-left in this layout. Translating by it
            // draws the child where it already sits, and only the clipped part shows over the
            // overlay images.
            offsetDescendantRectToMyCoords(child, this.clipOffsetRect);
            canvas.clipRect(this.clipRect);
            canvas.translate(this.clipOffsetRect.left, this.clipOffsetRect.top);
            child.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * There are two modes. While scaleX is not 1.0, only the horizontal scale about the centre
     * changes, as in the fail animation's stretch. Otherwise both axes use scaleXAndY, pivoting on
     * the top centre, as the success shrink animates.
     */
    private void applyDragTransform() {
        this.draggingView.setTranslationX(this.translateX);
        this.draggingView.setTranslationY(this.translateY);
        if (this.scaleX != 1.0f) {
            this.draggingView.setScaleX(this.scaleX);
            this.draggingView.setPivotX(this.draggingView.getWidth() / 2);
            return;
        }
        this.draggingView.setScaleX(this.scaleXAndY);
        this.draggingView.setPivotX(this.draggingView.getWidth() / 2);
        this.draggingView.setScaleY(this.scaleXAndY);
        this.draggingView.setPivotY(0.0f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Each intercepted event is copied so startDrag can read where the touch began; while
        // dragging, this layout takes all touches.
        this.lastInterceptEvent = MotionEvent.obtain(event);
        return isDragging() || super.onInterceptTouchEvent(event);
    }

    /**
     * Ends a drag. Listeners see the final event, with Y shifted up by titleBarHeight when
     * isAdjustLocation is true, and then the pending start task is cancelled. If that task had not
     * finished, the drag fails: each listener's doDragFailed returns a delay, and the reset runs
     * after the longest one, with negatives counting as 0. For example, 0, 300 and 150 give 300
     * ms. Clearing clipData ends isDragging in both cases.
     */
    public void dispatchDragEvent(MotionEvent event, boolean isAdjustLocation) {
        if (isDragging()) {
            Iterator iterator = this.dragListeners.iterator();
            while (iterator.hasNext()) {
                DragEventListener dragEventListener = (DragEventListener) iterator.next();
                if (isAdjustLocation) {
                    MotionEvent newEvent = MotionEvent.obtain(event);
                    newEvent.setLocation(event.getX(0), event.getY() - this.titleBarHeight);
                    dragEventListener.onDragEvent(newEvent);
                } else {
                    dragEventListener.onDragEvent(event);
                }
            }
            this.handler.removeCallbacks(this.dragStartRunnable);
            if (this.dragStartRunnable != null && !this.dragStartRunnable.isFinished()) {
                CalendarLog.log("CAL_DragSupportLayout", "drag fail...");
                int ret = 0;
                Iterator failIterator = this.dragListeners.iterator();
                while (failIterator.hasNext()) {
                    DragEventListener listener = (DragEventListener) failIterator.next();
                    int doDragFailed = listener.doDragFailed();
                    if (doDragFailed > ret) {
                        ret = doDragFailed;
                    }
                }
                scheduleDragReset(ret);
            }
            this.clipData = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are handled only while dragging with a dragged view. The cases are MotionEvent
        // action values: 0 down, 1 up, 3 cancel, 2 move, and 261 and 262 a second pointer (index
        // 1) going down and up.
        if (!isDragging() || this.draggingView == null) {
            return false;
        }
        // The switcher's edges, relative to its parent, bound where a second pointer may start a
        // swipe.
        int top = this.viewSwitcher.getTop();
        int leftSide = this.viewSwitcher.getLeft();
        int rightSide = this.viewSwitcher.getRight();
        int bottomSide = this.viewSwitcher.getBottom();
        switch (event.getAction()) {
            case 0:
                return true;
            // Up and cancel end the drag and return right away; listeners get the event inside
            // dispatchDragEvent, not in the loop below.
            case 1:
            case 3:
                dispatchDragEvent(event, false);
                return true;
            case 2:
                // The view follows the finger only after the start task reports finished.
                if (this.dragStartRunnable != null && this.dragStartRunnable.isFinished()) {
                    moveDragView(event);
                }
                break;
            case 261:
                // Second pointer down: remember it only when it lands inside the view switcher
                if (event.getY(1) > top && event.getY(1) < bottomSide && event.getX(1) > leftSide && event.getX(1) < rightSide) {
                    this.pointerDownEvent = MotionEvent.obtain(event);
                }
                break;
            case 262:
                // handleSwipe can receive a null down event when the second pointer landed outside
                // the switcher; both copies are then cleared so the next pair starts fresh.
                this.pointerUpEvent = MotionEvent.obtain(event);
                this.viewSwitcher.handleSwipe(this.pointerDownEvent, this.pointerUpEvent);
                this.pointerDownEvent = null;
                this.pointerUpEvent = null;
                break;
            default:
                break;
        }
        Iterator iterator = this.dragListeners.iterator();
        while (iterator.hasNext()) {
            ((DragEventListener) iterator.next()).onDragEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Maps the first pointer into dropLayout's coordinates through a zero-size rect, then moves Y
     * up by dragViewOffset and down by dragViewTopPadding. For example, a touch mapped to (120,
     * 300) with offset 40 and padding 10 gives (120, 270).
     */
    public Point calculateDropPoint(View dropLayout, MotionEvent event) {
        Rect r = new Rect((int) event.getX(0), (int) event.getY(0), 0, 0);
        offsetRectIntoDescendantCoords(dropLayout, r);
        return new Point(r.left, (r.top - this.dragViewOffset) + this.dragViewTopPadding);
    }

    public ClipData getClipData() {
        return this.clipData;
    }

    public boolean isDragging() {
        return this.clipData != null;
    }

    /**
     * clipData is set even when no start follows. The start sequence runs only if no start task
     * exists and a touch was intercepted since the last start. startY adds titleBarHeight, the
     * opposite of the shift dispatchDragEvent makes when isAdjustLocation is true.
     */
    public void startDrag(ClipData clipData) {
        this.clipData = clipData;
        if (this.dragStartRunnable == null && this.lastInterceptEvent != null) {
            this.startX = this.lastInterceptEvent.getX(0);
            this.startY = this.lastInterceptEvent.getY(0) + this.titleBarHeight;
            Iterator iterator = this.dragListeners.iterator();
            while (iterator.hasNext()) {
                ((DragEventListener) iterator.next()).onDragEventStart(this.startX, this.startY);
            }
            this.dragStartRunnable = new DragPositionUpdater(this, this.startX, this.startY);
            // A release before this task reports finished counts as a failed drag in
            // dispatchDragEvent.
            this.handler.postDelayed(this.dragStartRunnable, this.prepareStartTime);
            this.lastInterceptEvent = null;
        }
    }

    private void scheduleDragReset(int millis) {
        this.handler.postDelayed(new DragResetRunnable(this), millis);
    }

    final void onDragOver() {
        CalendarLog.log("CAL_DragSupportLayout", "drag over...  mDraggingView is null, mOnDragEndAnimation is false");
    }

    /**
     * Centres the view horizontally on the finger and puts its bottom edge at the finger. The
     * finger's Y is capped at this layout's bottom and the top is kept at 0 or more. For example,
     * finger (300, 900), view 200x100 and height 800 give translation (200, 700).
     */
    private void moveDragView(MotionEvent event) {
        if (this.draggingView != null) {
            this.translateX = event.getX(0);
            this.translateY = event.getY(0);
            if (this.translateY > getHeight()) {
                this.translateY = getHeight();
            }
            this.translateX -= this.draggingView.getWidth() / 2;
            this.translateY -= this.draggingView.getHeight();
            if (this.translateY < 0.0f) {
                this.translateY = 0.0f;
            }
            this.draggingView.setTranslationX(this.translateX);
            this.draggingView.setTranslationY(this.translateY);
            // dropRect covers the view at its new place, and the redraw request is limited to that
            // area.
            this.dropRect.set((int) this.translateX, (int) this.translateY, ((int) this.translateX) + this.draggingView.getWidth(), (int) (this.draggingView.getHeight() + this.translateY));
            invalidateChild(this.draggingView, this.dropRect);
        }
    }

    public boolean isNotDropping() {
        return !this.dropping;
    }

    /**
     * Runs when the final drop animation ends. It tells the DropTarget while the dragged view is
     * still attached, then removes the view and clears the start task and the dropping flag so
     * startDrag can run again.
     */
    final void finishDrop(MotionEvent event, boolean hasEvents) {
        this.dropListener.onDropAnimationEnd(event, hasEvents);
        removeView(this.draggingView);
        this.draggingView = null;
        this.dragStartRunnable = null;
        this.dropping = false;
        invalidate();
        onDragOver();
    }

    /**
     * Success sequence: the move to the target, then the view shrinking to nothing at the same
     * time as the 400 ms overlay. hasEvents becomes prepareDrop's isMonthView, and backgroundType
     * becomes its itemType.
     */
    public void onDropSuccess(MotionEvent event, Rect eventBounds, boolean hasEvents, int backgroundType) {
        CalendarLog.log("CAL_DragSupportLayout", "Drop success...  isWeek:" + hasEvents + "   backgroundType:" + backgroundType);
        this.animationController.prepareDrop(eventBounds, this.context, hasEvents, backgroundType);
        AnimatorSet dropAnimator = this.animationController.createDropAnimator();
        Animator[] animatorArr = new Animator[2];
        animatorArr[0] = createXAndYScaleAnimator();
        animatorArr[1] = dropAnimator;
        playDropAnimation(event, true, animatorArr);
    }

    /**
     * Fail sequence: after the move to the target, the view fades out over 150 ms while stretching
     * to 1.5 times its width.
     */
    public void onDropFail(MotionEvent event) {
        CalendarLog.log("CAL_DragSupportLayout", "Drop fail...");
        Animator[] animatorArr = new Animator[2];
        animatorArr[0] = createFadeOutAnimator();
        animatorArr[1] = createXScaleAnimator();
        playDropAnimation(event, false, animatorArr);
    }

    /**
     * Does nothing without a dragged view. The 150 ms move runs first, then the given animators
     * together. The DropAnimatorListener on that second part sets dropping when it starts and
     * calls finishDrop when it ends, receiving isSuccess as its flag.
     */
    private void playDropAnimation(MotionEvent event, boolean isSuccess, Animator... animators) {
        if (this.draggingView != null) {
            AnimatorSet dropAnimatorSet = new AnimatorSet();
            Point target = this.dropListener.getTargetPoint(this, event, isSuccess);
            CalendarLog.log("CAL_DragSupportLayout", "Drop Animation: target point: " + target.toString());
            ObjectAnimator targetAnimator = createTargetAnimator(target);
            AnimatorSet togetherSet = new AnimatorSet();
            togetherSet.addListener(new DropAnimatorListener(this, event, isSuccess));
            togetherSet.playTogether(animators);
            dropAnimatorSet.playSequentially(targetAnimator, togetherSet);
            dropAnimatorSet.start();
        }
    }

    public Animator createFadeOutAnimator() {
        Animator animator = ObjectAnimator.ofFloat(this.draggingView, "alpha", new float[]{1.0f, 0.0f});
        animator.setDuration(150);
        return animator;
    }

    public Animator createXScaleAnimator() {
        Animator animator = ObjectAnimator.ofFloat(this, "xScale", new float[]{1.0f, 1.5f});
        animator.setDuration(150);
        return animator;
    }

    public float getXScale() {
        return this.scaleX;
    }

    public void setXScale(float scale) {
        this.scaleX = scale;
        invalidate();
    }

    public ObjectAnimator createXAndYScaleAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "xAndYScale", new float[]{1.0f, 0.0f});
        animator.setDuration(200);
        return animator;
    }

    public void setXAndYScale(float scaleXAndY) {
        this.scaleXAndY = scaleXAndY;
        invalidate();
    }

    public float getXAndYScale() {
        return this.scaleXAndY;
    }

    /**
     * Animates translateX through setMCavansTranslateX so the view centres on target.x, with Y
     * aimed at target.y minus dragViewTopPadding. For example, going from (100, 500) to offsets
     * (300, 100) gives slope 200 / -400 = -0.5, so X at 200 puts Y at 500 + 100 / -0.5 = 300.
     */
    private ObjectAnimator createTargetAnimator(Point target) {
        this.animStartX = this.translateX;
        this.animStartY = this.translateY;
        int xOff = target.x - (this.draggingView.getWidth() / 2);
        int yOff = target.y - this.dragViewTopPadding;
        this.slope = (xOff * 1.0d - this.translateX) / (yOff * 1.0d - this.translateY);
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "mCavansTranslateX", new int[]{(int) this.translateX, xOff});
        // When X does not move, slope is 0 or NaN (0/0) and Y cannot be worked out from X, so this
        // listener moves Y linearly by the animated fraction. When only Y is unchanged, slope is
        // infinite and Y stays where it is.
        if (this.slope == 0.0d || Double.isNaN(this.slope)) {
            final float endY = yOff;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    DragSupportLayout.this.translateY = DragSupportLayout.this.animStartY + ((endY - DragSupportLayout.this.animStartY) * animation.getAnimatedFraction());
                }
            });
        }
        animator.setDuration(150);
        return animator;
    }

    public float getMCavansTranslateX() {
        return this.translateX;
    }

    /**
     * ObjectAnimator reaches this setter through the name mCavansTranslateX; invalidate makes
     * dispatchDraw apply the new translation.
     */
    public void setMCavansTranslateX(int dx) {
        this.translateX = dx;
        // Y follows the straight line from the animation start toward the target point
        if (this.slope != 0.0d && !Double.isNaN(this.slope)) {
            this.translateY = (float) (((dx - this.animStartX) / this.slope) + this.animStartY);
        }
        invalidate();
    }

    public float getAnimatorValue() {
        return this.animatorValue;
    }

    /**
     * Each value runs the controller's current step, so createDropAnimator must have set a step
     * before this is called.
     */
    public void setAnimatorValue(float valueParam) {
        this.animatorValue = valueParam;
        this.animationController.getCurrentStep().dismiss();
        invalidate();
    }

    void setViewsVisibility(int visibility, View... views) {
        // A null array is ignored.
        if (views != null) {
            for (View view : views) {
                view.setVisibility(visibility);
            }
        }
    }
}
