/*
 * Draws an on/off switch as layered bitmaps and moves its thumb by drag, tap or a stepped
 * animation, keeping its own checked state apart from CheckBox's. Positions are thumb centres
 * between uncheckedPosition and checkedPosition; thumbOffset is the matching left edge used for
 * drawing. While dragging, touch events move the thumb directly; on release an animation runs in
 * which each step calls invalidate, so onDraw takes the next step until an end is reached.
 * Reaching an end posts setChecked, which updates the state and notifies listeners. Bitmaps for
 * both ends at full and dimmed alpha are built once, and frames in between are rendered on each
 * draw.
 */
package com.android.calendar.smartisanwidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.draberen.calendar.R;

public class SwitchEx extends CheckBox {
    private final float borderDp;
    private float borderWidth;
    /**
     * checkedAlpha (255) is used while enabled and uncheckedAlpha (191) while disabled; setEnabled
     * copies the right one into currentAlpha.
     */
    private final int checkedAlpha;
    /**
     * The switch's own state; isChecked returns it and setChecked never passes it to the CheckBox
     * superclass.
     */
    private boolean checkedState;
    private Bitmap frameBitmap;
    private Paint paint;
    private float uncheckedPosition;
    private final int uncheckedAlpha;

    private Bitmap checkedBitmap;
    private Bitmap uncheckedBitmap;
    private Bitmap dimmedCheckedBitmap;
    private Bitmap dimmedUncheckedBitmap;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private CompoundButton.OnCheckedChangeListener secondaryCheckedListener;
    /**
     * Guards the listener calls so a setChecked made from inside a listener changes the state
     * without notifying again.
     */
    private boolean notifying;
    private final Resources resources;
    /**
     * True from a MOVE to the next UP or CANCEL; while set, onDraw does not advance the animation.
     */
    private boolean dragging;
    private float downY;
    private float downX;
    private float checkedPosition;
    private float thumbPosition;
    private float thumbOffset;
    private final float flingThreshold = 350.0f;
    private int pressTimeout;
    private int touchSlop;
    /**
     * Thumb centre at ACTION_DOWN; MOVE adds the finger's horizontal travel to it.
     */
    private float dragStartPosition;
    private ViewParent parent;
    private Bitmap thumbBitmap;
    private Bitmap maskBitmap;
    private Bitmap unpressedBitmap;
    private Bitmap bottomBitmap;
    private PorterDuffXfermode xfermode;
    private Canvas offscreenCanvas;
    /**
     * Decision of the last MOVE: true once the thumb passed the track midpoint; used as the
     * animation target on release.
     */
    private boolean targetChecked;
    private SwitchClickRunnable clickRunnable;
    private float trackWidth;
    private float trackHeight;
    private float thumbWidth;
    /**
     * Thumb centre during the animation, advanced by stepAnimation and clamped to the ends.
     */
    private float animPosition;
    /**
     * Pixels per second; animVelocity carries it with a sign for the direction.
     */
    private float animSpeed;
    private final float frameMillis = 16.0f;
    private float animVelocity;
    /**
     * Set by onDraw while the thumb is between the ends and not dragged; onTouchEvent consumes
     * every event while it is true.
     */
    private boolean animating;

    public SwitchEx(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public SwitchEx(Context context) {
        this(context, null);
    }

    public SwitchEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.borderDp = 2.0f;
        this.checkedAlpha = 255;
        this.uncheckedAlpha = 191;
        this.currentAlpha = this.checkedAlpha;
        this.checkedState = false;
        this.dragging = false;
        this.resources = context.getResources();
        // Sizes and source bitmaps must be loaded before buildCachedBitmaps renders with them.
        initFromContext(context);
        buildCachedBitmaps();
    }

    private void initFromContext(Context context) {
        this.paint = new Paint();
        // -1 is opaque white as an ARGB int, so drawing with this paint changes only the bitmaps'
        // alpha.
        this.paint.setColor(-1);
        // A touch shorter than this many milliseconds, and within the slop, counts as a tap in
        // onTouchEvent.
        this.pressTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.bottomBitmap = ((BitmapDrawable) this.resources.getDrawable(R.drawable.switch_ex_bottom)).getBitmap();
        this.unpressedBitmap = ((BitmapDrawable) this.resources.getDrawable(R.drawable.switch_ex_unpressed)).getBitmap();
        this.frameBitmap = ((BitmapDrawable) this.resources.getDrawable(R.drawable.switch_ex_frame)).getBitmap();
        this.maskBitmap = ((BitmapDrawable) this.resources.getDrawable(R.drawable.switch_ex_mask)).getBitmap();
        // The cached end bitmaps are rendered with this unpressed thumb image.
        this.thumbBitmap = this.unpressedBitmap;
        this.thumbWidth = this.unpressedBitmap.getWidth();
        this.trackWidth = this.maskBitmap.getWidth();
        this.trackHeight = this.maskBitmap.getHeight();
        // Thumb centres at the two ends: with a 100 px track and a 40 px thumb, uncheckedPosition
        // is 20 and checkedPosition 80, giving left edges 0 and 60.
        this.checkedPosition = this.trackWidth - (this.thumbWidth / 2.0f);
        this.uncheckedPosition = this.thumbWidth / 2.0f;
        this.thumbPosition = this.checkedState ? this.checkedPosition : this.uncheckedPosition;
        this.thumbOffset = positionToOffset(this.thumbPosition);
        float density = getResources().getDisplayMetrics().density;
        // 350 dp per second in pixels, truncated after adding 0.5: 700 at density 2.0, so each 16
        // ms step moves the thumb 11.2 px.
        this.animSpeed = (int) ((350.0f * density) + 0.5f);
        // 2 dp as whole pixels (4 at density 2.0): the band kept above and below the track.
        this.borderWidth = (int) ((2.0f * density) + 0.5f);
        // SRC_IN keeps new pixels only where pixels already drawn are opaque, which clips the
        // bottom layer to the mask's shape.
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        this.offscreenCanvas = new Canvas();
    }

    private void buildCachedBitmaps() {
        // Bitmaps for both ends at both alphas, so onDraw can skip rendering whenever the thumb
        // rests at an end.
        this.dimmedCheckedBitmap = renderWithAlpha(this.uncheckedAlpha, positionToOffset(this.checkedPosition));
        this.dimmedUncheckedBitmap = renderWithAlpha(this.uncheckedAlpha, positionToOffset(this.uncheckedPosition));
        this.checkedBitmap = renderWithAlpha(this.checkedAlpha, positionToOffset(this.checkedPosition));
        this.uncheckedBitmap = renderWithAlpha(this.checkedAlpha, positionToOffset(this.uncheckedPosition));
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        int currentAlpha;
        if (isEnabled) {
            currentAlpha = this.checkedAlpha;
        } else {
            currentAlpha = this.uncheckedAlpha;
        }
        // onDraw switches to the dimmed cached bitmaps whenever currentAlpha differs from
        // checkedAlpha.
        this.currentAlpha = currentAlpha;
        super.setEnabled(isEnabled);
    }

    @Override
    public boolean isChecked() {
        return this.checkedState;
    }

    @Override
    public void toggle() {
        setChecked(!this.checkedState);
    }

    /**
     * Commits the state 10 ms later, outside the current draw or touch call; setCheckedInternal
     * ignores a value equal to the current state, so repeated posts of the same value have no
     * effect.
     */
    private void postAnimateTo(final boolean checked) {
        postDelayed(new Runnable() {
            public void run() {
                SwitchEx.this.setChecked(checked);
            }
        }, 10);
    }

    @Override
    public void setChecked(boolean checked) {
        setCheckedInternal(checked, true);
    }

    /**
     * Only a real change moves the thumb to the matching end and notifies listeners; animate
     * decides only whether a redraw is requested.
     */
    void setCheckedInternal(boolean checked, boolean animate) {
        if (this.checkedState != checked) {
            this.checkedState = checked;
            this.thumbPosition = this.checkedState ? this.checkedPosition : this.uncheckedPosition;
            this.thumbOffset = positionToOffset(this.thumbPosition);
            if (animate) {
                invalidate();
            }
            if (!this.notifying) {
                this.notifying = true;
                if (this.checkedChangeListener != null) {
                    // The listener from setOnCheckedChangeListener is called first, then
                    // secondaryCheckedListener if set.
                    this.checkedChangeListener.onCheckedChanged(this, this.checkedState);
                }
                if (this.secondaryCheckedListener != null) {
                    this.secondaryCheckedListener.onCheckedChanged(this, this.checkedState);
                }
                this.notifying = false;
            }
        }
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isEnabled;
        boolean handled = true;
        // While the thumb is animating, each event is consumed and ignored, so no drag or tap
        // starts until it settles.
        if (this.animating) {
            isEnabled = true;
        } else {
            boolean verticalDrag;
            int action = event.getAction();
            float eventX = event.getX();
            float eventY = event.getY();
            // Distances from the last ACTION_DOWN; only the UP and CANCEL branch reads them.
            float dragX = Math.abs(eventX - this.downX);
            float dragY = Math.abs(eventY - this.downY);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Stops a scrolling parent from taking the gesture over while the thumb is
                    // dragged.
                    disallowParentIntercept();
                    this.downX = eventX;
                    this.downY = eventY;
                    // A drag starts from the end that matches the current state.
                    this.dragStartPosition = this.checkedState ? this.checkedPosition : this.uncheckedPosition;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.dragging = false;
                    long deltaTime = event.getEventTime() - event.getDownTime();
                    // A short touch within the slop counts as a tap
                    if (dragY < this.touchSlop && dragX < this.touchSlop && deltaTime < this.pressTimeout) {
                        if (this.clickRunnable == null) {
                            this.clickRunnable = new SwitchClickRunnable(this);
                        }
                        // If the runnable cannot be posted, the click is performed at once
                        // instead.
                        if (!post(this.clickRunnable)) {
                            performClick();
                        }
                        // A tap falls through to the shared ending below, which marks a settle and
                        // redraws.
                        break;
                    }
                    // A drag ends by animating toward the side chosen on the last MOVE.
                    startAnimation(this.targetChecked);
                    this.settlePending = true;
                    invalidate();
                    return handled;
                case MotionEvent.ACTION_MOVE:
                    this.dragging = true;
                    long duration = event.getEventTime() - event.getDownTime();
                    // The thumb centre follows the finger, clamped to the ends: starting at 20 on
                    // a 20..80 track, moving 35 px right gives 55.
                    this.thumbPosition = (event.getX() + this.dragStartPosition) - this.downX;
                    if (this.thumbPosition >= this.checkedPosition) {
                        this.thumbPosition = this.checkedPosition;
                    }
                    if (this.thumbPosition <= this.uncheckedPosition) {
                        this.thumbPosition = this.uncheckedPosition;
                    }
                    // Half the travel; with ends 20 and 80 it is 30, so a centre above 50 targets
                    // checked, as 55 does.
                    float halfTrackLength = (this.checkedPosition - this.uncheckedPosition) / 2.0f;
                    if (this.thumbPosition > this.uncheckedPosition + halfTrackLength) {
                        verticalDrag = true;
                    } else {
                        verticalDrag = false;
                    }
                    this.targetChecked = verticalDrag;
                    this.thumbOffset = positionToOffset(this.thumbPosition);
                    break;
            }
            // Reached by every event except a drag release, which sets the flag itself; once the
            // thumb rests at an end, onDraw posts setChecked for that end.
            this.settlePending = true;
            invalidate();
            // The result is isEnabled(), so a disabled switch reports the event as unhandled.
            isEnabled = isEnabled();
        }
        return isEnabled;
    }

    @Override
    public boolean performClick() {
        // Animates toward the opposite state; the state itself changes only when the animation
        // reaches an end. super.performClick is not called.
        startAnimation(!this.checkedState);
        return true;
    }

    private void disallowParentIntercept() {
        this.parent = getParent();
        if (this.parent != null) {
            this.parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Converts a thumb centre to its left edge, which is where the thumb bitmap is drawn.
     */
    private float positionToOffset(float position) {
        return position - (this.thumbWidth / 2.0f);
    }

    private int currentAlpha;

    /**
     * Allocates a new bitmap on every call. The mask is drawn first, then the bottom layer with
     * SRC_IN, so it shows only where the mask is opaque; it ends at the thumb's right edge, so it
     * fills the track when checked. The xfermode must be cleared before the frame and thumb are
     * drawn on top.
     */
    private Bitmap renderCurrentState() {
        Bitmap bitmap = Bitmap.createBitmap(this.maskBitmap.getWidth(), this.maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.offscreenCanvas.setBitmap(bitmap);
        this.paint.setAlpha(this.currentAlpha);
        this.offscreenCanvas.drawBitmap(this.maskBitmap, 0.0f, 0.0f, this.paint);
        this.paint.setXfermode(this.xfermode);
        // With a 100 px track and a 40 px thumb, the bottom layer is drawn at x 0 when the left
        // edge is 60 and at x -60 when it is 0.
        this.offscreenCanvas.drawBitmap(this.bottomBitmap, (this.thumbOffset + this.thumbWidth) - this.trackWidth, 0.0f, this.paint);
        this.paint.setXfermode(null);
        this.offscreenCanvas.drawBitmap(this.frameBitmap, 0.0f, 0.0f, this.paint);
        this.offscreenCanvas.drawBitmap(this.thumbBitmap, this.thumbOffset, 0.0f, this.paint);
        return bitmap;
    }

    /**
     * Same layering as renderCurrentState, but with the given alpha and thumb left edge in place
     * of the current ones; onDraw sets the paint's alpha again before drawing.
     */
    private Bitmap renderWithAlpha(int alpha, float offset) {
        Bitmap bitmap = Bitmap.createBitmap(this.maskBitmap.getWidth(), this.maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.offscreenCanvas.setBitmap(bitmap);
        this.paint.setAlpha(alpha);
        this.offscreenCanvas.drawBitmap(this.maskBitmap, 0.0f, 0.0f, this.paint);
        this.paint.setXfermode(this.xfermode);
        this.offscreenCanvas.drawBitmap(this.bottomBitmap, (offset + this.thumbWidth) - this.trackWidth, 0.0f, this.paint);
        this.paint.setXfermode(null);
        this.offscreenCanvas.drawBitmap(this.frameBitmap, 0.0f, 0.0f, this.paint);
        this.offscreenCanvas.drawBitmap(this.thumbBitmap, offset, 0.0f, this.paint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        float checkedOffset = positionToOffset(this.checkedPosition);
        float uncheckedOffset = positionToOffset(this.uncheckedPosition);
        // Cached bitmaps cover the two end positions; anything in between is rendered on the fly
        Bitmap stateBitmap;
        // Exact float equality holds because end positions are assigned exactly, never reached by
        // adding steps: stepAnimation clamps to the end before setting the thumb.
        if (this.currentAlpha == this.checkedAlpha) {
            if (this.thumbOffset == uncheckedOffset) {
                stateBitmap = this.uncheckedBitmap;
            } else if (this.thumbOffset == checkedOffset) {
                stateBitmap = this.checkedBitmap;
            } else {
                stateBitmap = renderCurrentState();
            }
        } else if (this.thumbOffset == uncheckedOffset) {
            stateBitmap = this.dimmedUncheckedBitmap;
        } else if (this.thumbOffset == checkedOffset) {
            stateBitmap = this.dimmedCheckedBitmap;
        } else {
            stateBitmap = renderCurrentState();
        }
        this.paint.setAlpha(this.currentAlpha);
        // Drawn borderWidth below the top, which centres the track in the height set by onMeasure.
        canvas.drawBitmap(stateBitmap, 0.0f, this.borderWidth, this.paint);
        canvas.restore();
        // At or past an end the animation stops, and a pending settle posts setChecked for that
        // end once.
        if (this.thumbOffset <= uncheckedOffset) {
            endAnimating();
            this.animPosition = this.uncheckedPosition;
            if (this.settlePending) {
                postAnimateTo(false);
                this.settlePending = false;
            }
        } else if (this.thumbOffset >= checkedOffset) {
            endAnimating();
            this.animPosition = this.checkedPosition;
            if (this.settlePending) {
                postAnimateTo(true);
                this.settlePending = false;
            }
        } else if (!this.dragging) {
            this.animating = true;
            stepAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: width is the track, height the track plus a band above and
        // below, e.g. 30 + 2 × 4 = 38 px at density 2.0.
        setMeasuredDimension((int) this.trackWidth, (int) (this.trackHeight + (2.0f * this.borderWidth)));
    }

    private void startAnimation(boolean targetState) {
        // The sign of the velocity picks the direction; the animation starts from wherever the
        // thumb is now.
        this.animVelocity = targetState ? this.animSpeed : -this.animSpeed;
        this.animPosition = this.thumbPosition;
        stepAnimation();
    }

    private void endAnimating() {
        this.animating = false;
    }

    private void stepAnimation() {
        // Advances one 16 ms frame: 700 px/s × 16 / 1000 = 11.2 px.
        this.animPosition += (this.animVelocity * 16.0f) / 1000.0f;
        // Passing an end clamps to it, stops the animation and posts the matching setChecked: from
        // 77.4 toward 80, the next step reaches 88.6 and clamps to 80.
        if (this.animPosition <= this.uncheckedPosition) {
            endAnimating();
            this.animPosition = this.uncheckedPosition;
            postAnimateTo(false);
        } else if (this.animPosition >= this.checkedPosition) {
            endAnimating();
            this.animPosition = this.checkedPosition;
            postAnimateTo(true);
        }
        setThumbPosition(this.animPosition);
    }

    /**
     * Updates the centre and left edge together and redraws; onDraw reads the left edge.
     */
    private void setThumbPosition(float newPosition) {
        this.thumbPosition = newPosition;
        this.thumbOffset = positionToOffset(this.thumbPosition);
        invalidate();
    }

    /**
     * Set by onTouchEvent and cleared by onDraw when it posts setChecked at an end.
     */
    private boolean settlePending;
}
