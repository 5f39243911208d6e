/*
 * EditText for passwords with a tappable icon on the right, drawn from FrameAnimationHandler's
 * current frame. Construction requires a password input type; applyPasswordType records the hidden
 * variation, the visible-password type and whether the text is currently shown. Right compound
 * padding reserves the icon's width, and onDraw centres the icon vertically at the right edge,
 * adjusted by the parent's right margin. A touch at or right of the icon's left bound is consumed;
 * on release it starts the icon animation and posts TogglePasswordTask half a frame duration
 * later.
 */
package com.draberen.common.sync.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class PasswordEditText extends EditText{

    private FrameAnimationHandler iconHelper;
    private int iconPadding;

    boolean transformPassword;
    int variation;
    int inputTypeValue;

    private Runnable clickRunnable;

    public PasswordEditText(Context context) {
        super(context);
        init(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Any non-password input type fails construction.
        if (!applyPasswordType(getInputType())) {
            throw new IllegalArgumentException("PasswordEditText doesn't have password InputType");
        }
        iconPadding = 48;
        iconHelper = new FrameAnimationHandler(this, context);
    }

    private Drawable getIconDrawable() {
        return iconHelper.getCurrentFrame();
    }

    public void setIconPadding(int padding) {
        iconPadding = padding;
    }

    private boolean applyPasswordType(int inputType) {
        boolean ok = true;
        // Masking with 0xFFF keeps the class and variation bits and drops the flag bits.
        inputType = inputType & 0xFFF;
        if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
            variation = inputType;
            // Hidden case: text password 0x81 keeps variation 0x81, gets inputTypeValue 0x81 |
            // 0x90 = 0x91, and is marked not shown.
            inputTypeValue = inputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            transformPassword = false;
        } else if ((inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) != 0) {
            // Visible case: 0x91 gives 0x91 - 0x90 = 1, the text class, which becomes 0x81; number
            // type 0x92 gives 2, which becomes 0x12.
            variation = inputType - (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            if (variation == InputType.TYPE_CLASS_TEXT) {
                variation |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
            } else if (variation == InputType.TYPE_CLASS_NUMBER) {
                variation |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            }
            inputTypeValue = inputType;
            transformPassword = true;
        } else {
            ok = false;
        }
        return ok;
    }

    @Override
    public void setInputType(int type) {
        applyInputType(type, true);
    }

    final void applyInputType(int type, boolean reset) {
        // The widget's type is set first; the boolean result below is ignored, so a non-password
        // type leaves the recorded fields unchanged.
        super.setInputType(type);
        applyPasswordType(type);
        if (reset) {
            // reset restarts the icon's frame index.
            iconHelper.resetFrameIndex();
        }
    }

    @Override
    public int getCompoundPaddingRight() {
        int superPadding = super.getCompoundPaddingRight();

        Drawable d = getIconDrawable();
        if (d != null) {
            int width = d.getIntrinsicWidth();
            // With super padding 10, iconPadding 48 and a 24 px icon, the result is 72.
            superPadding = Math.max(superPadding, iconPadding) + width;
        }
        return superPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable d = getIconDrawable();
        int rightPadding = 0;

        if (getParent() != null) {
            try {
                View parentView = (View) getParent();
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) parentView.getLayoutParams();
                // A parent without margin layout params gives a margin of 0 through the catch
                // below.
                rightPadding = marginLayoutParams != null ? marginLayoutParams.rightMargin : 0;
            } catch (ClassCastException je) {
            }
        }

        if (d != null) {
            int height = d.getIntrinsicHeight();
            int width = d.getIntrinsicWidth();
            // A 100 px view with a 40 px icon gives a top of 30.
            int sy = (getHeight() - height) / 2;
            int scrollX = getScrollX();
            // With width 600, icon 24, iconPadding 48, no margin and no scroll, the icon's left
            // edge is 528; scrollX keeps it fixed on screen while the text scrolls.
            int sx = getWidth() - width - (iconPadding - rightPadding) + scrollX;
            d.setBounds(sx, sy, sx + width, sy + height);
            d.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        Drawable d = getIconDrawable();
        if (d != null) {
            Rect bounds = d.getBounds();
            // x is in the same scrolled coordinates as the bounds set in onDraw, and only the
            // horizontal position is tested.
            int x = (int) event.getX() + getScrollX();
            if (x >= bounds.left) {
                // handled the event on icon
                result = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    iconHelper.updateDirection();
                    iconHelper.scheduleStart();
                    // The runnable is created once and reused for later taps.
                    if (clickRunnable == null) {
                        clickRunnable = new TogglePasswordTask(this);
                    }
                    // The toggle runs half a frame duration after the tap, after the animation has
                    // started.
                    postDelayed(clickRunnable, iconHelper.getFrameDuration() / 2);
                }
            } else {
                result = super.onTouchEvent(event);
            }
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }
}
