/*
 * Cubic ease-out curve, (t-1)^3+1: 0.5 maps to 0.875, so motion starts fast and slows toward 1.
 */
package com.android.calendar.dateparse;

import android.animation.TimeInterpolator;

final class CubicEaseOutInterpolator implements TimeInterpolator
{

    CubicEaseOutInterpolator()
    {
    }

    @Override
    public float getInterpolation(float input)
    {
        return 1.0F * ((input = input / 1.0F - 1.0F) * input * input + 1.0F) + 0.0F;
    }
}
