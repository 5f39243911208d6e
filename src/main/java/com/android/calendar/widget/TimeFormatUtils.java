/*
 * Picks between 12-hour and 24-hour layouts by the system time format and detects when an inflated
 * view no longer matches it, using an Is24HourTag stored as the view's tag.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TimeFormatUtils {

    public static View inflateByFormat(Context context, ViewGroup view,int hour12,int hour24) {
        int layoutId = DateFormat.is24HourFormat(context) ? hour24 : hour12;
        return LayoutInflater.from(context).inflate(layoutId, view, false);
    }

    /**
     * True for a null view or a missing tag, so callers re-inflate in those cases too.
     */
    public static boolean isFormatChanged(Context context,View view){
        if(view == null)
            return true;
        Is24HourTag container = getTag(view);
        return container == null || container.is24Hour() != DateFormat.is24HourFormat(context);

    }

    public static Is24HourTag getTag(View view){
        if(view == null)
            return null;
        Object tag = view.getTag();
        return tag instanceof Is24HourTag? (Is24HourTag) tag :null;
    }
}
