/*
 * Cubic ease-in-out curve: it is slow at both ends and fast in the middle.
 */
package com.android.calendar.dateparse;

import android.animation.TimeInterpolator;

final class CubicEaseInOutInterpolator implements TimeInterpolator
{

    CubicEaseInOutInterpolator()
    {
    }

    @Override
    public float getInterpolation(float input)
    {
        // Input 0.25 doubles to 0.5 and gives 0.0625. Input 0.75 doubles to 1.5, shifts to -0.5,
        // and gives 0.9375.
        if ((input /= 0.5F) < 1.0F)
            return 0.5F * input * input * input + 0.0F;
        else
            return 0.5F * ((input -= 2.0F) * input * input + 2.0F) + 0.0F;
    }
}
