/*
 * A bitmap-drawn on/off switch built on CheckBox that keeps its own checked flag and thumb
 * position rather than the CheckBox's. A touch drags the thumb between two centre positions; a
 * short, still tap goes through performClick, and any other release animates to the side the thumb
 * was dragged nearer. Animation runs as repeated stepAnimation calls from SmoothStepTask, each
 * moving the thumb a fixed step until it reaches an end, which then posts setChecked. setChecked
 * moves the thumb, redraws and notifies listeners, guarded against re-entry.
 */
package com.draberen.common.sync.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;

import com.draberen.common.sync.R;

public class SmartisanSwitchEx extends CheckBox {
    private Paint paint;
    private Bitmap maskBitmap;
    private Bitmap thumbNormal;
    private Bitmap thumbPressed;
    private PorterDuffXfermode srcInMode;
    private Bitmap trackBitmap;
    private Bitmap trackBackground;
    private Bitmap thumbBitmap;

    private float thumbWidth;
    private float trackWidth;
    private float trackHeight;
    /**
     * Thumb centre x in track pixels, held between unCheckedPosition and checkedPosition by the
     * touch clamps and the animation end stops.
     */
    private float thumbPosition;
    private float checkedPosition;
    private float unCheckedPosition;
    /**
     * Left edge x of the thumb bitmap, derived from thumbPosition by toOffset.
     */
    private float thumbOffset;
    private float animationSpeed;
    private float animatedPosition;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Thumb centre at ACTION_DOWN; a drag adds the finger's x movement to it.
     */
    private float pressStartPosition;
    /**
     * Side chosen by the most recent move, used when a release is not a tap.
     */
    private boolean pendingChecked;
    private float animationVelocity;
    private RectF layerBounds;
    private float offsetY;
    private final float animationDistance = 350f; // dp per second
    private final float offsetDp = 2f;
    /**
     * Set while listeners run, so a setChecked call made from inside a listener changes state
     * without notifying again.
     */
    private boolean notifying;
    private OnCheckedChangeListener checkedChangeListener;
    private OnCheckedChangeListener extraCheckedListener;
    private PerformClickTask clickTask;
    private int pressTimeout;
    private int touchSlop;

    // This coefficient control the transparent of the switch, between 0 to
    // 255.
    private final int OPAQUE_ALPHA = 255;
    /**
     * Layer alpha used in onDraw, halved when the switch is disabled.
     */
    private int alpha = OPAQUE_ALPHA;

    /**
     * Read by SmoothStepTask; once false, its next run does nothing and does not queue itself
     * again.
     */
    boolean animating;

    private ViewParent parent;
    private boolean checked = false;

    public SmartisanSwitchEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SmartisanSwitchEx(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public SmartisanSwitchEx(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        Resources resources = context.getResources();
        pressTimeout = ViewConfiguration.getPressedStateDuration()
                + ViewConfiguration.getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.switch_mask);
        thumbNormal = BitmapFactory.decodeResource(resources, R.drawable.switch_thumb_normal);
        thumbPressed = BitmapFactory.decodeResource(resources, R.drawable.switch_thumb_pressed);
        trackBackground = BitmapFactory.decodeResource(resources, R.drawable.switch_track_background);
        trackBitmap = BitmapFactory.decodeResource(resources, R.drawable.switch_track);
        thumbBitmap = thumbPressed;
        thumbWidth = thumbNormal.getWidth();
        trackWidth = trackBitmap.getWidth();
        trackHeight = trackBitmap.getHeight();
        // Example: a 100 px track with a 40 px thumb gives a checked centre of 80 and an unchecked
        // centre of 20.
        checkedPosition = trackWidth - thumbWidth / 2;
        unCheckedPosition = thumbWidth / 2;
        thumbPosition = checked ? checkedPosition : unCheckedPosition;
        thumbOffset = toOffset(thumbPosition);
        float density = getResources().getDisplayMetrics().density;
        // Converts 350 dp/s to px/s with rounding; at density 2 this is 700.
        animationSpeed = (int) (animationDistance * density + 0.5f);
        // Vertical inset in px, 4 at density 2, added above the drawing and, through onMeasure,
        // below it too.
        offsetY = (int) (offsetDp * density + 0.5f);
        layerBounds = new RectF(0, offsetY, trackBitmap.getWidth(), trackBitmap.getHeight()
                + offsetY);
        srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Integer halving gives 127 when disabled.
        alpha = enabled ? OPAQUE_ALPHA : OPAQUE_ALPHA / 2;
        super.setEnabled(enabled);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private void postSetChecked(boolean checked) {
        postDelayed(new SetCheckedTask(this, checked), 10l);
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change moves the thumb and notifies; passing the current value does nothing.
        if (this.checked != checked) {
            this.checked = checked;
            thumbPosition = this.checked ? checkedPosition : unCheckedPosition;
            thumbOffset = toOffset(thumbPosition);
            invalidate();
            if (!notifying) {
                notifying = true;
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(this, this.checked);
                }
                if (extraCheckedListener != null) {
                    extraCheckedListener.onCheckedChanged(this,
                        this.checked);
                }
                notifying = false;
            }
        }
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        checkedChangeListener = l;
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        int action = event.getAction();
        float currentX = event.getX();
        float currentY = event.getY();
        // Distance from the ACTION_DOWN point; only ACTION_UP uses it, to tell a tap from a drag.
        float deltaX = Math.abs(currentX - lastTouchX);
        float deltaY = Math.abs(currentY - lastTouchY);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent from intercepting the rest of the gesture while the thumb is
                // dragged.
                requestParentNoIntercept();
                lastTouchX = currentX;
                lastTouchY = currentY;
                // Shows thumbNormal while the finger is down; ACTION_UP and init use thumbPressed.
                thumbBitmap = thumbNormal;
                pressStartPosition = checked ? checkedPosition : unCheckedPosition;
                break;
            case MotionEvent.ACTION_MOVE:
                long diff = event.getEventTime() - event.getDownTime();
                // Example: from the unchecked centre 20, a 30 px drag right puts the centre at 50,
                // then the clamps below hold it within 20 to 80.
                thumbPosition = pressStartPosition + event.getX() - lastTouchX;
                if (thumbPosition >= checkedPosition) {
                    thumbPosition = checkedPosition;
                }
                if (thumbPosition <= unCheckedPosition) {
                    thumbPosition = unCheckedPosition;
                }
                // Past the middle of the travel counts as checked: with 20 and 80 the midpoint is
                // 50, so 50 stays unchecked and 51 checks.
                pendingChecked = thumbPosition > (checkedPosition - unCheckedPosition) / 2
                        + unCheckedPosition;
                thumbOffset = toOffset(thumbPosition);
                break;
            case MotionEvent.ACTION_UP:
                thumbBitmap = thumbPressed;
                long pressDuration = event.getEventTime() - event.getDownTime();
                // A tap stays within touchSlop on both axes and ends within pressTimeout; it
                // toggles through a posted performClick, or a direct call if posting fails.
                if (deltaY < touchSlop && deltaX < touchSlop && pressDuration < pressTimeout) {
                    if (clickTask == null) {
                        clickTask = new PerformClickTask(this);
                    }
                    if (!post(clickTask)) {
                        performClick();
                    }
                } else {
                    // Any other release animates to the side pendingChecked holds from the last
                    // move.
                    animateTo(pendingChecked);
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning isEnabled() leaves the event unconsumed when the switch is disabled.
        return isEnabled();
    }

    @Override
    public boolean performClick() {
        // Animates instead of setting the state at once; checked changes only when the thumb
        // reaches an end.
        animateTo(!checked);
        return true;
    }

    private void requestParentNoIntercept() {
        parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private float toOffset(float positionX) {
        return positionX - thumbWidth / 2;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        // Paints everything into one layer, so the alpha applies to the whole switch and SRC_IN
        // combines the mask only with the track.
        canvas.saveLayerAlpha(layerBounds, alpha, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(trackBitmap, 0, offsetY, paint);
        // SRC_IN keeps the mask only where the track already has pixels; it ends at the thumb's
        // right edge, so it fills the track when checked (thumb on the right).
        paint.setXfermode(srcInMode);
        // Example: with a 100 px track and a 40 px thumb, the mask sits at x -60 when unchecked
        // (offset 0) and at x 0 when checked (offset 60).
        canvas.drawBitmap(maskBitmap, thumbOffset + thumbWidth - trackWidth, offsetY, paint);
        paint.setXfermode(null);
        canvas.drawBitmap(trackBackground, 0, offsetY, paint);
        canvas.drawBitmap(thumbBitmap, thumbOffset, offsetY, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: the size is the track bitmap plus offsetY above and below.
        setMeasuredDimension((int) trackWidth, (int) (trackHeight + 2 * offsetY));
    }

    private void animateTo(boolean checked) {
        animating = true;
        animationVelocity = checked ? animationSpeed : -animationSpeed;
        animatedPosition = thumbPosition;
        // Runs the first step at once; SmoothStepTask then queues the later ones.
        new SmoothStepTask(this).run();
    }

    private void stopAnimation() {
        animating = false;
    }

    final void stepAnimation() {
        // Uses a fixed 16 ms step: at 700 px/s each step moves 11.2 px, so a 60 px travel takes 6
        // steps.
        float dt = 16;
        animatedPosition += animationVelocity * dt / 1000;
        // Reaching either end clamps the thumb, stops stepping and posts the matching state 10 ms
        // later; setChecked then notifies only if the state differs.
        if (animatedPosition <= unCheckedPosition) {
            stopAnimation();
            animatedPosition = unCheckedPosition;
            postSetChecked(false);
        } else if (animatedPosition >= checkedPosition) {
            stopAnimation();
            animatedPosition = checkedPosition;
            postSetChecked(true);
        }
        setThumbPosition(animatedPosition);
    }

    private void setThumbPosition(float position) {
        thumbPosition = position;
        thumbOffset = toOffset(thumbPosition);
        invalidate();
    }
}
