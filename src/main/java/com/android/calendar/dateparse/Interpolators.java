/*
 * Shared cubic timing curves. Each constant is created once, when the class loads, and reused by
 * every caller.
 */
package com.android.calendar.dateparse;

import android.animation.TimeInterpolator;

public class Interpolators
{
    public Interpolators()
    {
    }
    
    public static final TimeInterpolator ACCELERATE;
    public static final TimeInterpolator ACCELERATE_DECELERATE;
    public static final TimeInterpolator DECELERATE;
    
    /**
     * ACCELERATE is ease-in, DECELERATE ease-out and ACCELERATE_DECELERATE ease-in-out.
     */
    static 
    {
        ACCELERATE = new CubicEaseInInterpolator();
        DECELERATE = new CubicEaseOutInterpolator();
        ACCELERATE_DECELERATE = new CubicEaseInOutInterpolator();
    }
}
