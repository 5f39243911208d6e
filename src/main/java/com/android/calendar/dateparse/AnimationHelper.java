package com.android.calendar.dateparse;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * The curve and the length of each step of a jump over several days (DayFragment), from total
 * steps after the first and the steps still to come: the first step speeds up, the last slows
 * down, the ones between pass at an even pace and quicker; a single step eases in and out.
 */
public class AnimationHelper {

    public static Interpolator createInterpolator(int total, int remaining) {
        if (total == 0) {
            return Interpolators.ACCELERATE_DECELERATE::getInterpolation;
        } else if (remaining == total) {
            return Interpolators.ACCELERATE::getInterpolation;
        } else if (remaining == 0) {
            return Interpolators.DECELERATE::getInterpolation;
        }
        return new LinearInterpolator();
    }

    /** Milliseconds. */
    public static int createDuration(int total, int remaining) {
        if (total == 0) {
            return 300;
        }
        return remaining == total || remaining == 0 ? 200 : 100;
    }
}
