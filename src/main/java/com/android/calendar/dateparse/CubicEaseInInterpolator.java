/*
 * Cubic ease-in curve: it returns input cubed, so 0.5 maps to 0.125 and motion starts slowly.
 */
package com.android.calendar.dateparse;

import android.animation.TimeInterpolator;

final class CubicEaseInInterpolator implements TimeInterpolator
{

    CubicEaseInInterpolator()
    {
    }

    @Override
    public float getInterpolation(float input)
    {
        return 1.0F * (input /= 1.0F) * input * input + 0.0F;
    }
}
