/*
 * Radio button whose text shadow colour follows its drawable state, such as checked or pressed.
 * Offsets, radius and a ColorStateList come from the ShadowEx attributes when the button is built,
 * and the shadow is reapplied after each drawable state change using the colour for the new state.
 * Without a shadowColor attribute, and with the one-argument constructor, no shadow layer is set.
 * Text freezing is forced off whatever the caller passes.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.draberen.calendar.R;

public class ShadowChangeRadioButton extends RadioButton {
    private static String TAG = "CustomTextView";
    private float shadowDx;
    private float shadowDy;
    private float shadowRadius;
    private ColorStateList shadowColor;

    public ShadowChangeRadioButton(Context context) {
        super(context);
    }

    public ShadowChangeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ShadowChangeRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ShadowEx, defStyle, 0);
        // getIndexCount counts only the attributes actually set, so offsets and radius left unset
        // stay 0.
        int N = a.getIndexCount();

        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.ShadowEx_shadowDx:
                    shadowDx = a.getFloat(attr, 0.0f);
                    break;
                case R.styleable.ShadowEx_shadowDy:
                    shadowDy = a.getFloat(attr, 0.0f);
                    break;
                case R.styleable.ShadowEx_shadowRadius:
                    shadowRadius = a.getFloat(attr, 0.0f);
                    break;
                case R.styleable.ShadowEx_shadowColor:
                    // A ColorStateList rather than one colour, so each state can pick its own
                    // shadow colour.
                    shadowColor = a.getColorStateList(attr);
                    break;
            }
        }
        // The TypedArray is returned after all values have been copied into fields.
        a.recycle();

        applyShadow();
    }

    private void applyShadow() {
        // With no shadowColor set, this does nothing, and the shadow stays as the base TextView
        // configured it.
        if (shadowColor != null) {
            int[] stateSet = getDrawableState();
            // Picks the colour for the current state set; if no state in the list matches, 0 is
            // used.
            int currentColor = shadowColor.getColorForState(stateSet, 0);
            setShadowLayer(shadowRadius, shadowDx, shadowDy, currentColor);
            invalidate();
        }
    }

    @Override
    protected void drawableStateChanged() {
        // The superclass updates the state first, so getDrawableState inside applyShadow sees the
        // new state.
        super.drawableStateChanged();
        applyShadow();
    }

    @Override
    public void setFreezesText(boolean freezesText) {
        // Passes false whatever the argument is, so the button's text is never saved with its
        // instance state.
        super.setFreezesText(false);
    }
}
